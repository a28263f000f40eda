/*
 * Builds the folder path and file names that log files are written to, creating the folder on
 * demand.
 */
package com.ixsalia.db.util

import android.os.Environment
import com.ixsalia.db.DbApplication
import com.ixsalia.db.R
import com.ixsalia.db.DbQueryHelper
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

fun getLogDirectory(): String {
    // Path is external storage root, then ixsalia, the helper's storage folder, a string resource
    // and temp.
    val dir = File("${Environment.getExternalStorageDirectory()}/ixsalia/" +
            "${DbQueryHelper.getInstance().getStorageFolder()}/" +
            "${DbApplication.getInstance().getString(R.string.manual_sync_log_manage)}/" +
            "temp")
    if (!dir.exists()) {
        dir.mkdirs()
    }
    return dir.absolutePath
}

fun buildFileName(type: Int): String {
    val date = Date()
    val format = SimpleDateFormat("yyyyMMdd")
    // Name pattern: prefix_channel_yyyyMMdd_type_epochMillis.txt.
    return ("${DbQueryHelper.getInstance().getLogFilePrefix()}_" +
            "${DbApplication.getInstance().channel}_${format.format(date)}_${type}_${date.time}.txt")
}
