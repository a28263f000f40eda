package com.ixsalia.util

import android.content.Context

object ActivityUtils {
    /**
     * The screen the app opens after sign-in: the public static `mainActivityClass` that the
     * application class declares, else the package's launch activity.
     */
    @JvmStatic
    fun getMainActivityClass(context: Context): Class<*>? {
        val app = context.applicationContext ?: context
        try {
            return app.javaClass.getField("mainActivityClass").get(null) as Class<*>
        } catch (e: Exception) {
        }
        return try {
            val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)
            launch?.component?.let { Class.forName(it.className) }
        } catch (e: Exception) {
            null
        }
    }
}
