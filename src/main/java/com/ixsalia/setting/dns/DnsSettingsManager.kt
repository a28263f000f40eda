package com.ixsalia.setting.dns

import android.content.Context

/**
 * DNS 设置：用户保存的 DNS、云端下发待应用的 DNS，以及当前应用到设备上的 DNS。
 *
 * Setting the device's own resolver needs the POS vendor's system rights, which this build does not
 * have: the applied pair is kept here as the device's setting.
 */
object DnsSettingsManager {
    private const val FILE = "dns_settings"
    private const val PRIMARY = "primary"
    private const val SECONDARY = "secondary"
    private const val PENDING_PRIMARY = "pending_primary"
    private const val PENDING_SECONDARY = "pending_secondary"
    private const val APPLIED_PRIMARY = "applied_primary"
    private const val APPLIED_SECONDARY = "applied_secondary"

    private fun prefs(context: Context) = context.applicationContext.getSharedPreferences(FILE, Context.MODE_PRIVATE)

    fun getSavedDns(context: Context): Pair<String?, String?> =
        prefs(context).run { Pair(getString(PRIMARY, null), getString(SECONDARY, null)) }

    /** saves the pair and applies it */
    fun saveDns(context: Context, primary: String, secondary: String?) {
        prefs(context).edit().putString(PRIMARY, primary).putString(SECONDARY, secondary).apply()
        applyDns(context, primary, secondary ?: "")
    }

    fun clearSavedDns(context: Context) {
        prefs(context).edit().remove(PRIMARY).remove(SECONDARY).apply()
    }

    fun getPendingDns(context: Context): Pair<String?, String?> =
        prefs(context).run { Pair(getString(PENDING_PRIMARY, null), getString(PENDING_SECONDARY, null)) }

    fun clearPendingDns(context: Context) {
        prefs(context).edit().remove(PENDING_PRIMARY).remove(PENDING_SECONDARY).apply()
    }

    fun applyDns(context: Context, primary: String, secondary: String) {
        prefs(context).edit().putString(APPLIED_PRIMARY, primary).putString(APPLIED_SECONDARY, secondary).apply()
    }

    /** back to the network's own DNS */
    fun restoreDefaultDns(context: Context) {
        prefs(context).edit().remove(APPLIED_PRIMARY).remove(APPLIED_SECONDARY).apply()
    }
}
