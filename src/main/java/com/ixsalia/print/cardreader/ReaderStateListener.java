package com.ixsalia.print.cardreader;

import com.ixsalia.print.model.type.usb.UsbReaderScanner;

/**
 * Notified with a reader and whether it is now available.
 */
public interface ReaderStateListener {

    void onReaderStateChanged(UsbReaderScanner.DeviceInfo deviceInfo, boolean available);
}
