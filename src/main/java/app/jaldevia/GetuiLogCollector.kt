package app.jaldevia

import android.content.Context
import android.os.Environment
import java.io.File

/**
 * Copies the push SDK's own log folder into the track log folder, so that the operation log
 * upload packs it too; the copy is removed before the next collection.
 */
object GetuiLogCollector {
    private fun sourceDir(): File = File(Environment.getExternalStorageDirectory(), "libs")

    private fun backupDir(): File = File(LogFiles.getLogFilePath(), "getui")

    @JvmStatic
    fun deleteGetuiDir() {
        backupDir().deleteRecursively()
    }

    /** Returns whether anything was copied. */
    @JvmStatic
    fun backupGetuiFiles(context: Context): Boolean {
        val source = sourceDir()
        if (!source.isDirectory) return false
        return try {
            source.copyRecursively(backupDir(), overwrite = true)
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
}
