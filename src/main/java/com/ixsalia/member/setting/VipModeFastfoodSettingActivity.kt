/*
 * Runs the settings screen that switches a shop's members to online mode through a fixed chain of
 * steps. Confirming the open dialog uploads a zipped, member-only copy of the local database
 * through BackupMemberDbCallable. sendOpenRequest then asks the server to start the upgrade under
 * a time-based request id. pollOpenStatus keeps querying with that same id until the server
 * reports status 1 or returns an error message. Status 1 triggers syncBpartnerTables, which syncs
 * the member and charge tables, marks them synced and locks the switch on, while one loading
 * dialog covers the whole chain and onDestroy tears down every subscription and the poll timer.
 */
package com.ixsalia.member.setting

import android.annotation.SuppressLint
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

import com.ixsalia.basic.RootApplication
import com.ixsalia.db.bpartnercharge.MemberRankDao
import com.ixsalia.db.constants.DbConstants
import com.ixsalia.db.cursor.AppConfig
import com.ixsalia.db.cursor.LoggingErrorHandler
import com.ixsalia.db.sync.SyncProgessMessage
import com.ixsalia.network.NetworkClient
import com.ixsalia.pos.core.ServerUrls
import com.ixsalia.pos.settings.SettingsSection
import com.ixsalia.track.util.TrackViewHelper
import com.ixsalia.ui.ActivityRoot
import com.ixsalia.ui.container.ActivityTitleBar
import com.ixsalia.ui.container.LayoutLeftTextRightCheckboxOnlineMemberSwitch
import com.ixsalia.ui.dialog.ConfirmDialog
import com.ixsalia.ui.dialog.LoadingDialog
import com.ixsalia.util.CommonUtil
import com.ixsalia.util.DelayedTimer
import com.ixsalia.util.NetworkUtils
import com.ixsalia.util.file.FileUtils
import com.ixsalia.util.file.ZipUtil
import com.ixsalia.util.StringUtils2
import com.ixsalia.util.helpers.ToastUtils
import com.ixsalia.util.network.model.LqkResponse
import com.ixsalia.vip.R

import app.jaldevia.TrackLogger
import app.oss.OssUploader
import com.ixsalia.db.sync.SyncManager
import app.theme.ThemeHelper

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import io.reactivex.android.schedulers.AndroidSchedulers

import java.io.File
import java.util.HashMap
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit

import org.json.JSONObject

class VipModeFastfoodSettingActivity : ActivityRoot(), SettingsSection {

