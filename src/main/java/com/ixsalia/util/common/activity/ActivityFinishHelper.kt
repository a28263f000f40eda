package com.ixsalia.util.common.activity

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager

object ActivityFinishHelper {
    /**
     * Runs before a screen finishes: closes the soft keyboard that its focused view holds, so the
     * keyboard does not stay over the screen below.
     */
    @JvmStatic
    fun beforeFinish(activity: Activity) {
        val view = activity.currentFocus ?: activity.window?.decorView ?: return
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
