package com.ixsalia.util

import android.content.Context
import android.content.Intent

/** Helpers of the till's data transfer dialogs. */
object PosUtils {
    /**
     * Run after a transfer went through: tells the data download dialog, which listens for the
     * "download_transaction" broadcast (the progress's service type), to read the progress again.
     * The broadcast stays inside the app.
     */
    @JvmStatic
    fun onSyncFinished(context: Context) {
        context.sendBroadcast(Intent("download_transaction").setPackage(context.packageName))
    }
}
