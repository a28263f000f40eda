package com.ixsalia.dualscreenadvert.utils

import android.content.Context
import com.ixsalia.dualscreenadvert.AdvertManage

/**
 * 双屏广告播放闸门：副屏存在、广告未停止且商户未关闭双屏广告时才放行
 */
object DualScreenGate {
    @JvmStatic
    fun isPlayAllowed(context: Context?): Boolean {
        if (context == null || !AdvertManage.instance.isEnabled()) {
            return false
        }
        // The switch is kept per boss account and counts as on until the server or the merchant
        // turns it off.
        return DeviceInfo.getPresentationDisplay(context) != null &&
                AdvertPreferences.getBoolean("playDualScreenAdvert", true, true)
    }
}
