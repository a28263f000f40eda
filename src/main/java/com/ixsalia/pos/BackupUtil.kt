/*
 * Creates and uploads POS backups and applies remote debug commands. performBackup builds a backup
 * through BackupFileManager, uploads it with BackupUploader only when creation succeeded, and
 * returns an LqkResponse whose text comes from string resources; the track log is packed and
 * uploaded afterwards on its own path. logMessage hands a JSON command to DebugCommandTask on an
 * RxJava io thread, which switches on handleNo to flip preference flags, runtime debug switches,
 * HTTP log capture or log uploads.
 */
package com.ixsalia.pos

import android.annotation.SuppressLint
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.ixsalia.backup.BackupFileManager
import com.ixsalia.backup.BackupUploader
import com.ixsalia.basic.RootApplication
import com.ixsalia.diamond.R
import com.ixsalia.main.PosControl
import com.ixsalia.main.TimeIntervalSingle
import com.ixsalia.main.scale.ScaleTestManager
import com.ixsalia.print.dualscreen.DualScreenService
import com.ixsalia.util.AppGlobals
import com.ixsalia.util.NumberUtil
import com.ixsalia.util.file.upload.FileUploader
import com.ixsalia.util.helpers.StringUtils
import com.ixsalia.util.helpers.ToastUtils
import com.ixsalia.util.network.model.LqkResponse
import com.ixsalia.util.network2.AppLogger
import com.ixsalia.util.network2.EventCallback
import app.jaldevia.LogFiles
import app.jaldevia.TrackLogger
import app.stats.LogUploader
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import org.json.JSONObject

object BackupUtil {

    /** The name its Java callers use (CrashApplication, the online-pay report). */
    @JvmField
    val instance = this

    // 备份日志配置数据是否成功
    @SuppressLint("CheckResult")
    @Throws(ClientException::class, ServiceException::class)
    fun performBackup(): LqkResponse {
        // Set by the backup step and then overwritten by the upload step, so the caller sees the
        // result of the last stage that ran.
        var response: LqkResponse
        val backupResult = BackupFileManager.createBackup(RootApplication.getInstance2(), true)
        if (backupResult.first) {
            BackupFileManager.onBackupSuccess(RootApplication.getInstance2())
            val rs = RootApplication.getAppResources().getString(R.string.backup_successful)
            response = LqkResponse(true, 0, rs)
        } else {
            val rs = RootApplication.getAppResources().getString(R.string.backup_failed)
            response = LqkResponse(false, 0, rs)
        }
        // The upload runs only after a successful backup, and its outcome replaces the backup
        // message, so true means both steps worked. The cast of second to String throws if it is
        // not a non-null String.
        if (response.isSuccess) {
            // 备份成功再上传备份
            if (BackupUploader.uploadBackup(RootApplication.getIxsaliaPreferenceManager().shopId, listOf(backupResult.second as String))) {
                val rs = RootApplication.getAppResources().getString(R.string.pos_backup_send_suc)
                response = LqkResponse(true, 0, rs)
            } else {
                val rs = RootApplication.getAppResources().getString(R.string.pos_backup_send_fail)
                response = LqkResponse(false, 0, rs)
            }
        }
        // 将日志写入 track.zip 并上传
        if (LogFiles.packTrackLog()) {
            // Runs whatever the backup outcome was and does not alter the returned response.
            val rs = RootApplication.getAppResources().getString(com.ixsalia.db.R.string.operation_log)
            val userName = RootApplication.getIxsaliaPreferenceManager().userName
            val userId = RootApplication.getIxsaliaPreferenceManager().userId
            val versionNumber = NumberUtil.getVersionNumber(RootApplication.getInstance2())
            val serverUserId = RootApplication.getIxsaliaPreferenceManager().shopId
            // The time pattern adds its own underscores, so the name has eight
            // underscore-separated parts when no field contains one.
            val filename = rs + "_" +
                    userName + "_" +
                    userId + "_" +
                    versionNumber + "_" +
                    serverUserId + "_" +
                    SimpleDateFormat("yyyyMMdd_HHmm_ss").format(Date())
            val logPath = LogFiles.getLogDir() + "/track.zip"
            val file = File(logPath)
            FileUploader.upload("91laiqian-error-log/operation-log", filename, file)
            file.delete()
        }
        return response
    }

