/*
 * Locates the track log folder on external storage, zips it and uploads the archive. uploadLog
 * runs gapLogObservable on the io scheduler and delivers the result on the main thread. The
 * callable first gathers ANR and other collected files into the log folder. It then packs that
 * folder into track.zip with packTrackLog, and on success uploads the zip under a descriptive name
 * and deletes it.
 */
package app.jaldevia

import android.os.Environment
import app.oss.OssUploader
import com.ixsalia.basic.RootApplication
import com.ixsalia.infrastructure.R
import com.ixsalia.track.util.TrackFileUtils
import com.ixsalia.util.NumberUtil
import com.ixsalia.util.file.ZipUtil
import com.ixsalia.util.helpers.ToastUtils
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.Callable

/**
 * 轨迹追踪日志文件：日志目录、打包压缩、上传
 */
object LogFiles {

    /**
     * Steps must stay in this order: the collectors write into the log folder before it is zipped,
     * so their output ends up in the archive. The returned false is never checked and only marks
     * completion.
     */
    private val gapLogObservable = Callable<Boolean> {
        AnrLogCollector.collectAnrLogs()
        GetuiLogCollector.deleteGetuiDir()
        val posDbHelper = RootApplication.getPreferenceManager()
        // The extra backup runs only when the preference flag is on.
        if (posDbHelper.isGetuiBackupEnabled) {
            GetuiLogCollector.backupGetuiFiles(RootApplication.getApplication())
        }
        val isZipSuccess = LogFiles.packTrackLog()
        if (isZipSuccess) {
            val operationLog = RootApplication.getAppResources().getString(R.string.operation_log)
            val shopName = posDbHelper.shopName
            val useName = posDbHelper.cashierName
            val androidId = NumberUtil.getDecimalValue(RootApplication.getApplication())
            val account = posDbHelper.deviceSeq
            // Fields are joined by underscores and end in a yyyyMMdd_HHmm_ss timestamp; a null
            // field appears as the text "null" because of string templates.
            val fileName =
                "${operationLog}_${shopName}_${useName}_${androidId}_${account}_${SimpleDateFormat("yyyyMMdd_HHmm_ss").format(Date())}"
            val trackFile = File(LogFiles.getLogDir() + "/track.zip")
            OssUploader.uploadFile(
                RootApplication.getApplication(),
                "examplepos-error-log/operation-log",
                fileName,
                trackFile.absolutePath
            )
            // The zip is deleted right after uploadFile returns; nothing here checks the upload
            // result.
            trackFile.delete()
        }
        false
    }

    fun getLogDir(): String =
        Environment.getExternalStorageDirectory().absolutePath + "/examplepos/"

    /**
     * The log folder sits directly inside getLogDir(), which already ends with a slash.
     */
    fun getLogFilePath(): String = getLogDir() + "fastfood_log"

    /**
     * The success toast is shown whenever the callable finishes without throwing; errors are
     * ignored without any message.
     */
    fun uploadLog() {
        Single.fromCallable(gapLogObservable)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                Consumer<Boolean> {
                    ToastUtils.showResource(R.string.pos_report_export_mail_send_suc)
                },
                Consumer<Throwable> {
                    // 上传失败时不做提示
                }
            )
    }

    /**
     * Synchronized on LogFiles so two callers do not delete and rewrite track.zip at the same
     * time. Returns false when the log folder is missing or zipping throws.
     */
    @Synchronized
    fun packTrackLog(): Boolean {
        val sFileName = getLogFilePath()
        val sFileTargetName = getLogDir()
        val sourceFile = File(sFileName)
        val targetFile = File("$sFileTargetName/track.zip")
        if (!sourceFile.exists()) {
            return false
        }
        if (targetFile.exists()) {
            targetFile.delete()
        }

        TrackFileUtils.configure(sFileTargetName, "track.zip")

        return try {
            ZipUtil.zipFile(sourceFile.absolutePath, targetFile.absolutePath)
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
}
