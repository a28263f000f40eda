/*
 * Stand-in for the UsbSerial library's UsbSerialDevice, which no registry serves: only
 * isSupported, which tells whether a USB device is a serial adapter (a CDC ACM interface, or a
 * chip of the FTDI, Silicon Labs, QinHeng or Prolific families).
 */
package com.felhr.usbserial;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;

public class UsbSerialDevice {
    private static final int[] SERIAL_VENDORS = {0x0403, 0x10C4, 0x1A86, 0x4348, 0x067B};

    public static boolean isSupported(UsbDevice device) {
        for (int vendor : SERIAL_VENDORS) {
            if (device.getVendorId() == vendor) {
                return true;
            }
        }
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_CDC_DATA) {
                return true;
            }
        }
        return false;
    }
}
