// Stand-in for the HID card reader library's device connector, which no registry serves: opens a USB HID
// device's interface and reads its input reports from the interrupt IN endpoint.
package hid.cardreader.core;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

public class HidDeviceConnector {
    private final UsbManager usbManager;
    private UsbDeviceConnection connection;
    private UsbEndpoint in;

    public HidDeviceConnector(UsbManager usbManager) {
        this.usbManager = usbManager;
    }

    /** False when the device has no HID interface with an IN endpoint or can't be opened. */
    public boolean open(UsbDevice device) {
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface intf = device.getInterface(i);
            if (intf.getInterfaceClass() != UsbConstants.USB_CLASS_HID) {
                continue;
            }
            for (int e = 0; e < intf.getEndpointCount(); e++) {
                UsbEndpoint ep = intf.getEndpoint(e);
                if (ep.getDirection() == UsbConstants.USB_DIR_IN) {
                    UsbDeviceConnection c = usbManager.openDevice(device);
                    if (c == null || !c.claimInterface(intf, true)) {
                        return false;
                    }
                    connection = c;
                    in = ep;
                    return true;
                }
            }
        }
        return false;
    }

    /** One input report; null when none came within the timeout. */
    byte[] readReport(int timeoutMs) {
        if (connection == null) {
            return null;
        }
        byte[] report = new byte[in.getMaxPacketSize()];
        int n = connection.bulkTransfer(in, report, report.length, timeoutMs);
        if (n <= 0) {
            return null;
        }
        byte[] out = new byte[n];
        System.arraycopy(report, 0, out, 0, n);
        return out;
    }

    void close() {
        if (connection != null) {
            connection.close();
            connection = null;
        }
    }
}
