/*
 * Callbacks for a reader search: its start, each reader found, and its end.
 */
package com.ixsalia.print.cardreader;

import com.ixsalia.print.model.type.usb.device.DeviceInfo;

public interface ReaderSearchListener {

    void onSearchStarted();

    void onReaderFound(DeviceInfo deviceInfo);

    void onSearchFinished();
}