    private var mLlMemberOnlineSwitch: LayoutLeftTextRightCheckboxOnlineMemberSwitch? = null
    /**
     * Set each time an open request is sent and read again by every poll in pollOpenStatus, so
     * status queries carry the id of the request they belong to.
     */
    private var mRequestId: Long = 0L
    private var mTvSettingHint: TextView? = null
    private var mOpenConfirmDialog: ConfirmDialog? = null
    private var mLoadingDialog: LoadingDialog? = null
    private var mRetryDialog: ConfirmDialog? = null
    /**
     * Holds the backup, open-request and sync subscriptions; disposing it in onDestroy stops their
     * main-thread callbacks from reaching a destroyed screen.
     */
    private val mCompositeDisposable = CompositeDisposable()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewSetCustomTitle(R.layout.activity_fastfood_vip_mode_setting)
        setTitleTextView(R.string.member_mode_setting)
        setupViews()
        initTitleAndSwitchState()
        initDialogs()
        bindListeners()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The poll timer is not part of mCompositeDisposable, so it has to be stopped separately
        // here.
        requestTimer.cancel()
        mCompositeDisposable.dispose()
    }

    private fun setupViews() {
        mLlMemberOnlineSwitch = findViewById(R.id.vip_mode_setting)
        mLlMemberOnlineSwitch?.setBackgroundDrawable(ThemeHelper.getThemedDrawable(this, R.drawable.pos_round_main_state_item_background))
        mLlMemberOnlineSwitch?.setLeftText(getString(R.string.member_online_switch))
        mTvSettingHint = findViewById<TextView>(R.id.vip_mode_setting_hint)
        val productHint = getString(R.string.member_mode_setting_hint)
        // The spans below take their offsets from productHint, the resource string, but are
        // applied to this literal text, so both must hold each highlighted phrase at the same
        // position; a phrase missing from productHint makes indexOf return -1, which is not a
        // valid span start.
        val productHintStr = "多台收银机或使用线上会员的门店推荐开启在线会员，以保证余额准确一致"
        val hintSpan = SpannableStringBuilder(productHintStr)
        hintSpan.setSpan(ForegroundColorSpan(ThemeHelper.getThemedColor(applicationContext, R.color.caveat_text_color)), productHint.indexOf("多台收银机"), productHint.indexOf("多台收银机") + "多台收银机".length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        hintSpan.setSpan(ForegroundColorSpan(ThemeHelper.getThemedColor(applicationContext, R.color.caveat_text_color)), productHint.indexOf("线上会员"), productHint.indexOf("线上会员") + "线上会员".length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        mTvSettingHint?.text = hintSpan
    }

    override fun bindContainer(titleBar: ActivityTitleBar) {
    }

    private fun initTitleAndSwitchState() {
        // isReady() returns false here, so save() is skipped and the button only closes the
        // screen; the switch itself is changed through the dialogs.
        setTitleTextViewRight(R.string.auth_submitButton, View.OnClickListener { view ->
            TrackViewHelper.trackViewOnClick(view)
            if (isReady()) {
                save()
            }
            this@VipModeFastfoodSettingActivity.finish()
        })
        // The initial state comes from the stored preference, not from the server.
        mLlMemberOnlineSwitch!!.setChecked(RootApplication.getIxsaliaPreferenceManager().isOnlineMemberEnabled)
    }

    private fun initDialogs() {
        // Its listener is set in bindListeners: cancel unchecks the switch, and confirm starts the
        // backup upload if the device is online.
        mOpenConfirmDialog = ConfirmDialog(activity, 1, null)
        mOpenConfirmDialog!!.setButtonLabel("取消")
        mOpenConfirmDialog!!.setRightButtonText("开启")
        mOpenConfirmDialog!!.setTitle(getString(R.string.pos_dialog_title_prompt))
        val cutDownMessage = CommonUtil.buildLinkedMessage(activity, "打开后,会员相关功能都需", "联网", "操作,推荐多收银机使用")
        mOpenConfirmDialog!!.setLinkedMessage(cutDownMessage)
        mLoadingDialog = LoadingDialog(activity)
        // Not cancelable, so the user can't dismiss it while the backup, request, poll or sync is
        // running; each step dismisses it itself when it fails or at the end.
        mLoadingDialog!!.setCancelable(false)
        // Shown only when syncBpartnerTables finishes with a false result; its confirm runs that
        // sync again.
        mRetryDialog = ConfirmDialog(activity, 1, null)
        mRetryDialog!!.setButtonLabel("取消")
        mRetryDialog!!.setRightButtonText("重试")
        mRetryDialog!!.setTitle(getString(R.string.pos_dialog_title_prompt))
        mRetryDialog!!.setLinkedMessage("上传数据失败,请检查网络")
        val dialog = ConfirmDialog(activity, 1, null)
        dialog.setTitle(getString(R.string.pos_dialog_title_prompt))
        dialog.setLinkedMessage(getString(R.string.member_online_switch_dialog_prompt))
        dialog.leftButton.setText(getString(R.string.pos_dialog_confirm_no))
        dialog.rightButton.setText(R.string.member_online_switch_dialog_open)
    }

    override fun isReady(): Boolean {
        return false
    }

    private fun showLoading() {
        // The backup, the open request and the sync each call this in turn, so the check keeps the
        // one dialog already on screen instead of showing it again.
        if (mLoadingDialog?.isShowing == true) return
        mLoadingDialog?.show()
    }

    override fun save() {

    }


    private fun bindListeners() {
        // Once online mode is on, clicks on the checkbox are blocked so it can't be switched back
        // off from this screen.
        if (mLlMemberOnlineSwitch!!.checkBox.isChecked) mLlMemberOnlineSwitch!!.checkBox.isClickable = false
        mLlMemberOnlineSwitch!!.setOnCheckedChangeListener { buttonView, isChecked ->
            TrackViewHelper.trackCheckedChange(buttonView, isChecked)
            // A checked new state only shows a prompt toast; an unchecked one opens the
            // open-confirm dialog, whose cancel resets the box to unchecked.
            if (buttonView.isChecked) ToastUtils.showResource(R.string.member_online_switch_close_prompt)
            else mOpenConfirmDialog!!.show()
        }

        mRetryDialog!!.setListener(object : ConfirmDialog.ConfirmListener {
            override fun onConfirm() {
                // Retry reruns only the table sync, because the backup and the server request have
                // already succeeded by the time this dialog appears.
                if (NetworkUtils.isNetworkConnected(this@VipModeFastfoodSettingActivity)) {
                    syncBpartnerTables()
                } else {
                    ToastUtils.showResource(R.string.please_check_network)
                }
            }

            override fun onCancel() {

            }

            override fun onExtra() {
            }
        })
        mOpenConfirmDialog!!.setListener(object : ConfirmDialog.ConfirmListener {
            override fun onCancel() {
                mLlMemberOnlineSwitch!!.checkBox.isChecked = false
            }

            override fun onConfirm() {
                // The network is checked up front because the backup upload and every later step
                // need the server.
                if (NetworkUtils.isNetworkConnected(this@VipModeFastfoodSettingActivity)) {
                    sendBackupToOss()
                } else {
                    ToastUtils.showResource(R.string.please_check_network)
                }
            }

            override fun onExtra() {
            }
        })
    }

    private fun sendBackupToOss() {
        //保存t_bpartner数据
        showLoading()
        // The callable runs on the io scheduler and its Boolean picks the next step on the main
        // thread: true moves on to the open request with the loading dialog still showing, while
        // false or an exception dismisses it and shows the backup-failed toast.
        mCompositeDisposable.add(Single.fromCallable(BackupMemberDbCallable)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { x ->
                    TrackLogger.trackInfoLog("sendBackFileToOss", if (x) "发送成功" else "发送失败")
                    if (x) {
                        sendOpenRequest()//请求开启
                    } else {
                        mLoadingDialog?.dismiss()
                        ToastUtils.showResource(R.string.backup_of_local_member_records_to_oss_failed)
                    }
                }, Consumer {
                    mLoadingDialog?.dismiss()
                    TrackLogger.logThrowable(it)
                    ToastUtils.showResource(R.string.backup_of_local_member_records_to_oss_failed)
                }))
    }


    private fun syncBpartnerTables() {
        showLoading()
        val cutDownSyncManager = SyncManager(activity)
        mCompositeDisposable.add(Observable.fromCallable {
            // The table flags are committed first, with true for t_bpartner and false for
            // t_bpartner_chargedoc; the same booleans are then passed to startTableSync for each
            // table.
            AppConfig(RootApplication.getApplication()).apply {
                setTableFlags(true, "t_bpartner")
                setTableFlags(false, "t_bpartner_chargedoc")
                commit()
            }
            val progess: SyncProgessMessage = cutDownSyncManager.syncProgessMessage
            progess.setSyncing(true)
            cutDownSyncManager.startTableSync(true, "t_bpartner", DbConstants.SYNC_MODE, System.currentTimeMillis())
            cutDownSyncManager.startTableSync(false, "t_bpartner_chargedoc", DbConstants.SYNC_MODE, System.currentTimeMillis())
            // execute() runs the queued table syncs, and only a true result marks both tables
            // synced in MemberRankDao, which is closed right after.
            val result: Boolean = cutDownSyncManager.execute()
            if (result) {
                MemberRankDao(applicationContext).run {
                    markBpartnerSynced(true)
                    markChargeDocSynced(true)
                    close()
                }
            }
            result
        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // If the screen is already invalid the result is dropped without touching
                    // views or dialogs.
                    if (CommonUtil.isActivityInvalid(this@VipModeFastfoodSettingActivity)) return@subscribe
                    mLoadingDialog?.dismiss()
                    if (it) {
                        // On success this broadcast action tells other screens that online member
                        // data changed, and the switch is forced on and disabled so it can't be
                        // undone here.
                        activity.sendBroadcast(Intent("pos_activity_change_data_vip_online"))
                        mLlMemberOnlineSwitch!!.run {
                            setChecked(true)
                            checkBox.isEnabled = false
                        }
                        ToastUtils.showText("同步成功")
                    } else {
                        // A false result offers a retry through mRetryDialog.
                        mRetryDialog?.show()
                    }
                }, {
                    // An exception only logs and dismisses the loading dialog, with no retry
                    // dialog.
                    TrackLogger.logThrowable(it)
                    it.printStackTrace()
                    mLoadingDialog?.dismiss()
                })
        )
    }

    // 复制本地数据库，仅保留 t_bpartner 表，压缩后上传备份
    private object BackupMemberDbCallable : Callable<Boolean> {

        /**
         * Builds a member-only database copy in the cache dir, named by shopId, zips it beside
         * itself and uploads it to a fixed bucket under a key built from the same shopId.
         */
        override fun call(): Boolean {
            val application = RootApplication.getApplication()
            val sourceDbFile = "${application.applicationInfo.dataDir}/ixsalia.db"
            val sourceBackupFile = "${application.cacheDir.absolutePath}/member${RootApplication.getIxsaliaPreferenceManager().shopId}.db"
            val targetZipFile = "${application.cacheDir.absolutePath}/member${RootApplication.getIxsaliaPreferenceManager().shopId}.zip"
            // Only the cache copy at sourceBackupFile is opened and stripped below, so the live
            // ixsalia.db keeps all of its tables.
            FileUtils.copyFileByPath(sourceBackupFile, sourceDbFile)
            SQLiteDatabase.openOrCreateDatabase(sourceBackupFile, null, LoggingErrorHandler())?.use { db ->
                val cursor = db.rawQuery("SELECT * FROM sqlite_master WHERE type = 'table'", null)
                val tableList = mutableListOf<String>()
                while (cursor.moveToNext()) {
                    tableList.add(cursor.getString(cursor.getColumnIndex("name")))
                }
                cursor.close()
                //开始事务
                db.beginTransaction()
                for (tabName in tableList) {
                    // Both spellings of the member table and the internal sqlite_ tables are kept;
                    // every other table, including other letter cases of that name, is dropped so
                    // the upload holds member rows only.
                    if (tabName != "t_bpartner" && tabName != "T_BPARTNER" && !tabName.startsWith("sqlite_")) {
                        db.execSQL("DROP TABLE $tabName")
                    }
                }
                //设置事务的标记为成功
                db.setTransactionSuccessful()
                //结束事务
                db.endTransaction()
            }
            // Returns the upload result, or false when no copy exists at the cache path.
            return if (File(sourceBackupFile).exists()) {
                ZipUtil.zipFile(sourceBackupFile, targetZipFile)
                OssUploader.uploadFile(RootApplication.getApplication(), "sabao-backup-file", "backup/member${RootApplication.getIxsaliaPreferenceManager().shopId}.zip", targetZipFile)
            } else false
        }
    }

    private fun sendOpenRequest() {
        showLoading()
        mCompositeDisposable.add(Observable.fromCallable {
            val params = HashMap<String, Any>()
            // The id is the current time in milliseconds and is kept in the field so each poll in
            // pollOpenStatus sends the same value.
            mRequestId = System.currentTimeMillis()
            params["username"] = RootApplication.getIxsaliaPreferenceManager().userPhone
            params["request_id"] = mRequestId
            val client = NetworkClient()
            client.request(client.buildParams(params), ServerUrls.memberUpgradeProcess(), 1)
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // A successful response only means the request was accepted; completion is
                    // then tracked by polling, with the loading dialog kept up.
                    if (it.isResult) {
                        pollOpenStatus()
                    } else {
                        mLoadingDialog?.dismiss()
                        ToastUtils.showText(it.message)
                    }
                }, {
                    it.printStackTrace()
                    TrackLogger.logThrowable(it)
                    mLoadingDialog?.dismiss()
                })
        )
    }

    private fun pollOpenStatus() {
        // Cancels any earlier poll so it doesn't keep running alongside the new one.
        requestTimer.cancel()
        requestTimer.startWithTimeout(5L, TimeUnit.SECONDS, object : DelayedTimer.PollCallback<LqkResponse> {
            override fun complete() {
                requestTimer.cancel()
            }

            // Runs for each poll and queries the finished-check URL with the same username and
            // request id as the open request.
            override fun produce(): LqkResponse {
                val params = HashMap<String, Any>()
                params["username"] = RootApplication.getIxsaliaPreferenceManager().userPhone
                params["request_id"] = mRequestId
                val client = NetworkClient()
                return client.request(client.buildParams(params), ServerUrls.memberQueryProcessFinished(), 1)
            }

            @SuppressLint("SetTextI18n")
            override fun consume(t: LqkResponse) {
                // Only a successful response with a non-blank message whose JSON status is 1
                // starts the sync and stops the timer; any other status or a blank message leaves
                // the timer uncancelled. The message must be JSON with an integer status field,
                // because JSONObject and getInt throw otherwise.
                if (t.isResult) {
                    if (!StringUtils2.isBlank(t.message))
                        if (JSONObject(t.message).getInt("status") == 1) {
                            syncBpartnerTables()
                            requestTimer.cancel()
                        }
                } else {
                    // A failed response that carries a message stops polling and shows that
                    // message; a blank one keeps the timer going.
                    if (!StringUtils2.isBlank(t.message)) {
                        requestTimer.cancel()
                        ToastUtils.showText(t.message)
                    }
                }
            }
        }, 600000, System.currentTimeMillis())
    }

    /**
     * Created with the activity, so onDestroy and pollOpenStatus can cancel it even when no poll
     * has been started.
     */
    val requestTimer = DelayedTimer()
}
