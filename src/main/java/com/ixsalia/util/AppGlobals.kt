package com.ixsalia.util

import androidx.multidex.MultiDexApplication
import com.ixsalia.util.getui.GetuiManager

object AppGlobals {
    /**
     * Reading this before it is assigned throws NullPointerException, so set it before any access.
     */
    var application: MultiDexApplication? = null
        get() = field
            ?: throw NullPointerException("DefaultParameter " + "application" + " is null")

    var state: Int = 1

    var timestamp: Long = 0

    var appKey: String? = ""

    var pushClientId: String? = ""

    var deviceName: String? = ""

    var channelId: String? = ""
    var isReady: Boolean = false

    var isFirstLaunch: Boolean = true
        private set
    var pushCallback: GetuiManager? = null
}
