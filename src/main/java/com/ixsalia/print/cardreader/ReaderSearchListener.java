package com.ixsalia.print.cardreader;

import com.ixsalia.print.model.type.usb.UsbReaderScanner;

/**
 * Receives the start, each found reader and the end of a USB reader search.
 */
public interface ReaderSearchListener {

    void onSearchStarted();

    void onReaderFound(UsbReaderScanner.DeviceInfo deviceInfo);

    void onSearchFinished();
}
