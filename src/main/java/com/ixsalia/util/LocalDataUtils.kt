package com.ixsalia.util

import android.content.Context
import com.ixsalia.db.shop.PreferenceManager2
import com.ixsalia.util.helpers.StringUtils

object LocalDataUtils {
    /** After a sync: takes the shop values that the util layer keeps (the shop id) from the local store again. */
    @JvmStatic
    fun refresh(context: Context) {
        val preferences = PreferenceManager2(context)
        AppGlobals.shopId = preferences.shopId
        AppGlobals.timestamp = StringUtils.toLong(preferences.shopId)
        preferences.close()
    }
}
