/*
 * Writes an exception's message to the error log, or an empty message when there is none.
 */
package com.ixsalia.db.util

import android.util.Log

object LogUtil {

    fun logError(tag: String, e: Exception?) {
        val message = e?.message ?: ""
        Log.e(tag, message)
    }
}
