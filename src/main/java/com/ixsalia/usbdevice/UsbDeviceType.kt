/*
 * Maps stored USB device type codes to enum constants with label resources. The list screen offers
 * every constant except UNKNOWN.
 */
package com.ixsalia.usbdevice

import com.ixsalia.infrastructure.R

enum class UsbDeviceType(val value: Int, val titleResId: Int) {
    UNKNOWN(0, R.string.device_type_unknown),

    KEYBOARD_OR_MOUSE(8, R.string.device_type_keyboard_or_mouse),

    SCAN_BARCODE(9, R.string.device_type_scan_barcode);
    companion object {
        /**
         * Returns the constant with a matching value, so 9 gives SCAN_BARCODE and an unlisted code
         * gives null.
         */
        fun fromValue(value: Int): UsbDeviceType? {
            return values().firstOrNull { it.value == value }
        }
    }
}
