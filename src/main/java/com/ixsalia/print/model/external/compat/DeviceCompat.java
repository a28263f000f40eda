package com.ixsalia.print.model.external.compat;

/**
 * Print settings that some device models need instead of the printer's own.
 */
public final class DeviceCompat {
    /** The print width the device model needs (the Q11's built-in printer: 20); 0 when none. */
    public static int printWidth = 0;

    private DeviceCompat() {
    }
}
