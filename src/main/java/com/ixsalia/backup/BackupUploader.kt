/*
 * Finds local backup files in a time range, zips them, uploads them to cloud storage, and
 * downloads and unpacks a stored backup again. getBackupFilesByTime lists the .lq files in the
 * backup folder and returns a generated directory name plus the paths whose time falls in range.
 * That pair feeds zipAndUpload or uploadBackup, which zip the paths into the backup folder and
 * upload under different storage keys. downloadBackup reads back from the same key that
 * uploadBackup writes and unzips into the folder that listing scans. Every path and name is taken
 * from the preference manager and app resources on each call.
 */
package com.ixsalia.backup

import com.ixsalia.basic.RootApplication
import com.ixsalia.db.util.FileIo
import com.ixsalia.infrastructure.R
import com.ixsalia.util.NumberUtil
import com.ixsalia.util.file.FileUtils
import com.ixsalia.util.file.ZipUtil
import com.ixsalia.util.file.cloud.storage.ErrorLogUploader
import com.ixsalia.util.helpers.StringUtils
import com.ixsalia.util.network.model.LqkResponse
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap

object BackupUploader {

    /**
     * 默认在laiqian文件夹备份，如果商家有单独设置备份文件夹则需要在单独的备份文件夹中进行备份文件查找
     */
    @Suppress("UNCHECKED_CAST")
    private fun listBackupFiles(): ArrayList<HashMap<String, Any>> {
        val ixsaliaPreferenceManager = RootApplication.getIxsaliaPreferenceManager()
        val baseDIR = ixsaliaPreferenceManager.storagePath
        FileIo.log("777", baseDIR)
        BackupFileManager.ensureTempFile(baseDIR + "/ixsalia", ".temp")
        val backupFileDirectoryName = RootApplication.getAppResources().getString(R.string.backup_menu_file_directory)
        // A directory name other than "ixsalia" is scanned as its own folder; with the default
        // name the default "ixsalia" folder is scanned.
        return if (backupFileDirectoryName != "ixsalia") {
            val tempDir = "$baseDIR/$backupFileDirectoryName"
            BackupFileManager.ensureTempFile(tempDir, ".temp")
            BackupFileManager.getListOfFiles(tempDir, ".lq", true)
        } else {
            BackupFileManager.getListOfFiles(baseDIR + "/ixsalia", ".lq", true)
        }
    }

    /**
     * 根据时间区间获取备份文件目录，及文件目录下时间区间内的文件
     *
     * @return 备份文件目录及对应的文件列表
     * 第一个值为文件目录，第二个值表示该目录下时间区间内的具体文件列表
     */
    fun getBackupFilesByTime(startTime: Long, endTime: Long): Pair<String, ArrayList<String>> {
        // Returns an empty pair at once when no backup files exist, so no names are read or built.
        val backups = listBackupFiles()
        if (backups.isEmpty())
            return Pair("", ArrayList())
        val backupSuccessFiles = ArrayList<String>()
        val accountName = RootApplication.getIxsaliaPreferenceManager().accountName
        val shopName = RootApplication.getIxsaliaPreferenceManager().shopName
        val scale = NumberUtil.getScale(RootApplication.getInstance2())
        val backupId = RootApplication.getIxsaliaPreferenceManager().backupId
        val pos_backup_file = RootApplication.getAppResources().getString(R.string.pos_backup_file)
        // The current time in yyyyMMdd_HHmm_ss form makes the directory name differ from call to
        // call, to the second.
        val date = SimpleDateFormat("yyyyMMdd_HHmm_ss").format(Date())
        val backupDirectoryName = "${accountName}_${shopName}_${scale}_${backupId}_${pos_backup_file}_${date}" // 商户名_分单_商家小数位数_商家ID_备份文件_时间
        // Keeps entries whose "time" lies within both bounds inclusive; with startTime 100 and
        // endTime 200, a time of 200 is kept and 201 is dropped.
        backups.toList().filterNot { startTime > StringUtils.toLong(it["time"].toString()) || endTime < StringUtils.toLong(it["time"].toString()) }.forEach {
            backupSuccessFiles.add(it["path"] as String)
        }
        // An empty name with an empty list means no file matched, the same result as having no
        // backups at all.
        return if (backupSuccessFiles.isEmpty()) Pair("", ArrayList()) else Pair(backupDirectoryName, backupSuccessFiles)
    }

