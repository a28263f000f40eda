package app.common.message

import com.ixsalia.util.AppGlobals
import com.ixsalia.util.device.DeviceIdProvider

/** The device as the push and message servers know it. */
object MessageUtils {
    /** This device's id, or "" before the application is registered. */
    @JvmStatic
    fun getDeviceID(): String {
        val application = AppGlobals.getApplication() ?: return ""
        return DeviceIdProvider.getDeviceId(application)
    }

    /** The platform the server files the device under. */
    @JvmStatic
    fun getDeviceType(): String = "android"
}
