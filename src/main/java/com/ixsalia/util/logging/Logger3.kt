package com.ixsalia.util.logging

import com.ixsalia.track.util.Log2
import com.ixsalia.util.log.Logger2

/**
 * The log of the background services (push, upload, network checks): each line goes to the debug
 * log and to the track log file, so it can be read back after the fact.
 */
object Logger3 {
    @JvmField val instance = this

    @JvmStatic
    fun log(tag: String?, message: Any?) {
        Logger2.log(tag, message)
        Log2.logInfo("$tag: $message")
    }

    @JvmStatic
    fun logInfo(tag: String?, message: Any?) = log(tag, message)

    @JvmStatic
    fun logError(tag: String?, message: Any?) {
        Logger2.e(tag, message)
        Log2.logInfo("$tag: $message")
    }

    @JvmStatic
    fun log(e: Throwable) = logException(e)

    @JvmStatic
    fun logException(e: Throwable) {
        Logger2.e("Logger3", e.toString(), e)
        Log2.logException(e)
    }
}
