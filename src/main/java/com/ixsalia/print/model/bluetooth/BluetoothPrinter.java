/*
 * Holds a Bluetooth printer's settings keyed by its MAC address, which goes to the parent config
 * and is also kept in its own field.
 */
package com.ixsalia.print.model.bluetooth;

import android.os.ParcelUuid;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixsalia.print.model.PrinterConfig;

import java.util.Arrays;

public class BluetoothPrinter extends PrinterConfig {
    private static final long serialVersionUID = 1L;

    public BluetoothPrinter(@NonNull String macAddress) {
        super(macAddress, 3);
        this.macAddress = macAddress;
    }

    private @NonNull String macAddress;
    /**
     * This field is transient, so UUIDs are not serialized and read back as null. The getter and
     * setter copy the array, so callers never share it with this object.
     */
    private transient ParcelUuid[] uuids;

    public String getMacAddress() {
        return macAddress;
    }

    @Nullable
    public ParcelUuid[] getUuids() {
        if (uuids == null) {
            return null;
        }
        return Arrays.copyOf(uuids, uuids.length);
    }

    public void setMacAddress(@NonNull String macAddress) {
        this.macAddress = macAddress;
    }

    public void setUuids(@NonNull ParcelUuid[] uuids) {
        this.uuids = Arrays.copyOf(uuids, uuids.length);
    }
}
