/*
 * Shows and edits the shop's business mode: one of three mutually exclusive mode selectors (hold,
 * table and new open table), plus print options and links to sub-setting pages. onCreate binds the
 * views and attaches the print listeners. setupViews then fetches a TableTimerSettings in a
 * coroutine and seeds the toggles from LQKConfiguration; the mode selectors get their click
 * handlers only after that fetch returns. Each mode handler checks permission, sets the
 * LQKConfiguration flags and the three icons, shows the matching panel, then logs the change and
 * uploads the settings. onDestroy compares the current flags with the snapshot taken in setupViews
 * and sends a broadcast when hold or table mode changed.
 */
package com.ixsalia.pos.hold

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.ixsalia.basic.RootApplication
import com.ixsalia.db.LQKConfiguration
import com.ixsalia.db.bpartnercharge.MemberRankDao
import com.ixsalia.db.shop.PreferenceManager2
import com.ixsalia.db.sync.DbSyncHelper2
import com.ixsalia.dcb.api.server.ServerService
import com.ixsalia.newopentable.setting.BoxSeatTimeCalculationActivity
import com.ixsalia.newopentable.setting.OpenTableSettingPresenter
import com.ixsalia.newopentable.table.TableListActivity
import com.ixsalia.opentable.ConcreteTableList
import com.ixsalia.opentable.TableTimeCalculationActivity
import com.ixsalia.opentable.common.OpenTableException
import com.ixsalia.opentable.common.TableDataManager
import com.ixsalia.opentable.common.TableUtils
import com.ixsalia.opentable.common.UploadSettingTask
import com.ixsalia.ordertool.smartorder.SmartOrderActivity
import com.ixsalia.pos.features.ScanCodeOrderDishesActivity
import com.ixsalia.scanorder.settings.ScanOrderSettingActivity
import com.ixsalia.setting.ActivityLaunchClickListener
import com.ixsalia.setting.productsyle.ProductPageStyleSettingActivity
import com.ixsalia.entity.TableTimerSettings
import com.ixsalia.track.util.TrackViewHelper
import com.ixsalia.ui.ActivityRoot
import com.ixsalia.ui.dialog.ConfirmDialog
import com.ixsalia.ui.dialog.LoadingDialog
import com.ixsalia.ui.layout.CheckBoxLayoutInMainSetting
import com.ixsalia.ui.togglebutton.IconFontToggleButton
import com.ixsalia.util.ToggleClickListener
import com.ixsalia.util.helpers.StringUtils
import com.ixsalia.util.helpers.ToastUtils
import com.ixsalia.util.NetworkUtils
import app.track.event.ZhugeEvent
import app.jaldevia.TrackLogger
import com.ixsalia.diamond.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.util.HashMap
import kotlin.coroutines.CoroutineContext

class HolderOpenTableSettingActivity : ActivityRoot(), CoroutineScope {
    private var holdPrintLayout: CheckBoxLayoutInMainSetting? = null
    private var holdTagPrintLayout: CheckBoxLayoutInMainSetting? = null
    private var tableTimeSettingView: View? = null
    private var newTableTimeSettingView: View? = null
    private var scanCodeToOrderView: View? = null
    private var networkModeView: View? = null
    private var cashRegisterOrderingView: View? = null
    private var openTableView: View? = null
    private var newOpenTableView: View? = null
    private var openTablePrintLayout: CheckBoxLayoutInMainSetting? = null
    private var newOpenTablePrintLayout: CheckBoxLayoutInMainSetting? = null
    private var holdIconToggle: IconFontToggleButton? = null
    private var tableIconToggle: IconFontToggleButton? = null
    private var newOpenIconToggle: IconFontToggleButton? = null
    private var openTableLine: View? = null
    private var holdView: View? = null
    private var newOpenTableLine: View? = null
    private var openTableHoldView: View? = null
    private var openTableTableView: View? = null
    private var openTableNewTableView: View? = null
    private var holdSettingsView: View? = null
    private var holdSettingsByOpenView: View? = null
    private var loadingDialog: LoadingDialog? = null
    private var functionHintView: TextView? = null
    /**
     * Owns every coroutine this screen starts; onDestroy cancels it, which also stops a fetch in
     * setupViews that is still running.
     */
    private val coroutineScope = MainScope()
    /**
     * Overwritten in onCreate before any listener exists, so the default only matters if a handler
     * could run before that.
     */
    private var hasPermission = true // 是否有权限 默认有权限
    /**
     * True only while onCreate runs; the mode handlers skip analytics tracking and the cloud sync
     * while it is set, and showTableMode skips the table refresh.
     */
    private var initializing: Boolean = true
    /**
     * Holds the results of findCachedView, keyed by view id.
     */
    private val viewCache = HashMap<Int, View?>()
    /**
     * Set only when the fetch in setupViews succeeds; it stays null after a failed fetch.
     */
    private var openTableEntity: TableTimerSettings? = null
    private val openTableSettingPresenter: OpenTableSettingPresenter by lazy {
        OpenTableSettingPresenter()
    }

