package com.ixsalia.backup

import android.content.Context
import android.os.Environment
import com.ixsalia.db.ConfigStore
import com.ixsalia.db.R
import com.ixsalia.db.shop.PreferenceManager2
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * The shop database's backups: a copy of ixsalia.db named `<shop id>_<time>.lq` in the backup folder
 * (the app's external files, folder backup_menu_file_directory), the listing of those files, and zips
 * of them for mail and upload.
 */
object BackupFileManager {
    private const val EXTENSION = ".lq"
    private const val LAST_BACKUP = "lastBackupTime"

    /** Whether external storage is mounted and writable. */
    @JvmStatic
    fun isSdCardReady(): Boolean = Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()

    /** The backup folder of this app: its external files (or, without them, its files) plus the folder name. */
    @JvmStatic
    fun backupDirectory(context: Context): File {
        val base = context.getExternalFilesDir(null) ?: context.filesDir
        return File(base, context.getString(R.string.backup_menu_file_directory))
    }

    /** A backup now, into the backup folder; first says whether it was written, second is its path. */
    @JvmStatic
    fun createBackup(context: Context, auto: Boolean): Pair<Boolean, Any?> =
        backup(context, backupDirectory(context).parent!!, context.getString(R.string.backup_menu_file_directory), auto)

    /** Copies the shop database to `backupPath/directoryName/<shop id>_<time>.lq`. */
    @JvmStatic
    fun backup(context: Context, backupPath: String, directoryName: String, auto: Boolean): Pair<Boolean, Any?> {
        val database = context.getDatabasePath("ixsalia.db").takeIf { it.exists() }
            ?: File(context.applicationInfo.dataDir, "ixsalia.db")
        val directory = File(backupPath, directoryName)
        if (!database.exists() || (!directory.isDirectory && !directory.mkdirs())) {
            return Pair(false, null)
        }
        val stamp = SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(Date())
        val shopId = PreferenceManager2(context).shopId
        val target = File(directory, "${shopId}_$stamp${if (auto) "_auto" else ""}$EXTENSION")
        return try {
            database.copyTo(target, overwrite = true)
            Pair(true, target.absolutePath)
        } catch (e: Exception) {
            e.printStackTrace()
            Pair(false, null)
        }
    }

    /** Notes the time of the last good backup in the shop's settings. */
    @JvmStatic
    fun onBackupSuccess(context: Context) {
        PreferenceManager2(context).edit().putLong(LAST_BACKUP, System.currentTimeMillis()).apply()
    }

    /** The timer's backup: one backup into the backup folder, noted when it worked. */
    @JvmStatic
    fun autoBackup() {
        val context = ConfigStore.appContext()
        if (createBackup(context, true).first) {
            onBackupSuccess(context)
        }
    }

    /** Makes sure the folder exists and holds a file with the given extension, so it shows to a PC over USB. */
    @JvmStatic
    fun ensureTempFile(directory: String, extension: String): Boolean {
        val folder = File(directory)
        if (!folder.isDirectory && !folder.mkdirs()) return false
        val marker = File(folder, "ixsalia$extension")
        return marker.exists() || marker.createNewFile()
    }

    /** The files of the folder with the extension: maps with "name", "path" and "time" (last modified), newest first when sorted. */
    @JvmStatic
    fun getListOfFiles(directory: String, extension: String, sort: Boolean): ArrayList<HashMap<String, Any>> {
        val files = File(directory).listFiles { file -> file.isFile && file.name.endsWith(extension) }.orEmpty().toMutableList()
        if (sort) files.sortByDescending { it.lastModified() }
        return files.mapTo(ArrayList()) {
            hashMapOf<String, Any>("name" to it.name, "path" to it.absolutePath, "time" to it.lastModified())
        }
    }

    /** Zips the files under the folder name `path` in the zip; returns the zip's path, or "" when none of the files exists. */
    @JvmStatic
    fun zipFiles(zipFile: File, files: List<String>, path: String): String {
        val existing = files.map { File(it) }.filter { it.isFile }
        if (existing.isEmpty()) return ""
        zipFile.parentFile?.mkdirs()
        ZipOutputStream(FileOutputStream(zipFile)).use { zip ->
            for (file in existing) {
                zip.putNextEntry(ZipEntry(path.trim('/') + "/" + file.name))
                FileInputStream(file).use { it.copyTo(zip) }
                zip.closeEntry()
            }
        }
        return zipFile.absolutePath
    }

    /** The zip of all backups for mail: written next to the backup folder; "" when there is no backup. */
    @JvmStatic
    fun getZipBackupFilePath(context: Context): String {
        val directory = backupDirectory(context)
        val files = getListOfFiles(directory.absolutePath, EXTENSION, true).map { it["path"] as String }
        return zipFiles(File(directory.parentFile, "backup.zip"), files, "/backupFiles")
    }

    /** A folder under the app's cache; first says whether it exists, second is its path. */
    @JvmStatic
    fun createCacheDir(name: String): Pair<Boolean, String> {
        val folder = File(ConfigStore.appContext().cacheDir, name.trim('/'))
        return Pair(folder.isDirectory || folder.mkdirs(), folder.absolutePath)
    }
}
