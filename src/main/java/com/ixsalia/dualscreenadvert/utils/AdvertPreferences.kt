/*
 * Stores and reads boolean flags in private SharedPreferences, either in one shared file or, with
 * boss set, in a file whose name ends with the current bossPhone, so each bossPhone value keeps
 * its own flags.
 */
package com.ixsalia.dualscreenadvert.utils

import android.content.Context
import android.content.SharedPreferences
import com.ixsalia.dualscreenadvert.AdvertManage

object AdvertPreferences {

    private fun getPreferences(boss: Boolean = false): SharedPreferences {
        return if (boss) {
            val bossPhone = AdvertManage.instance.bossPhone
            AdvertManage.instance.requireContext().getSharedPreferences("sp_lqk_advert$bossPhone", Context.MODE_PRIVATE)
        } else {
            AdvertManage.instance.requireContext().getSharedPreferences("sp_lqk_advert", Context.MODE_PRIVATE)
        }
    }

    fun putBoolean(key: String, value: Boolean, boss: Boolean = false) {
        // apply() saves to disk in the background without blocking the caller.
        getPreferences(boss).edit().putBoolean(key, value).apply()
    }

    fun getBoolean(key: String, default: Boolean = false, boss: Boolean = false): Boolean =
            getPreferences(boss).getBoolean(key, default)
}