    /**
     * 将备份文件压缩为zip并上传
     */
    fun zipAndUpload(title: String, backupSuccessFiles: ArrayList<String>) {
        // The zip is built in the backup folder under the given title, so the title must be usable
        // as a file name.
        val zipPath = "${RootApplication.getIxsaliaPreferenceManager().storagePath}/${RootApplication.getAppResources().getString(R.string.backup_menu_file_directory)}/${title}.zip"
        val zipFile = File(zipPath)
        val path = "/backupFiles"
        try {
            val zipResult = BackupFileManager.zipFiles(zipFile, backupSuccessFiles, path)
            // Uploads only when zipFiles returns a non-blank result, and deletes the local zip
            // only after such an upload.
            if (!StringUtils.isBlank(zipResult)) {
                ErrorLogUploader.upload("91laiqian-error-log/backup-log", title, zipFile)
                zipFile.delete()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 将备份文件压缩为zip并上传，出现异常时返回false
     */
    fun uploadBackup(title: String, backupSuccessFiles: List<String>): Boolean {
        val zipPath = "${RootApplication.getIxsaliaPreferenceManager().storagePath}/${RootApplication.getAppResources().getString(R.string.backup_menu_file_directory)}/${title}.zip"
        val zipFile = File(zipPath)
        val path = "/backupFiles"
        try {
            val zipResult = BackupFileManager.zipFiles(zipFile, backupSuccessFiles, path)
            if (!StringUtils.isBlank(zipResult)) {
                // Uploads under the "store_backup" key, which is the key downloadBackup reads
                // from.
                ErrorLogUploader.upload("91laiqian-error-log/store_backup", title, zipFile)
                zipFile.delete()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }

        // Also returns true when the zip result was blank and nothing was uploaded.
        return true
    }

    /**
     * 收银下载备份文件
     * @param title pos机备份目录名称
     */
    fun downloadBackup(title: String): LqkResponse {
        // The first value of the pair tells whether the cache directory exists; the second is its
        // path.
        val cachePath = BackupFileManager.createCacheDir("/backupFiles")
        if (!cachePath.first) {
            return LqkResponse(false, 0, RootApplication.getAppResources().getString(R.string.failed_to_create_cache_directory))
        }
        val backupFileDir = cachePath.second
        val downloadFilePath = "$backupFileDir/${RootApplication.getIxsaliaPreferenceManager().backupId}.zip"  // 下载路径为缓存目录下的商家ID.zip
        val zipFile = File(downloadFilePath)
        // Clears any file or directory already at the download path so the download starts from
        // nothing.
        if (zipFile.exists()) {
            if (zipFile.isFile)
                zipFile.delete()
            else
                FileUtils.deleteRecursive(zipFile, false)
        }
        try {
            ErrorLogUploader.download("91laiqian-error-log/store_backup", title, zipFile)
        } catch (e: Exception) {
            // A missing stored object maps to the not-found message; any other error returns its
            // own message or a generic failure.
            if (e is IOException && e.message?.contains("object not exist") == true) {
                return LqkResponse(false, 0, RootApplication.getAppResources().getString(R.string.not_find_download_backup_file))
            } else {
                return LqkResponse(false, 0, e.message ?: RootApplication.getAppResources().getString(R.string.failed_to_download_backup_file))
            }
        }
        val storagePath = RootApplication.getIxsaliaPreferenceManager().storagePath
        val backupFile = "$storagePath/${RootApplication.getAppResources().getString(R.string.backup_menu_file_directory)}"
        // Unpacks into the same folder that listBackupFiles scans, whatever the folder name.
        val unZipResult = ZipUtil.unzipFile(downloadFilePath, backupFile)
        // The response code is 0 for success and failure alike; only the flag and message differ.
        return if (unZipResult) {
            LqkResponse(true, 0, RootApplication.getAppResources().getString(R.string.download_backup_file_successfully))
        } else {
            LqkResponse(false, 0, RootApplication.getAppResources().getString(R.string.unzip_backup_failed))
        }
    }
}
