/*
 * Stand-in for the USB card reader library's CardReaderUtils, which no registry serves: tells a card reader
 * among the USB devices: a HID device whose product name says card, reader or RFID. Own code.
 */
package usb.cardreader.util;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;

import java.util.Locale;

public final class CardReaderUtils {

    private CardReaderUtils() {
    }

    public static boolean isCardReader(UsbDevice device) {
        if (device == null || !isHid(device)) {
            return false;
        }
        String name = device.getProductName() == null ? "" : device.getProductName().toLowerCase(Locale.US);
        return name.contains("card") || name.contains("reader") || name.contains("rfid");
    }

    private static boolean isHid(UsbDevice device) {
        if (device.getDeviceClass() == UsbConstants.USB_CLASS_HID) {
            return true;
        }
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_HID) {
                return true;
            }
        }
        return false;
    }
}
