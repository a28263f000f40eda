package com.ixsalia.usbdevice

/**
 * The USB devices that the device lists leave out, as [UsbDeviceManager] knows them: the special
 * vendor/product pair, and the input devices known by name (mice, receivers, keyboards).
 */
object UsbDeviceFilter {
    @JvmStatic
    fun isExcluded(vendorId: Int, productId: Int): Boolean = UsbDeviceManager.isSpecialDevice(vendorId, productId)

    @JvmStatic
    fun matchesInputDeviceName(name: String?): Boolean = name != null && UsbDeviceManager.isInIgnoredList(name)
}
