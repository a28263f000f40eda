package com.ixsalia.print.model.type.usb.detect;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Finds the attached USB devices that have a printer-class interface.
 */
public class UsbPrinterDetector {
    private final UsbManager usbManager;

    public UsbPrinterDetector(UsbManager usbManager) {
        this.usbManager = usbManager;
    }

    /** The printer-class interface of the device, or null when it has none. */
    public static UsbInterface findPrinterInterface(UsbDevice device) {
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface intf = device.getInterface(i);
            if (intf.getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
                return intf;
            }
        }
        return null;
    }

    /** The printers by device name (the device path). */
    public Map<String, DetectedUsbPrinter> detectPrinters() {
        Map<String, DetectedUsbPrinter> printers = new LinkedHashMap<>();
        if (usbManager == null) {
            return printers;
        }
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            UsbInterface intf = findPrinterInterface(device);
            if (intf != null) {
                printers.put(device.getDeviceName(), new DetectedUsbPrinter(device, intf));
            }
        }
        return printers;
    }
}
