/*
 * Pairs an attached USB device with the printer-class interface that was found on it, so later
 * steps can use that interface without searching the device's interfaces again.
 */
package com.ixsalia.print.model.type.usb.detect;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;

/**
 * A USB device with a printer-class interface, and that interface.
 */
public class DetectedUsbPrinter {
    private final UsbDevice device;
    private final UsbInterface printerInterface;

    public DetectedUsbPrinter(UsbDevice device, UsbInterface printerInterface) {
        this.device = device;
        this.printerInterface = printerInterface;
    }

    public UsbDevice getDevice() {
        return device;
    }

    public UsbInterface getPrinterInterface() {
        return printerInterface;
    }
}