    // 使用 HashMap 作为缓存
    fun findCachedView(id: Int): View? {
        // A null lookup is also stored, but the null check treats it as a miss, so an id that is
        // not in the layout is looked up again on every call.
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            viewCache[id] = view
        }
        return view
    }

    /**
     * Snapshot of LQKConfiguration.isHoldModeEnabled, taken in setupViews and compared in
     * onDestroy; it stays false if setupViews returned early while offline.
     */
    private var holdModeEnabled = false

    /**
     * Snapshot of isTableModeEnabled, taken and used the same way as holdModeEnabled.
     */
    private var tableModeEnabled = false
    /**
     * True only when setupViews found neither table mode nor hold mode enabled.
     */
    private var scanOrderEnabled = false

    /**
     * Delegates to MainScope, so a launch called on the activity itself is cancelled together with
     * coroutineScope.
     */
    override val coroutineContext: CoroutineContext
        get() = coroutineScope.coroutineContext

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewSetCustomTitle(R.layout.activity_hold_open_table_setting)
        setTitleTextView(R.string.business_model)
        val preferenceManager = PreferenceManager2(activity)
        // Read once per creation, and the preference handle is closed right away; a later change
        // to the role does not take effect until the screen is recreated.
        val roleType = preferenceManager.businessModel
        preferenceManager.close()
        // 仅角色 150001 可修改经营模式
        hasPermission = "150001" == roleType
        // Every view used later with !! must exist in this layout, or the first call that touches
        // it throws.
        holdPrintLayout = findViewById(R.id.cblHoldPrint)
        holdTagPrintLayout = findViewById(R.id.cblHoldTagPrint)
        openTablePrintLayout = findViewById(R.id.cbl_opentable_print)
        openTableView = findViewById(R.id.ll_opentable)
        tableTimeSettingView = findViewById(R.id.ll_table_time_setting)
        newOpenTablePrintLayout = findViewById(R.id.cbl_new_opentable_print)
        newOpenTableView = findViewById(R.id.ll_new_opentable)
        newTableTimeSettingView = findViewById(R.id.ll_new_table_time_setting)
        functionHintView = findViewById(R.id.function_hint_order_meal_pattern)
        holdIconToggle = findViewById(R.id.hole_icon)
        tableIconToggle = findViewById(R.id.table_icon)
        newOpenIconToggle = findViewById(R.id.new_open_icon)
        openTableLine = findViewById(R.id.ll_opentable_line)
        holdView = findViewById(R.id.ll_hold)
        newOpenTableLine = findViewById(R.id.ll_new_opentable_line)
        openTableHoldView = findViewById(R.id.opentable_hold)
        openTableTableView = findViewById(R.id.opentable_table)
        openTableNewTableView = findViewById(R.id.opentable_new_table)
        cashRegisterOrderingView = findViewById(R.id.ll_cash_register_ordering_settings)
        holdSettingsView = findViewById(R.id.ll_hold_settings)
        holdSettingsByOpenView = findViewById(R.id.ll_hold_settings_by_open)
        scanCodeToOrderView = findViewById(R.id.ll_scan_code_to_order)
        networkModeView = findViewById(R.id.ll_network_mode)
        // The table mode selector starts hidden, and nothing in this class makes it visible again.
        openTableTableView?.visibility = View.GONE
        // setupViews has to run before setListeners reads nothing from it, but both need the views
        // bound above; initializing is cleared only after both have run.
        setupViews()
        setListeners()
        this.initializing = false
    }

    override fun onDestroy() {
        val closeable = MemberRankDao(activity)
        // Broadcasts only when the hold or table flag differs from the snapshot. Example: table
        // mode was off at load and on at exit, so the broadcast is sent. If the fetch never ran,
        // both snapshots are false, so any enabled mode triggers it.
        if ((holdModeEnabled != LQKConfiguration.getInstance().isHoldModeEnabled) || (tableModeEnabled != LQKConfiguration.getInstance().isTableModeEnabled))
            activity?.sendBroadcast(Intent("pos_activity_order_change"))

        closeable.close()

        super.onDestroy()
        // Cancelled after super.onDestroy, so coroutines already running are cut off at their next
        // suspension point.
        coroutineScope.cancel()
    }

    override fun onStart() {
        super.onStart()
        // 隐藏功能提示
        functionHintView!!.visibility = View.GONE
    }


    /**
     * 同步订单设置
     */
    fun syncOrderSetting() {
        // 联网时同步到云端
        if (NetworkUtils.isNetworkAvailable(activity)) {
            // Uses the application context, so the DAO does not depend on this activity's
            // lifecycle; it is closed right after the last order id is read.
            val dao = MemberRankDao(RootApplication.getApplication())
            val lastOrderId = dao.lastOrderId
            dao.close()
            DbSyncHelper2.logStringUpdate(
                lastOrderId,
                "修改挂单设置",
                7
            )
            // The server address is published only when hold mode and local open table are both
            // on; in every other case it is cleared to an empty string.
            if (LQKConfiguration.getInstance().isHoldModeEnabled && TableUtils.isLocalOpenTableEnabled()) {
                LQKConfiguration.getInstance().serverAddress = NetworkUtils.getServerAddress()
            } else {
                LQKConfiguration.getInstance().serverAddress = ""
            }
            // The upload runs on every sync, whatever changed, and OrderSettingUploadListener
            // receives its outcome.
            val task = UploadSettingTask()
            task.setListener(OrderSettingUploadListener)
            task.execute()
        }
    }

    /**
     * The table icon reflects LQKConfiguration.isHoldModeEnabled, the same pairing that setupViews
     * uses when it seeds the icons.
     */
    private fun onTableModeToggle() {
        if (!hasPermission) {
            ToastUtils.showResource(R.string.backup_insufficient_authority)
            return
        }
        // Captured before any flag changes, so saveOpenTableSetting can tell whether open table
        // was already enabled.
        val isInitOpenTable = LQKConfiguration.getInstance().isOpenTableEnabled
        if (isInitOpenTable && LQKConfiguration.getInstance().isTableModeEnabled && !isLaunchModeSwitchable()) {
            val message = getString(R.string.unable_to_switch_launch_mode)
            showErrorDialog(message)
            return
        }
        // Inverts the stored flag. Example: the flag is false, so isChecked is true; the table
        // icon gets checked, table mode is turned off and the other two icons are cleared.
        val isChecked = !LQKConfiguration.getInstance().isHoldModeEnabled

        tableIconToggle!!.isChecked = isChecked
        LQKConfiguration.getInstance().isHoldModeEnabled = isChecked

        if (isChecked) {
            LQKConfiguration.getInstance().setTableModeEnabled(false)
            // The ordering sync service follows local open table: it is started when that is
            // enabled and stopped when it is not, and each branch acts only if the flag has to
            // change.
            if (TableUtils.isLocalOpenTableEnabled()) {
                if (!LQKConfiguration.getInstance().isOrderingSyncEnabled) {
                    LQKConfiguration.getInstance().isOrderingSyncEnabled = true
                    ServerService.start(activity)
                }
            } else {
                if (LQKConfiguration.getInstance().isOrderingSyncEnabled) {
                    LQKConfiguration.getInstance().isOrderingSyncEnabled = false
                    ServerService.stop(activity)
                }
            }
            this.holdIconToggle!!.isChecked = false
            this.newOpenIconToggle!!.isChecked = false
            showTableMode()
        } else {
            hideAllModeViews()
        }

        // Analytics tracking and the cloud sync run only for user clicks, not while the screen is
        // being set up.
        if (!this.initializing) {
            com.zhuge.analysis.stat.ZhugeSDK.getInstance().track(activity, ZhugeEvent.SWITCH_TABLE_MODE)
            syncOrderSetting()
        }
        saveOpenTableSetting(isInitOpenTable)
    }

    private fun setListeners() {
        // When hold printing is switched on while the hold icon is off, this also checks the hold
        // icon and sets the member flag in the database. Switching it off changes only the print
        // flag.
        holdPrintLayout!!.setOnRootClickListener(object :
            ToggleClickListener(activity, holdPrintLayout!!.checkBox) {
            override fun onAfterToggle(clickView: View, responseView: View) {
                if (responseView is IconFontToggleButton) {
                    LQKConfiguration.getInstance().isHoldPrint = (responseView).isChecked

                    if ((responseView).isChecked) {
                        if (!holdIconToggle!!.isChecked) {
                            holdIconToggle!!.isChecked = true
                            val db = MemberRankDao(this@HolderOpenTableSettingActivity.activity)
                            db.setMemberFlag(true)
                            db.close()
                        }
                    }
                }
            }
        })
        // Turning tag printing on checks the hold icon, but unlike hold printing it writes nothing
        // to the database.
        holdTagPrintLayout!!.setOnRootClickListener(object :
            ToggleClickListener(activity, holdTagPrintLayout!!.checkBox) {
            override fun onAfterToggle(clickView: View, responseView: View) {
                if (responseView is IconFontToggleButton) {
                    LQKConfiguration.getInstance().isHoldTagPrint = (responseView).isChecked

                    if ((responseView).isChecked) {
                        holdIconToggle!!.isChecked = true
                    }
                }
            }
        })
        openTablePrintLayout!!.setOnRootClickListener(object :
            ToggleClickListener(activity, openTablePrintLayout!!.checkBox) {
            override fun onAfterToggle(clickView: View, responseView: View) {
                if (responseView is IconFontToggleButton) {
                    LQKConfiguration.getInstance().isOpenTablePrint = (responseView).isChecked
                }
            }
        })
        // The toggle class below handles this option so that checking it also checks the new open
        // table icon.
        newOpenTablePrintLayout!!.setOnRootClickListener(toggle(this, activity, newOpenTablePrintLayout!!.checkBox))
        networkModeView?.setOnClickListener(ActivityLaunchClickListener(this, OpenTableSettingActivity::class.java))
    }

    private fun setupViews() {
        // When offline it shows a toast and returns, so the mode selectors and sub-page links
        // below get no handlers and no initial state.
        if (checkNetworkAvailable()) {
            return
        }
        showLoading()
        coroutineScope.launch {
            val result = openTableSettingPresenter.fetchBoxSeatTime()
            loadingDialog?.dismiss()
            // On a failed response, the new open table print option keeps its layout default, and
            // the toggles below are still seeded from local configuration.
            val success = result.lqkResponse.isSuccess
            if (success) {
                openTableEntity = result.payload as TableTimerSettings
                newOpenTablePrintLayout!!.setChecked(openTableEntity!!.mode == 1)
            }
            tableModeEnabled = LQKConfiguration.getInstance().isTableModeEnabled
            newOpenIconToggle!!.isChecked = tableModeEnabled
            holdModeEnabled = LQKConfiguration.getInstance().isHoldModeEnabled
            tableIconToggle!!.isChecked = holdModeEnabled
            // The hold icon is set only when table mode is off, and then it is checked only if
            // hold mode is off too. Example: both flags are false, so the hold icon is checked and
            // the hold panel is shown.
            if (!tableModeEnabled) {
                scanOrderEnabled = !tableModeEnabled && !holdModeEnabled
                holdIconToggle!!.isChecked =
                    scanOrderEnabled
            }

            holdPrintLayout!!.setChecked(LQKConfiguration.getInstance().isHoldPrint)
            holdTagPrintLayout!!.setChecked(LQKConfiguration.getInstance().isHoldTagPrint)
            openTableView!!.setOnClickListener(ActivityLaunchClickListener(activity, ConcreteTableList::class.java))
            tableTimeSettingView!!.setOnClickListener(ActivityLaunchClickListener(activity, TableTimeCalculationActivity::class.java))
            openTablePrintLayout!!.setChecked(LQKConfiguration.getInstance().isOpenTablePrint)
            newOpenTableView!!.setOnClickListener(ActivityLaunchClickListener(activity, TableListActivity::class.java))
            newTableTimeSettingView!!.setOnClickListener(ActivityLaunchClickListener(activity, BoxSeatTimeCalculationActivity::class.java))
            // Only one panel is shown, picked in this order: the hold icon, then the table icon,
            // then the new open table icon.
            if (holdIconToggle!!.isChecked) {
                showHoldMode()
            } else if (tableIconToggle!!.isChecked) {
                showTableMode()
            } else if (newOpenIconToggle!!.isChecked) {
                showNewOpenTableMode()
            } else {
                hideAllModeViews()
            }
            openTableHoldView!!.setOnClickListener(View.OnClickListener { view ->
                TrackViewHelper.trackViewOnClick(view)
                // A click on the selector that is already active is ignored, so from here each
                // toggle method is reached only to switch its mode on.
                if (holdIconToggle!!.isChecked) return@OnClickListener
                onHoldModeToggle()
            })
            openTableTableView!!.setOnClickListener(View.OnClickListener { view ->
                TrackViewHelper.trackViewOnClick(view)
                if (tableIconToggle!!.isChecked) return@OnClickListener
                onTableModeToggle()
            })
            openTableNewTableView!!.setOnClickListener(View.OnClickListener { view ->
                TrackViewHelper.trackViewOnClick(view)
                if (newOpenIconToggle!!.isChecked) return@OnClickListener
                onNewOpenTableToggle()
            })
            cashRegisterOrderingView?.setOnClickListener(View.OnClickListener { view ->
                TrackViewHelper.trackViewOnClick(view)
                startActivity(Intent(activity, ProductPageStyleSettingActivity::class.java))
            })
            holdSettingsView?.setOnClickListener(View.OnClickListener { view ->
                TrackViewHelper.trackViewOnClick(view)
                startActivity(Intent(activity, HoldSettingsActivity::class.java))
            })
            holdSettingsByOpenView?.setOnClickListener(View.OnClickListener { view ->
                TrackViewHelper.trackViewOnClick(view)
                startActivity(Intent(activity, HoldSettingsActivity::class.java))
            })
            scanCodeToOrderView?.setOnClickListener(View.OnClickListener { view ->
                TrackViewHelper.trackViewOnClick(view)
                startActivity(Intent(activity, ScanCodeOrderDishesActivity::class.java))
            })
            // A missing view gives null and the listener is skipped; a view with this id that is
            // not a LinearLayout makes the cast throw.
            val scanCodeToOrderViewHolderOpenTable =
                findCachedView(R.id.ll_opentable_scan_code_to_order) as LinearLayout?
            scanCodeToOrderViewHolderOpenTable?.setOnClickListener { view: View? ->
                TrackViewHelper.trackViewOnClick(
                    view
                )
                // The table mode and new open table panels both route their scan-order entry
                // through the same mode check.
                onTableModeClick()
            }
            val employeeOrderTreasureViewHolderOpenTable =
                findCachedView(R.id.ll_employee_order_treasure) as LinearLayout?
            employeeOrderTreasureViewHolderOpenTable?.setOnClickListener { view: View? ->
                TrackViewHelper.trackViewOnClick(
                    view
                )
                startActivity(Intent(activity, SmartOrderActivity::class.java))
            }
            val newSmartOrderNameViewHolderOpenTable =
                findCachedView(R.id.ll_new_smart_order_name) as LinearLayout?
            newSmartOrderNameViewHolderOpenTable?.setOnClickListener { view: View? ->
                TrackViewHelper.trackViewOnClick(
                    view
                )
                startActivity(
                    Intent(
                        activity,
                        SmartOrderActivity::class.java
                    )
                )
            }
            val scanCodeToOrderViewHolderNewOpenTable =
                findCachedView(R.id.ll_new_opentable_scan_code_to_order) as LinearLayout?
            scanCodeToOrderViewHolderNewOpenTable?.setOnClickListener { view: View? ->
                TrackViewHelper.trackViewOnClick(
                    view
                )
                onTableModeClick()
            }
            // Dismissed again after all the wiring is done, even though the dialog was already
            // dismissed when the fetch returned.
            dismissLoading()
        }
    }

    private fun onTableModeClick() {
        // 非网络开台模式且未开启新开台时，提示切换模式
        if (!TableUtils.isNetworkOpenTableEnabled() && !LQKConfiguration.getInstance().isTableModeEnabled) {
            // Confirming opens OpenTableSettingActivity so the user can switch modes; cancelling
            // or closing does nothing.
            val confirmDialog = ConfirmDialog(activity, object : ConfirmDialog.ConfirmListener {
                override fun onConfirm() {
                    startActivity(Intent(activity, OpenTableSettingActivity::class.java))
                }

                override fun onCancel() {}

                override fun onClose() {}
            })
            confirmDialog.setCancelText(getString(R.string.not_used))
            confirmDialog.setConfirmText(getString(R.string.switch_mode))
            confirmDialog.setMessage(getString(R.string.only_use_scanorder_with_network))
            confirmDialog.show()
            return
        }
        // Reached when network open table is enabled or table mode is on.
        startActivity(Intent(activity, ScanOrderSettingActivity::class.java))
    }

    private fun saveOpenTableSetting(initOpenTable: Boolean) {
        // Compared with the value from before the change: false then true creates the log entry,
        // true now logs an update, and when open table is now off nothing is logged.
        val nowOpenTable = LQKConfiguration.getInstance().isOpenTableEnabled
        if (!initOpenTable && nowOpenTable) {
            val tenantID =
                RootApplication.getIxsaliaPreferenceManager().shopId + "198"
            DbSyncHelper2.logStringEntry(StringUtils.toLong(tenantID), "创建开台设置", 7)
        } else if (nowOpenTable) {
            val tenantID =
                RootApplication.getIxsaliaPreferenceManager().shopId + "198"
            DbSyncHelper2.logStringUpdate(StringUtils.toLong(tenantID), "修改开台设置", 7)
        }
    }

    private fun copyTableData(initOpenTable: Boolean) {
        //复制台位信息
        Observable.fromCallable(SwitchScanOrderRequest)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ s: String? ->
                TrackLogger.trackInfoLog("requestSwitchNewScanOrder", s ?: "")
                // Success needs a non-blank body whose "result" field is true; a blank body, a
                // false result or an error each show the failure dialog without saving the
                // setting.
                if (!StringUtils.isBlank(s)) {
                    val jsonObject = JSONObject(s)
                    if (jsonObject.getBoolean("result")) {
                        saveOpenTableSetting(initOpenTable)
                        showErrorDialog(getString(R.string.copy_table_data_success))
                    } else {
                        showErrorDialog(getString(R.string.copy_table_data_fail))
                    }
                } else {
                    showErrorDialog(getString(R.string.copy_table_data_fail))
                }
            }) { throwable: Throwable ->
                showErrorDialog(getString(R.string.copy_table_data_fail))
            }
    }


    private fun onNewOpenTableToggle() {
        if (!hasPermission) {
            ToastUtils.showResource(R.string.backup_insufficient_authority)
            return
        }
        // Captured before table mode changes, for the save or copy step at the end.
        val isInitOpenTable = LQKConfiguration.getInstance().isOpenTableEnabled
        var notSwitchable = false
        if (LQKConfiguration.getInstance().isTableModeEnabled && !isLaunchModeSwitchable()) {
            notSwitchable = true
            ToastUtils.show(getString(R.string.not_switchable))
        }
        // Offline, the method returns before changing any flag, but after the not-switchable toast
        // may already have been shown.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            ToastUtils.show(getString(R.string.connect_network))
            return
        }
        // Clicks on an already checked option are ignored upstream, so this normally turns the
        // mode on. notSwitchable forces it on even when table mode is already enabled.
        val isChecked = notSwitchable || !LQKConfiguration.getInstance().isTableModeEnabled
        this.newOpenIconToggle!!.isChecked = isChecked
        LQKConfiguration.getInstance().setTableModeEnabled(isChecked)
        if (isChecked) {
            // Turning new open table on also enables hold orders and clears the hold flag and the
            // other two icons, keeping the three selectors exclusive.
            LQKConfiguration.getInstance().setHoldOrderEnabled(true)
            LQKConfiguration.getInstance().isHoldModeEnabled = false
            this.holdIconToggle!!.isChecked = false
            this.tableIconToggle!!.isChecked = false
            showNewOpenTableMode()
        } else {
            hideAllModeViews()
        }
        if (!this.initializing) {
            com.zhuge.analysis.stat.ZhugeSDK.getInstance().track(activity, ZhugeEvent.SWITCH_NEW_TABLE_MODE)
            syncOrderSetting()
        }
        // Uploaded on every pass that gets past the network check, with
        // TableSettingUploadListener, separately from the upload that syncOrderSetting starts.
        val task = UploadSettingTask()
        task.setListener(TableSettingUploadListener)
        task.execute()
        // Table data is copied only for a normal switch, and that copy saves the setting only on
        // success. When notSwitchable is set, the setting is saved directly.
        if (!notSwitchable) {
            copyTableData(isInitOpenTable)
        } else {
            saveOpenTableSetting(isInitOpenTable)
        }
    }

    private fun onHoldModeToggle() {
        // Computed from the icon before the permission and switchability checks, so a rejected
        // click leaves the icon unchanged.
        val isChecked =
            !holdIconToggle!!.isChecked
        if (!hasPermission) {
            ToastUtils.showResource(R.string.backup_insufficient_authority)
            return
        }
        val isInitOpenTable = LQKConfiguration.getInstance().isOpenTableEnabled
        if (isInitOpenTable && LQKConfiguration.getInstance()
                .isTableModeEnabled && !isLaunchModeSwitchable()
        ) {
            val message = getString(R.string.unable_to_switch_launch_mode)
            showErrorDialog(message)
            return
        }

        holdIconToggle!!.isChecked = isChecked

        if (isChecked) {
            // Enabling hold mode turns on hold orders and turns off the flag behind the table icon
            // and table mode, then clears those two icons.
            LQKConfiguration.getInstance().setHoldOrderEnabled(true)
            LQKConfiguration.getInstance().isHoldModeEnabled = false
            LQKConfiguration.getInstance().setTableModeEnabled(false)
            this.tableIconToggle!!.isChecked = false
            this.newOpenIconToggle!!.isChecked = false
            showHoldMode()
        } else {
            hideAllModeViews()
        }

        if (!this.initializing) {
            // The tracked event depends on the direction: switching on records the hold event, and
            // switching off records the table event.
            com.zhuge.analysis.stat.ZhugeSDK.getInstance().track(
                activity, if (isChecked) ZhugeEvent.SWITCH_HOLD_MODE else ZhugeEvent.SWITCH_TABLE_MODE
            )
            syncOrderSetting()
        }
        saveOpenTableSetting(isInitOpenTable)
    }

    /**
     * Each show method makes exactly one of the three panels visible and activates the matching
     * selector; hideAllModeViews hides all three and deactivates every selector.
     */
    fun showTableMode() {
        this.holdView!!.visibility = View.GONE
        this.openTableLine!!.visibility = View.VISIBLE
        this.newOpenTableLine!!.visibility = View.GONE
        // After setup, an empty cached table list triggers a refresh.
        if (!initializing && TableDataManager.getTables().size == 0)
            refreshTableList()

        this.openTableHoldView!!.isActivated = false
        this.openTableTableView!!.isActivated = true
        this.openTableNewTableView!!.isActivated = false
    }

    fun showHoldMode() {
        this.holdView!!.visibility = View.VISIBLE
        this.openTableLine!!.visibility = View.GONE
        this.newOpenTableLine!!.visibility = View.GONE
        this.openTableHoldView!!.isActivated = true
        this.openTableTableView!!.isActivated = false
        this.openTableNewTableView!!.isActivated = false
    }

    fun showNewOpenTableMode() {
        this.holdView!!.visibility = View.GONE
        this.openTableLine!!.visibility = View.GONE
        this.newOpenTableLine!!.visibility = View.VISIBLE
        this.openTableHoldView!!.isActivated = false
        this.openTableTableView!!.isActivated = false
        this.openTableNewTableView!!.isActivated = true
    }

    fun hideAllModeViews() {
        this.holdView!!.visibility = View.GONE
        this.openTableLine!!.visibility = View.GONE
        this.newOpenTableLine!!.visibility = View.GONE
        this.openTableHoldView!!.isActivated = false
        this.openTableTableView!!.isActivated = false
        this.openTableNewTableView!!.isActivated = false
    }

    fun refreshTableList() {
        try {
            // Returns without showing the loading dialog when offline or when network open table
            // is off.
            if (!NetworkUtils.isNetworkAvailable(activity) || !TableUtils.isNetworkOpenTableEnabled()) return
            showLoading()
            // The callback ignores the refresh status and only dismisses the loading dialog.
            TableDataManager.refreshTables(true) { status: Boolean ->
                this.dismissLoading()
            }
        } catch (e: OpenTableException) {
            this.dismissLoading()
            e.printStackTrace()
        }
    }

    private fun isLaunchModeSwitchable(): Boolean {
        return true
    }

    private fun showErrorDialog(message: String) {
        // The copy request can answer after the page is gone; a dialog can't show on it then.
        if (isDestroyed) return
        // The dialog has no actions; all three callbacks are empty and the left button only closes
        // it.
        val confirmDialog = ConfirmDialog(activity, 3, object : ConfirmDialog.ConfirmListener {
            override fun onConfirm() {}

            override fun onCancel() {}

            override fun onClose() {}
        })
        confirmDialog.setTitle(getString(com.ixsalia.db.R.string.lqj_exit_all))
        confirmDialog.setMessage(message)
        confirmDialog.leftButton.text = getString(com.ixsalia.db.R.string.lqj_ok)
        confirmDialog.show()
    }

    /**
     * 网络不可用时提示，并返回 true
     */
    private fun checkNetworkAvailable(): Boolean {
        val result = !NetworkUtils.isNetworkAvailable(activity)
        if (result) {
            ToastUtils.showResource(com.ixsalia.db.R.string.please_check_network)
        }
        return result
    }

    /**
     * A nested class reaches the private newOpenIconToggle through the activity passed in.
     * Checking the option checks that icon, while unchecking it leaves the icon as it is.
     */
    class toggle(
        private val mActivity: HolderOpenTableSettingActivity,
        context: ActivityRoot,
        toggleButton: IconFontToggleButton
    ) : ToggleClickListener(context, toggleButton) {
        override fun onAfterToggle(clickView: View, responseView: View) {
            if (responseView is IconFontToggleButton && responseView.isChecked) {
                mActivity.newOpenIconToggle!!.isChecked = true
            }
        }
    }

    fun dismissLoading() {
        // Safe to call before showLoading has ever run; it does nothing then.
        if (loadingDialog == null) return
        loadingDialog!!.dismiss()
    }

    fun showLoading() {
        // Created lazily once and reused, and it cannot be cancelled, so only code calling
        // dismissLoading can hide it.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(activity)
            loadingDialog!!.setCancelable(false)
        }
        loadingDialog!!.show()
    }
}
