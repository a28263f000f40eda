/*
 * Callback reporting that a reader's availability has changed to the given value.
 */
package com.ixsalia.print.cardreader;

import com.ixsalia.print.model.type.usb.device.DeviceInfo;

public interface ReaderStateListener {

    void onReaderStateChanged(DeviceInfo deviceInfo, boolean available);
}
