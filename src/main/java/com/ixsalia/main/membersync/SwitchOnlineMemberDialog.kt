/*
 * Migrates this shop's local member records to an online membership, step by step, behind a
 * full-screen dialog. A tap on the switch button runs a chain of stages. BackupMemberDbTask
 * uploads a trimmed copy of the database, requestServerBackup asks the server to start, and
 * pollSwitchStatus waits until the server reports status 1. uploadLocalData then syncs the member
 * tables and either dismisses the dialog or offers a retry. The stages share the loading flag,
 * requestId, the disposables and the poller, and the owner must call dispose() to stop them.
 */
package com.ixsalia.main.membersync

import android.annotation.SuppressLint
import android.app.Activity
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.os.Environment
import android.text.Html
import android.view.View
import android.widget.TextView
import com.ixsalia.basic.RootApplication
import com.ixsalia.db.R
import com.ixsalia.db.bpartnercharge.MemberRankDao
import com.ixsalia.db.constants.DbConstants
import com.ixsalia.db.cursor.AppConfig
import com.ixsalia.db.cursor.LoggingErrorHandler
import com.ixsalia.network.NetworkClient
import com.ixsalia.pos.core.ServerUrls
import com.ixsalia.track.util.TrackViewHelper
import com.ixsalia.ui.ActivityRoot
import com.ixsalia.ui.dialog.BaseDialog2
import com.ixsalia.ui.dialog.ConfirmDialog
import com.ixsalia.util.CommonUtil
import com.ixsalia.util.DelayedTimer
import com.ixsalia.util.file.FileUtils
import com.ixsalia.util.file.ZipUtil
import com.ixsalia.util.helpers.StringUtils
import com.ixsalia.util.helpers.ToastUtils
import com.ixsalia.util.network.model.LqkResponse
import com.ixsalia.util.numeral.SpanUtil
import app.jaldevia.TrackLogger
import app.oss.OssUploader
import app.theme.ThemeHelper
import com.ixsalia.db.sync.SyncManager
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit
import org.json.JSONObject

class SwitchOnlineMemberDialog(val mContext: ActivityRoot) : BaseDialog2(mContext, R.style.dialog_fullscreenTranslucent) {
    /**
     * Shown when the final sync fails or throws; its onExtra callback reruns only uploadLocalData,
     * not the earlier backup and server stages.
     */
    private var retryDialog: ConfirmDialog? = null
    /**
     * True from the button tap until a stage ends or fails; the click handler ignores taps while
     * it is set, so only one chain runs at a time.
     */
    private var loading = false
    /**
     * Millisecond timestamp set by requestServerBackup and sent again by every poll, so the poll
     * must start only after that request has set it.
     */
    private var requestId:Long = 0
    /**
     * Holds every Rx subscription this dialog starts so dispose() can cancel them all at once.
     */
    private val disposables = CompositeDisposable()
    val poller = DelayedTimer()
    private var loadingView: View? = null
    private var loadInfoText: TextView? = null
    private var contentText: TextView? = null
    private var tipOneText: TextView? = null
    private var switchButton: TextView? = null

    init {
        setContentView(com.ixsalia.diamond.R.layout.dialog_switch_online_member_tip)
        setupRetryDialog()
        loadingView = findViewById(com.ixsalia.diamond.R.id.llLoad)
        loadInfoText = findViewById(com.ixsalia.diamond.R.id.tvLoadInfo)
        contentText = findViewById(com.ixsalia.diamond.R.id.tvContent)
        tipOneText = findViewById(com.ixsalia.diamond.R.id.tvTipOne)
        switchButton = findViewById(com.ixsalia.diamond.R.id.tv_switch_to_online_membership)
        switchButton?.setOnClickListener {
            TrackViewHelper.trackViewOnClick(it)
            // A second tap during a running chain would start another backup and overwrite
            // requestId.
            if (loading) return@setOnClickListener
            setLoading(true)
            sendBackupToOss()
        }
        showUpgradeTips()
    }

