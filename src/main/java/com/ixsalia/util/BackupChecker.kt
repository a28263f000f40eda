package com.ixsalia.util

import android.app.ActivityManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Build
import com.ixsalia.basic.RootApplication
import com.ixsalia.db.shop.PreferenceManager2

/**
 * 备份检查器
 *
 * 检查是否需要备份，以及当前 Android 版本是否不需要备份。
 */
object BackupChecker {
    @JvmField
    val instance = this


    /**
     * 是否为 Kitkat SDK
     */
    val isKitkatSdk: Boolean by lazy { Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT }

    /**
     * Kitkat SDK 不需要备份
     */
    val isNotNeedBackup: Boolean by lazy { isKitkatSdk }

    /** A device with little memory (the system says so, or under 2 GB): the track log keeps smaller files. */
    fun isLowEndDevice(): Boolean {
        val am = RootApplication.getInstance2().getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            ?: return false
        val info = ActivityManager.MemoryInfo()
        am.getMemoryInfo(info)
        return am.isLowRamDevice || info.totalMem < 2L * 1024 * 1024 * 1024
    }

    /** Whether the app is a debuggable build. */
    fun isDebugBuild(): Boolean =
        (RootApplication.getInstance2().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

    /**
     * 检查是否需要备份
     */
    fun needsBackup(): Boolean {
        // The preferences are opened and closed on every call, so each result reads the current
        // stored flag.
        val preferenceManager = PreferenceManager2(RootApplication.getInstance2())
        val hasBackup = preferenceManager.hasBackup()
        preferenceManager.close()
        // True only when no backup has been recorded.
        return !hasBackup
    }
}
