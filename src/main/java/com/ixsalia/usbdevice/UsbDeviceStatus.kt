/*
 * Maps stored USB device status codes to enum constants, each with a string resource for its
 * label.
 */
package com.ixsalia.usbdevice

import com.ixsalia.infrastructure.R

enum class UsbDeviceStatus(val value: Int, val titleResId: Int) {
    UNKNOWN(0, R.string.pos_usb_device_status_unknown),

    CONNECTED(1, R.string.pos_usb_device_status_connected),

    DISCONNECTED(-1, R.string.pos_usb_device_status_disconnected),

    DELETED(-2, R.string.pos_usb_device_status_deleted);

    companion object {
        /**
         * Linear search by code: -1 gives DISCONNECTED, and an unmatched code such as 5 gives
         * null.
         */
        fun fromValue(value: Int): UsbDeviceStatus? {
            return values().firstOrNull { it.value == value }
        }
    }
}
