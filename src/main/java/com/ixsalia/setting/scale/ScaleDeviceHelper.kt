package com.ixsalia.setting.scale

import android.content.Context

/**
 * Looks at the attached USB devices when one is plugged in: the first scale that the device
 * registry knows is bound as the shop's scale (and started at once when [openImmediately]), unless
 * a scale is bound already.
 */
object ScaleDeviceHelper {
    @JvmStatic
    fun checkDevices(context: Context, openImmediately: Boolean): UsbScaleHelper.Result {
        return UsbScaleHelper.autoBindScale(context, openImmediately)
    }
}
