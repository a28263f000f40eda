package com.ixsalia.util

import androidx.multidex.MultiDexApplication
import com.ixsalia.util.getui.GetuiManager

object AppGlobals {
    @JvmField
    val instance = this

    /**
     * Reading this before it is assigned throws NullPointerException, so set it before any access.
     */
    var application: MultiDexApplication? = null
        @JvmName("requireApplication")
        get() = field
            ?: throw NullPointerException("DefaultParameter " + "application" + " is null")

    /** The application, or null before it is set. */
    @JvmStatic
    fun getApplication(): MultiDexApplication? = try { application } catch (e: NullPointerException) { null }

    var state: Int = 1

    var timestamp: Long = 0

    var appKey: String? = ""

    var pushClientId: String? = ""

    var deviceName: String? = ""

    var channelId: String? = ""
    var isReady: Boolean = false
        private set

    fun setReady(ready: Boolean) {
        isReady = ready
    }

    /** Digits after the point in amounts (the shop's setting). */
    var decimalDigits: Int = 2

    var shopId: String? = ""
        @JvmName("shopIdValue") get

    @JvmStatic
    fun getShopId(): String = shopId ?: ""

    /** Whether the debug log is written. */
    var isLogEnabled: Boolean = false

    /** Whether server messages arrive by JPush instead of being pulled. */
    var isUseJiGuang: Boolean = false

    fun getChannel(): String? = channelId

    var isFirstLaunch: Boolean = true
        private set
    var pushCallback: GetuiManager? = null
}
