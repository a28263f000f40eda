/*
 * Deletes cached files whose database records fall between a fixed start time and one month before
 * the newest timestamp stored in ShopInfoDb, then removes any of their parent directories left
 * empty. getLatestTimestamp fixes the cutoff first, and any exception in the deletion pass is
 * logged, not thrown.
 */
package com.ixsalia.util.cleanup

import app.jaldevia.TrackLogger
import com.ixsalia.basic.RootApplication
import com.ixsalia.db.cursor.DatabaseNames
import com.ixsalia.db.schema.ShopInfoDb
import com.ixsalia.util.file.FileUtils
import java.io.File
import java.util.Calendar
import java.util.Date

object CacheCleaner {

    fun clearExpiredFiles() {
        val latest = getLatestTimestamp()
        try {
            val calendar = Calendar.getInstance()
            calendar.time = Date(latest)
            // Moving back by MONTH clamps the day, so a latest time on 31 March gives a cutoff at
            // the end of February.
            calendar.add(Calendar.MONTH, -1)
            val list = DatabaseNames.getFilePaths(1325347200000L, calendar.timeInMillis, false)
            if (list == null || list.isEmpty()) {
                return
            }
            // A set, so each shared parent directory is checked only once.
            val dirs = HashSet<String>()
            list.forEach { path ->
                val file = File(path)
                val parentFile = file.parentFile
                dirs.add(parentFile.absolutePath)
                if (file.exists()) {
                    file.delete()
                }
            }

            dirs.forEach { path -> FileUtils.deleteEmptyDir(File(path)) }
        } catch (e: Exception) {
            TrackLogger.logException(e)
        }
    }

    fun getLatestTimestamp(): Long {
        return ShopInfoDb(RootApplication.getInstance2()).run {
            getTimestamp().also {
                close()
            }
        }
    }
}
