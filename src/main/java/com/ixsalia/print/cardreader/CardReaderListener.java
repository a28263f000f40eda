/*
 * Callbacks CardReaderManager sends its view about scanning, found readers and bound readers.
 */
package com.ixsalia.print.cardreader;

import com.ixsalia.print.model.type.usb.device.DeviceInfo;

public interface CardReaderListener {

    void onScanUnsupported();

    void onScanEnded();

    void onListCleared();

    void onRefreshStart();

    void onScanStarted();

    void onBindingAdded(ReaderBinding binding);

    void onReaderFound(DeviceInfo net);

}