    private fun requestServerBackup() {
        loadInfoText?.text = "请求服务器备份会员数据"
        disposables.add(Observable.fromCallable {
            var params = hashMapOf<String, Any>()
            // Assigned on the io thread just before the request is built, so the value that is
            // sent and the value that is polled match.
            requestId = System.currentTimeMillis()
            params["username"] = RootApplication.getIxsaliaPreferenceManager().userPhone
            params["request_id"] = requestId
            NetworkClient().let { it.request(it.buildParams(params),ServerUrls.instance.memberUpgradeProcess(),1) }
        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Only an accepted request moves on to polling; a rejection shows the server
                    // message and gives the button back.
                    if (it.isResult) {
                        pollSwitchStatus()
                    } else {
                        setLoading(false)
                        ToastUtils.showText(it.message)
                    }
                },{
                    // Errors are only printed, so the user sees the button return with no toast.
                    it.printStackTrace()
                    setLoading(false)
                }))
    }

    private fun pollSwitchStatus() {
        // Cancelling any earlier poll keeps two timers from calling consume for the same dialog.
        poller.cancel()
        // The last two arguments are 60 * 10 * 1000 = 600,000 ms (ten minutes) and the current
        // time as the start.
        poller.startWithTimeout(5, TimeUnit.SECONDS, object : DelayedTimer.PollCallback<LqkResponse> {
            override fun complete() {
                poller.cancel()
                // setLoading changes views, so it is posted to the UI thread.
                mContext.runOnUiThread { setLoading(false) }
            }

            // Each poll repeats the same username and the stored requestId.
            override fun produce(): LqkResponse {
                var params = hashMapOf<String, Any>()
                params["username"] = RootApplication.getIxsaliaPreferenceManager().userPhone
                params["request_id"] = requestId
                return NetworkClient().let { it.request(it.buildParams(params),ServerUrls.instance.memberQueryProcessFinished(),1) }
            }

            @SuppressLint("SetTextI18n")
            override fun consume(t: LqkResponse) {
                if (t.isResult) {
                    if (!StringUtils.isBlank(t.message)) {
                        // The message is read as JSON; any status other than 1 leaves the poller
                        // running for the next round.
                        var status = JSONObject(t.message).getInt("status")
                        if (status == 1) {
                            // Loading stays true here because uploadLocalData takes over and
                            // clears it when the sync ends.
                            uploadLocalData()
                            poller.cancel()
                        }
                    }
                } else {
                    // A failed response with a blank message is ignored and polling goes on.
                    if (!StringUtils.isBlank(t.message)) {
                        ToastUtils.showText(t.message)
                        poller.cancel()
                        setLoading(false)
                    }
                }
            }
        }, 60 * 10 * 1000, System.currentTimeMillis())
    }

    private fun setupRetryDialog() {
        // Only onExtra has work to do; confirm and cancel just let the dialog close.
        retryDialog = ConfirmDialog(mContext, 3, object : ConfirmDialog.ConfirmListener {
            override fun onExtra() {
                uploadLocalData()
            }

            override fun onConfirm() {
            }

            override fun onCancel() {
            }

        })
        retryDialog?.setPrimaryButtonText(context.getString(R.string.pos_retry))
        retryDialog?.setTitle(context.getString(R.string.pos_dialog_title_prompt))
        retryDialog?.setLinkedMessage(context.getString(com.ixsalia.diamond.R.string.online_meber_switch_was_not_successful))
    }

    private fun showUpgradeTips() {
        var content = context.getString(com.ixsalia.diamond.R.string.member_data_upgrade_content)
        // Replaces the literal color="red" and color="blue" attributes in the HTML string with the
        // hex forms of the themed colors. The match is case-sensitive, so color="Red" would stay
        // as it is.
        var content1 = content.replace("color=\"red\"", "color=\"" + SpanUtil.HexColor.fromColor(ThemeHelper.getThemedColor(context.applicationContext, R.color.caveat_text_color)) + "\"", false)
        var content2 = content1.replace("color=\"blue\"", "color=\"" + SpanUtil.HexColor.fromColor(ThemeHelper.getThemedColor(context.applicationContext, R.color.azure_radiance_101)) + "\"", false)
        // The single-argument Html.fromHtml turns the recolored markup into styled text.
        contentText?.text = Html.fromHtml(content2)

        var tips = context.getString(com.ixsalia.diamond.R.string.member_data_upgrade_tip_one)
        var tips1 = tips.replace("color=\"blue\"", "color=\"" + SpanUtil.HexColor.fromColor(ThemeHelper.getThemedColor(context.applicationContext, R.color.azure_radiance_101)) + "\"", false)
        tipOneText?.text = Html.fromHtml(tips1)
    }

    private fun sendBackupToOss() {
        loadInfoText?.text = "发送备份到OSS"
        // Copying, trimming, zipping and uploading all run on the io scheduler; the result is
        // handled on the main thread.
        disposables.add(Single.fromCallable(BackupMemberDbTask)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    TrackLogger.trackInfoLog("sendBackFileToOss", if (it) "发送成功" else "发送失败")
                    if (it) {
                        // Only after the backup is safely uploaded is the server asked to start
                        // its side.
                        requestServerBackup()
                    } else {
                        ToastUtils.showResource(com.ixsalia.diamond.R.string.backup_of_local_member_records_to_oss_failed)
                        setLoading(false)
                    }
                }, Consumer {
                    TrackLogger.logThrowable(it)
                    ToastUtils.showResource(com.ixsalia.diamond.R.string.backup_of_local_member_records_to_oss_failed)
                    setLoading(false)
                }))
    }

    private fun uploadLocalData() {
        loadInfoText?.text = "上传本地数据"
        // Built on the main thread but used only inside the io callable below.
        val syncManager = SyncManager(this.context)
        disposables.add(Observable.fromCallable(Callable<Boolean> {
            // Both member tables are marked and saved to AppConfig before the sync starts.
            AppConfig(RootApplication.getApplication()).run {
                markTables(true, "t_bpartner")
                markTables(false, "t_bpartner_chargedoc")
                save()
            }
            val syncProgessMessage = syncManager.syncProgessMessage
            syncProgessMessage.setSyncing(true)
            syncManager.startTableSync(true, "t_bpartner", DbConstants.syncFlag, System.currentTimeMillis());
            syncManager.startTableSync(false, "t_bpartner_chargedoc", DbConstants.syncFlag, System.currentTimeMillis())
            // apply returns execute()'s Boolean unchanged, so that Boolean is what the subscriber
            // receives. On true, both tables are marked synced and the dao is closed.
            syncManager.execute().apply { if (this) MemberRankDao(context).run { markBpartnerSynced(true);markChargeDocSynced(true);close() } }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    // If the activity is already finishing, no view or dialog is touched, so
                    // loading is left as it was.
                    if (CommonUtil.isActivityInvalid(mContext as Activity?)) return@Consumer
                    setLoading(false)
                    if (it) {
                        ToastUtils.showResource(com.ixsalia.diamond.R.string.sync_successful)
                        // A successful sync ends the whole flow by closing this dialog.
                        dismiss()
                    } else {
                        retryDialog?.show()
                    }
                }, Consumer {
                    it.printStackTrace()
                    if (CommonUtil.isActivityInvalid(mContext as Activity?)) return@Consumer
                    setLoading(false)
                    retryDialog?.show()
                }))
    }

    // Copies the local database, drops every table except t_bpartner, zips the copy and uploads it to OSS.
    private object BackupMemberDbTask : Callable<Boolean> {

        override fun call(): Boolean {
            // The live database is read straight from the app's private data directory.
            var source = "/data/data/" + RootApplication.getApplication().packageName + "/ixsalia.db"
            val workDir = RootApplication.getApplication().cacheDir.absolutePath
            // For shopId 42 this gives member42.db and member42.zip in the cache directory.
            var dest = workDir + "/member" + RootApplication.getIxsaliaPreferenceManager().shopId + ".db"
            var zip = workDir + "/member" + RootApplication.getIxsaliaPreferenceManager().shopId + ".zip"
            try {
                // The finally block removes the copy and the zip whether the upload returns true,
                // returns false or throws. deleteDatabase also removes the copy's journal files.
                return backupTo(source, dest, zip)
            } finally {
                SQLiteDatabase.deleteDatabase(File(dest))
                File(zip).delete()
            }
        }

        private fun backupTo(source: String, dest: String, zip: String): Boolean {
            // The first argument is the destination path and the second the source.
            FileUtils.copyFileByPath(dest, source)
            SQLiteDatabase.openOrCreateDatabase(dest, null, LoggingErrorHandler())?.use { dataBase ->
                dataBase.run {
                    // Table names are collected and the cursor closed before any DROP, so the
                    // schema is not changed while the cursor reads it.
                    val tables: Cursor = rawQuery("SELECT * FROM sqlite_master WHERE type = 'table'", null)
                    var list = arrayListOf<String>()
                    while (tables.moveToNext()) {
                        val tableName = tables.getString(tables.getColumnIndex("name"))
                        list.add(tableName)
                    }
                    tables.close()
                    // All drops run in one transaction on the copy only; the live database is
                    // never opened here.
                    beginTransaction()
                    list.forEach {
                        // Only these two exact spellings are kept, so a table named T_Bpartner
                        // would be dropped.
                        if (it != "t_bpartner" && it != "T_BPARTNER") {
                            execSQL("DROP TABLE $it")
                        }
                    }
                    setTransactionSuccessful()
                    endTransaction()
                }

            }
            // If the copy is missing, nothing is zipped or uploaded and the task reports failure.
            if (File(dest).exists()) {
                ZipUtil.zipFile(dest, zip)
                // The object key repeats the shop id, for example backup/member42.zip, and the
                // uploader's Boolean becomes the task result.
                return OssUploader.uploadFile(RootApplication.getApplication(), "sabao-backup-file", "backup/member" + RootApplication.getIxsaliaPreferenceManager().shopId + ".zip", zip)
            } else {
                return false
            }
        }
    }

    /**
     * Must be called by the dialog's owner; it stops polling and disposes every pending stage.
     */
    fun dispose() {
        poller.cancel()
        disposables.dispose()
    }

    /**
     * Swaps the progress view and the switch button so exactly one of them is visible.
     */
    private fun setLoading(show: Boolean) {
        if (show) {
            loading = true
            loadingView?.visibility = View.VISIBLE
            switchButton?.visibility = View.GONE
        } else {
            loading = false
            loadingView?.visibility = View.GONE
            switchButton?.visibility = View.VISIBLE
        }
    }
}
