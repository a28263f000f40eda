package com.ixsalia.scales.util;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;

/**
 * 判断 USB 设备是否可能是电子秤：秤通过 USB 转串口连接（CDC 串口，或常见的 USB 转串口芯片）
 */
public final class ScaleDeviceChecker {

    /** USB vendor ids of common USB-to-serial chips: FTDI, Prolific, Silicon Labs, WCH (two ids) */
    private static final int[] SERIAL_CHIP_VENDORS = {0x0403, 0x067B, 0x10C4, 0x1A86, 0x4348};

    private ScaleDeviceChecker() {
    }

    public static boolean isScaleDevice(UsbDevice device) {
        if (device == null) {
            return false;
        }
        for (int vendor : SERIAL_CHIP_VENDORS) {
            if (device.getVendorId() == vendor) {
                return true;
            }
        }
        if (device.getDeviceClass() == UsbConstants.USB_CLASS_COMM) {
            return true;
        }
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface usbInterface = device.getInterface(i);
            if (usbInterface != null && usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_CDC_DATA) {
                return true;
            }
        }
        return false;
    }
}
