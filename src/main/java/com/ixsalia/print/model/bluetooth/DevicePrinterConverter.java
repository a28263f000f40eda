package com.ixsalia.print.model.bluetooth;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.os.ParcelUuid;

/**
 * Turns a Bluetooth device into a printer config when the device says it is a printer (its
 * class is an imaging device that prints, or it is uncategorised, as many receipt printers are).
 */
public final class DevicePrinterConverter {
    private DevicePrinterConverter() {
    }

    /** Null for a device that is no printer. */
    public static BluetoothPrinter convertToPrinter(BluetoothDevice device) {
        if (device == null || device.getAddress() == null) {
            return null;
        }
        BluetoothClass cls = device.getBluetoothClass();
        if (cls != null) {
            int major = cls.getMajorDeviceClass();
            boolean printer = major == BluetoothClass.Device.Major.IMAGING
                    ? (cls.getDeviceClass() & 0x80) != 0
                    : major == BluetoothClass.Device.Major.UNCATEGORIZED;
            if (!printer) {
                return null;
            }
        }
        BluetoothPrinter config = new BluetoothPrinter(device.getAddress());
        config.setName(device.getName() != null ? device.getName() : device.getAddress());
        ParcelUuid[] uuids = device.getUuids();
        if (uuids != null) {
            config.setUuids(uuids);
        }
        return config;
    }
}