    /**
     * The lock covers only scheduling. The task runs later on an io thread, so calls made close
     * together may execute concurrently or out of order, and errors inside the task escape this
     * try.
     */
    @Synchronized
    fun logMessage(message: String) {
        try {
            Schedulers.io().scheduleDirect(DebugCommandTask(message))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 上传日志
     */
    private fun uploadLogsInRange(json: JSONObject) {
        try {
            // A missing or non-numeric key throws JSONException, which the catch prints and drops,
            // so nothing is uploaded.
            val startTime = json.getLong("startTime")
            val endTime = json.getLong("endTime")
            val fileList = BackupUploader.getBackupFilesByTime(startTime, endTime)
            // A blank first value or an empty file list is a silent no-op.
            if (!StringUtils.isBlank(fileList.first) && !fileList.second.isEmpty()) {
                BackupUploader.zipAndUpload(fileList.first, fileList.second)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun queryBackupStatus(): LqkResponse {
        // Passes downloadBackup's response for the stored shopId through unchanged.
        return BackupUploader.downloadBackup(RootApplication.getIxsaliaPreferenceManager().shopId)
    }

    /**
     * Parses one debug command and applies it. Pairs 1004/1005 and 1015/1016 only write a
     * preference; the other enable/disable pairs also set a runtime switch.
     */
    private class DebugCommandTask(private val command: String) : Runnable {

        override fun run() {
            val command = JSONObject(command)
            // Malformed JSON throws above on the io thread. A command without handleNo, or with an
            // unlisted code such as 1013, does nothing.
            if (command.has("handleNo")) {
                when (StringUtils.toInt(command.getString("handleNo"))) {
                    1000 -> stopTracking()
                    1001 -> uploadLogsInRange(command)
                    1002 -> {
                        RootApplication.getIxsaliaPreferenceManager().setHttpLogEnabled(true)
                        val filePath = RootApplication.getIxsaliaPreferenceManager().shopId
                        // Adds <shopId>/<deviceId>.html to AppLogger's paths and routes its events
                        // through LogSink into TrackLogger.
                        AppLogger.getLogPaths().add("$filePath/" + LogUploader.getDeviceId() + ".html")
                        AppLogger.setEventCallback(LogSink())
                    }
                    1003 -> {
                        RootApplication.getIxsaliaPreferenceManager().setHttpLogEnabled(false)
                        // Clears every path, not only the one 1002 added, and detaches the
                        // callback.
                        AppLogger.getLogPaths().clear()
                        AppLogger.setEventCallback(null)
                    }
                    1004 -> RootApplication.getIxsaliaPreferenceManager().setDebugModeEnabled(true)
                    1005 -> RootApplication.getIxsaliaPreferenceManager().setDebugModeEnabled(false)
                    1006 -> {
                        RootApplication.getIxsaliaPreferenceManager().setAppDebugEnabled(true)
                        AppGlobals.setReady(true)
                    }
                    1007 -> {
                        RootApplication.getIxsaliaPreferenceManager().setAppDebugEnabled(false)
                        AppGlobals.setReady(false)
                    }
                    1008 -> {  // 打开时间间隔调试
                        RootApplication.getIxsaliaPreferenceManager().setTimeIntervalDebug(true)
                        TimeIntervalSingle.timeIntervalDebug = true
                    }
                    1009 -> {  // 关闭时间间隔调试
                        RootApplication.getIxsaliaPreferenceManager().setTimeIntervalDebug(false)
                        TimeIntervalSingle.timeIntervalDebug = false
                    }
                    1010 -> {
                        RootApplication.getIxsaliaPreferenceManager().setScaleTestEnabled(true)
                        ScaleTestManager.setTestEnabled(true)
                    }
                    1011 -> {
                        RootApplication.getIxsaliaPreferenceManager().setScaleTestEnabled(false)
                        ScaleTestManager.setTestEnabled(false)
                    }
                    1012 -> {
                        // Registers only when a second screen is supported; otherwise a toast is
                        // shown and nothing changes.
                        if (DualScreenService.isDualScreenSupported(RootApplication.getInstance2())) {
                            PosControl.deviceRegister(false)
                        } else {
                            ToastUtils.showResource(com.ixsalia.vip.R.string.not_support_dual_screen)
                        }
                    }
                    1015 -> RootApplication.getIxsaliaPreferenceManager().setRemoteFeatureEnabled(true)
                    1016 -> RootApplication.getIxsaliaPreferenceManager().setRemoteFeatureEnabled(false)
                    else -> {
                    }
                }
            }
        }

        /**
         * Forwards each AppLogger event unchanged to TrackLogger.trackHttpRequestInfo.
         */
        private class LogSink : EventCallback {
            override fun onEvent(tag: String, msg: String) {
                TrackLogger.trackHttpRequestInfo(tag, msg)
            }
        }
    }

    /**
     * Handles code 1000 by delegating to LogFiles.uploadLog.
     */
    private fun stopTracking() {
        LogFiles.uploadLog()
    }
}
