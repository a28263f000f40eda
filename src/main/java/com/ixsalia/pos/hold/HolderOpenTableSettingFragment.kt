/*
 * Lets the user pick one of three mutually exclusive ordering modes (hold, table and new open
 * table) and set the print and timing options that go with each. onCreateView binds the views and
 * calls loadSettings, which fetches the box-seat timing settings through the presenter and reads
 * the saved flags from LQKConfiguration and MemberRankDao. It then checks the toggles, attaches
 * the click handlers and shows the active mode. Each toggle method writes the new flags, starts or
 * stops ServerService where needed, switches the visible sections and, outside the first load,
 * tracks the change and uploads the settings. onDestroy broadcasts an order-change intent if any
 * mode flag differs from the snapshot taken at load time.
 */
package com.ixsalia.pos.hold

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.ixsalia.basic.RootApplication
import com.ixsalia.db.LQKConfiguration
import com.ixsalia.db.bpartnercharge.MemberRankDao
import com.ixsalia.db.shop.PreferenceManager2
import com.ixsalia.db.sync.DbSyncHelper2
import com.ixsalia.dcb.api.server.ServerService
import com.ixsalia.diamond.R
import com.ixsalia.newopentable.setting.BoxSeatTimeCalculationActivity
import com.ixsalia.newopentable.setting.BoxSeatTimeRepositoryImpl
import com.ixsalia.newopentable.setting.OpenTableSettingPresenter
import com.ixsalia.newopentable.table.TableListActivity
import com.ixsalia.opentable.ConcreteTableList
import com.ixsalia.opentable.TableTimeCalculationActivity
import com.ixsalia.opentable.common.OpenTableException
import com.ixsalia.opentable.common.StatusCallback
import com.ixsalia.opentable.common.TableDataManager
import com.ixsalia.opentable.common.TableUtils
import com.ixsalia.opentable.common.UploadSettingTask
import com.ixsalia.entity.TableTimerSettings
import com.ixsalia.setting.ActivityLaunchClickListener
import com.ixsalia.track.util.TrackViewHelper
import com.ixsalia.ui.FragmentRoot
import com.ixsalia.ui.ViewUtils
import com.ixsalia.ui.dialog.ConfirmDialog
import com.ixsalia.ui.dialog.LoadingDialog
import com.ixsalia.ui.layout.CheckBoxLayoutInMainSetting
import com.ixsalia.ui.togglebutton.IconFontToggleButton
import com.ixsalia.util.NetworkUtils
import com.ixsalia.util.ToggleClickListener
import com.ixsalia.util.helpers.StringUtils
import com.ixsalia.util.helpers.ToastUtils

import app.track.event.ZhugeEvent
import app.jaldevia.TrackLogger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import org.json.JSONObject

import kotlin.coroutines.CoroutineContext

/**
 * Acts as its own CoroutineScope by delegating to a MainScope, so launch runs on the main thread
 * and the cancel() in onDestroy stops a pending load.
 */
class HolderOpenTableSettingFragment : FragmentRoot(), CoroutineScope {

    /** 普通开台打印 */
    private var holdPrintLayout: CheckBoxLayoutInMainSetting? = null
    /** 标签打印 */
    private var holdTagPrintLayout: CheckBoxLayoutInMainSetting? = null

    /** 桌位开台 布局 */
    private var openTableView: View? = null

    /** 新开台 布局 */
    private var newOpenTableView: View? = null

    /** 桌位打印 布局 */
    private var openTablePrintLayout: CheckBoxLayoutInMainSetting? = null
    /** 新开台打印布局 */
    private var newOpenTablePrintLayout: CheckBoxLayoutInMainSetting? = null
    /**普通开台开关 */
    private var holeIconToggle: IconFontToggleButton? = null
    /** 桌位开台开关 */
    private var tableIconToggle: IconFontToggleButton? = null
    /** 新开台开关 */
    private var newOpenIconToggle: IconFontToggleButton? = null

    /**
     * Row shown only while table mode is active.
     */
    private var openTableLine: View? = null

    /**
     * Section shown only while hold mode is active.
     */
    private var holdView: View? = null

    /**
     * Row shown only while new open table mode is active.
     */
    private var newOpenTableLine: View? = null


    /** 普通开台图标 */
    private var holdModeView: View? = null
    /** 桌位开台图标 */
    private var tableModeView: View? = null
    /** 新开台图标 */
    private var newTableModeView: View? = null

    /**
     * Created on first use by showLoadingDialog and reused for every later load or sync.
     */
    private var loadingDialog: LoadingDialog? = null
    /**
     * These three snapshots are taken in loadSettings and compared with the live values in
     * onDestroy to decide whether to broadcast a change.
     */
    private var savedCreateOpenTable: Boolean = false
    private var savedNewOpenTable: Boolean = false
    private var savedTableTime: Boolean = false
    /**
     * The host activity, cast in onCreateView; the show and hide methods toggle its title setting
     * through it.
     */
    private var settingActivity: HoldSettingActivity? = null
    //桌位开台的计时开台设置布局
    private var tableTimeSettingView: View? = null
    //新开台计费设置布局
    private var newTableTimeSettingView: View? = null
    //功能提示
    private var functionHintView: TextView? = null
    /**开台设置信息 */
    private var openTableSetting: TableTimerSettings? = null
    /**
     * MainScope pairs a SupervisorJob with Dispatchers.Main, so the coroutines started here run on
     * the UI thread.
     */
    private val scope: CoroutineScope = MainScope()
    /**
     * Set from the stored user role in onCreateView; when false, every mode toggle shows a toast
     * and returns without changes.
     */
    private var hasAuthority: Boolean = true
    /**
     * True while onCreateView runs and while loadSettings shows the loaded mode. The toggle
     * methods and showTableMode check it to skip
     * analytics, the settings upload and the table sync.
     */
    private var firstLoad = true
    /**
     * Built lazily, on the first fetch in loadSettings.
     */
    private val openTableSettingPresenter: OpenTableSettingPresenter by lazy {
        OpenTableSettingPresenter(BoxSeatTimeRepositoryImpl())
    }


    /** 检查网络 */
    private fun isNetworkUnavailable(): Boolean {
        // Shows the network toast as a side effect, so callers can simply return when this is
        // true.
        return if (!NetworkUtils.isNetworkAvailable(activity)) {
            ToastUtils.showResource(com.ixsalia.db.R.string.please_check_network)
            true
        } else {
            false
        }
    }

    /** 加载设置 */
    private fun loadSettings() {
        // When offline nothing is loaded, and none of the mode click listeners inside the
        // coroutine get attached.
        if (isNetworkUnavailable()) return
        showLoadingDialog()
        // Dispatchers.Main posts this body, so it runs after onCreateView has returned and already
        // set firstLoad to false.
        launch {
           val  boxSeatTime = openTableSettingPresenter.fetchBoxSeatTime()
            loadingDialog?.dismiss()
            // On a failed fetch, openTableSetting keeps its earlier value and the new open table
            // print box is left unchanged.
            if (boxSeatTime.lqkResponse.isSuccess) {
                openTableSetting = boxSeatTime.payload as TableTimerSettings?
                newOpenTablePrintLayout!!.setChecked(openTableSetting!!.status == 1)
            }
            // 新开台开关
            savedNewOpenTable = LQKConfiguration.getInstance().isNewOpenTable()
            newOpenIconToggle!!.setChecked(savedNewOpenTable)
            // The hold flag is read only when new open table is off; otherwise the hold toggle
            // stays unchecked and savedTableTime keeps its earlier value.
            if (!savedNewOpenTable) {
                val rankDao = MemberRankDao(activity)
                savedTableTime = rankDao.isHoldEnabled(false)

                holeIconToggle!!.setChecked(savedTableTime)
                rankDao.close()
            }
            // 桌位开台开关
            savedCreateOpenTable = LQKConfiguration.getInstance().isTableMode()
            tableIconToggle!!.setChecked(savedCreateOpenTable)
            holdPrintLayout!!.setChecked(LQKConfiguration.getInstance().isHoldPrint())
            holdTagPrintLayout!!.setChecked(LQKConfiguration.getInstance().isHoldTagPrint())
            // 桌位开台
            openTableView!!.setOnClickListener(
                ActivityLaunchClickListener(
                    activity,
                    ConcreteTableList::class.java
                )
            )
            tableTimeSettingView!!.setOnClickListener(
                ActivityLaunchClickListener(
                    activity,
                    TableTimeCalculationActivity::class.java
                )
            )
            openTablePrintLayout!!.setChecked(LQKConfiguration.getInstance().isOpenTablePrint())
            newOpenTableView!!.setOnClickListener(
                ActivityLaunchClickListener(
                    activity,
                    TableListActivity::class.java
                )
            )

            newTableTimeSettingView!!.setOnClickListener(
                ActivityLaunchClickListener(
                    activity,
                    BoxSeatTimeCalculationActivity::class.java
                )
            )
            // 显示当前开台模式
            firstLoad = true
            // The first checked toggle wins, so hold takes priority over table, and table over new
            // open table, if more than one stored flag is set.
            when {
                holeIconToggle!!.isChecked -> showOpenTableMode()
                tableIconToggle!!.isChecked -> showTableMode()
                newOpenIconToggle!!.isChecked -> showNewOpenTableMode()
                else -> hideModeViews()
            }
            firstLoad = false
            // 普通开台监听
            holdModeView!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    TrackViewHelper.trackViewOnClick(v)
                    toggleHoldMode()
                }
            })

            // 新开台开关监听
            newTableModeView!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    TrackViewHelper.trackViewOnClick(v)
                    toggleNewOpenTable()
                }
            })
            // 桌位开台开关监听
            tableModeView!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    TrackViewHelper.trackViewOnClick(v)
                    toggleTableMode()
                }
            })
            dismissLoadingDialog()
        }
    }

    /**
     * Used when no mode is on: all mode sections are hidden and no mode icon is activated.
     */
    fun hideModeViews() {
        settingActivity!!.hideTitleSetting()
        openTableLine!!.visibility = View.GONE
        newOpenTableLine!!.visibility = View.GONE
        holdView!!.visibility = View.GONE
        holdModeView!!.isActivated = false
        tableModeView!!.isActivated = false
        newTableModeView!!.isActivated = false
    }

    fun dismissLoadingDialog() {
        loadingDialog?.dismiss()
    }

    /**
     * Syncs only when the network is up and network open table is enabled; the dialog closes in
     * the callback whatever its outcome is.
     */
    fun syncTableData() {
        try {
            if (NetworkUtils.isNetworkAvailable(activity) && TableUtils.isNetworkOpenTableEnabled()) {
                showLoadingDialog()
                TableDataManager.refreshTables(true, object : StatusCallback {
                    override fun onStatus(isSuccess: Boolean) {
                        dismissLoadingDialog()
                    }
                })
            }
        } catch (e: OpenTableException) {
            // An OpenTableException from the refresh closes the dialog, because no callback would
            // follow.
            dismissLoadingDialog()
            e.printStackTrace()
        }
    }

    /**
     * Nothing is uploaded or logged when offline, and no toast is shown here.
     */
    fun uploadSettingChange() {
        if (NetworkUtils.isNetworkAvailable(activity)) {
            val memberRankDao = MemberRankDao(RootApplication.getInstance())
            // The DAO is closed right after the id is read, before the sync log and the upload use
            // that id.
            val id = memberRankDao.getHoldSettingId()
            memberRankDao.close()

            DbSyncHelper2.logStringUpdate(id, "修改挂单设置", 7)
            // The device IP is published as the server address only for table mode with local open
            // table; in every other mode it is cleared to an empty string.
            if (LQKConfiguration.getInstance().isTableMode() && TableUtils.isLocalOpenTableEnabled()) {
                LQKConfiguration.getInstance().setServerIp(NetworkUtils.getIpAddress())
            } else {
                LQKConfiguration.getInstance().setServerIp("")
            }
            UploadSettingTask().apply {
                setListener(OrderSettingUploadListener)
            }.execute()
        }
    }

    /**
     * Shows the hold section and activates only the hold icon; the title setting is hidden, as in
     * every mode but table mode.
     */
    fun showOpenTableMode() {
        settingActivity!!.hideTitleSetting()
        openTableLine!!.visibility = View.GONE
        newOpenTableLine!!.visibility = View.GONE
        holdView!!.visibility = View.VISIBLE
        holdModeView!!.isActivated = true
        tableModeView!!.isActivated = false
        newTableModeView!!.isActivated = false
    }

    /**
     * Shows the new open table row and activates only its icon.
     */
    fun showNewOpenTableMode() {
        settingActivity!!.hideTitleSetting()
        openTableLine!!.visibility = View.GONE
        newOpenTableLine!!.visibility = View.VISIBLE
        holdView!!.visibility = View.GONE
        holdModeView!!.isActivated = false
        tableModeView!!.isActivated = false
        newTableModeView!!.isActivated = true
    }

    /**
     * Only this mode shows the title setting on the host activity.
     */
    fun showTableMode() {
        settingActivity!!.showTitleSetting()
        openTableLine!!.visibility = View.VISIBLE
        newOpenTableLine!!.visibility = View.GONE
        holdView!!.visibility = View.GONE

        // A table refresh runs only after the first load, and only when no tables are cached yet.
        if (!firstLoad && TableDataManager.getTables().size == 0) {
            syncTableData()
        }
        holdModeView!!.isActivated = false
        tableModeView!!.isActivated = true
        newTableModeView!!.isActivated = false
    }

    /**
     * The dialog cannot be cancelled, so it stays up until the code dismisses it.
     */
    fun showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(activity)
            loadingDialog!!.setCancelable(false)
        }
        loadingDialog!!.show()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // The inflated root view is kept in context and returned at the end; it is inflated
        // without a parent.
        val context = LayoutInflater.from(activity)
            .inflate(R.layout.activity_hold_setting, null)

        val preferenceManager = PreferenceManager2(activity)
        val ableHold = preferenceManager.getUserRole()
        preferenceManager.close()

        settingActivity = activity as HoldSettingActivity?
        hasAuthority = "150001" == ableHold
        holdPrintLayout = ViewUtils.findView(context, R.id.cblHoldPrint)
        holdTagPrintLayout = ViewUtils.findView(context, R.id.cblHoldTagPrint)
        openTablePrintLayout = ViewUtils.findView(context, R.id.cbl_opentable_print)
        openTableView = ViewUtils.findView(context, R.id.ll_opentable)
        tableTimeSettingView = ViewUtils.findView(context, R.id.ll_table_time_setting)
        newOpenTablePrintLayout = ViewUtils.findView(context, R.id.cbl_new_opentable_print)
        newOpenTableView = ViewUtils.findView(context, R.id.ll_new_opentable)
        newTableTimeSettingView = ViewUtils.findView(context, R.id.ll_new_table_time_setting)
        functionHintView = ViewUtils.findView(context, R.id.function_hint_order_meal_pattern)
        holeIconToggle = ViewUtils.findView(context, R.id.hole_icon)
        tableIconToggle = ViewUtils.findView(context, R.id.table_icon)
        newOpenIconToggle = ViewUtils.findView(context, R.id.new_open_icon)
        openTableLine = ViewUtils.findView(context, R.id.ll_opentable_line)
        holdView = ViewUtils.findView(context, R.id.ll_hold)
        newOpenTableLine = ViewUtils.findView(context, R.id.ll_new_opentable_line)
        holdModeView = ViewUtils.findView(context, R.id.opentable_hold)
        tableModeView = ViewUtils.findView(context, R.id.opentable_table)
        newTableModeView = ViewUtils.findView(context, R.id.opentable_new_table)

        loadSettings()

        bindCheckBoxListeners()

        // Set here in case the load coroutine has not yet run; loadSettings clears the flag itself
        // once it has shown the mode.
        firstLoad = false

        return context
    }

    /**
     * Each print option persists its checked state to LQKConfiguration right after the toggle.
     */
    private fun bindCheckBoxListeners() {
        holdPrintLayout!!.setOnRootClickListener(object :
            ToggleClickListener(activity, holdPrintLayout!!.getCheckBox()) {
            override fun onAfterToggle(clickView: View, responseView: View) {
                if (responseView is IconFontToggleButton) {
                    (LQKConfiguration.getInstance()).setHoldPrint(responseView.isChecked)
                    // Turning on hold printing also checks the hold toggle and saves hold as
                    // enabled. It does not show the hold section or upload the settings.
                    if (responseView.isChecked && !holeIconToggle!!.isChecked) {
                        holeIconToggle!!.isChecked = true
                        val rankDao = MemberRankDao(activity)
                        rankDao.setHoldEnabled(true)
                        rankDao.close()
                    }
                }
            }
        })
        // 标签打印开关监听
        holdTagPrintLayout!!.setOnRootClickListener(object :
            ToggleClickListener(activity, holdTagPrintLayout!!.getCheckBox()) {
            override fun onAfterToggle(clickView: View, responseView: View) {
                if (responseView is IconFontToggleButton) {
                    LQKConfiguration.getInstance().setHoldTagPrint(responseView.isChecked)
                    // Same rule for tag printing: enabling it also turns on hold in the DAO.
                    if (responseView.isChecked && !holeIconToggle!!.isChecked) {
                        holeIconToggle!!.isChecked = true
                        val rankDao = MemberRankDao(activity)
                        rankDao.setHoldEnabled(true)
                        rankDao.close()
                    }
                }
            }
        })
        // 桌位打印开关监听
        openTablePrintLayout!!.setOnRootClickListener(object :
            ToggleClickListener(activity, openTablePrintLayout!!.getCheckBox()) {
            override fun onAfterToggle(clickView: View, responseView: View) {
                if (responseView is IconFontToggleButton) {
                    LQKConfiguration.getInstance().setOpenTablePrint(responseView.isChecked)
                }
            }
        })
        // 新开台打印开关监听
        newOpenTablePrintLayout!!.setOnRootClickListener(
            OpenTableToggleListener(
                this,
                activity,
                newOpenTablePrintLayout!!.getCheckBox()
            )
        )
    }

    /**
     * 普通开台开关
     */
    private fun toggleHoldMode() {
        // The target state is the opposite of the toggle's current state; it is read before the
        // authority check.
        val enable = !holeIconToggle!!.isChecked
        if (!hasAuthority) {
            ToastUtils.showResource(R.string.backup_insufficient_authority)
            return
        }
        var cannotToggleNowShop = false
        // While open table and new open table are both on, the preference manager can block any
        // mode switch; the user then gets a dialog and nothing changes.
        if ((LQKConfiguration.getInstance()).isOpenTableEnabled() && (LQKConfiguration.getInstance()).isNewOpenTable()) {
            val db = RootApplication.getIxsaliaPreferenceManager()
            if (!db.canSwitchOpenTableMode()) {
                cannotToggleNowShop = true
            }
        }
        if (cannotToggleNowShop) {
            showErrorDialog(getString(R.string.unable_to_switch_launch_mode))
            return
        }
        // Records whether open table was enabled before this switch, so recordSettingChange can
        // tell a new setting from an edited one.
        var isHoldMode = (LQKConfiguration.getInstance()).isOpenTableEnabled()
        // Turning hold off stops the local server if it is running.
        if (!enable && (LQKConfiguration.getInstance()).isServerStarted()) {
            (LQKConfiguration.getInstance()).setServerStarted(false)
            ServerService.stop(activity)
        }
        TableUtils.setHoldMode(enable)
        holeIconToggle!!.setChecked(enable)
        // Enabling hold clears table mode and the WeChat account flag and unchecks the other two
        // toggles, which keeps the modes exclusive.
        if (enable) {
            (LQKConfiguration.getInstance()).setHoldOrderEnabled(true)
            (LQKConfiguration.getInstance()).setTableMode(false)
            (LQKConfiguration.getInstance()).setWechatAccountEnabled(false)
            tableIconToggle!!.setChecked(false)
            newOpenIconToggle!!.setChecked(false)
            showOpenTableMode()
        } else {
            hideModeViews()
        }
        if (!firstLoad) {
            com.zhuge.analysis.stat.ZhugeSDK.getInstance().track(
                activity,
                if (enable) ZhugeEvent.SWITCH_HOLD_MODE else ZhugeEvent.SWITCH_TABLE_MODE
            )
            uploadSettingChange()
        }
        // This runs even during the first load, unlike the tracking and the upload above.
        recordSettingChange(isHoldMode)
    }

    /**
     * 新开台开关
     */
    private fun toggleNewOpenTable() {
        if (!hasAuthority) {
            ToastUtils.showResource(R.string.backup_insufficient_authority)
            return
        }
        // isHoldMode here means new open table is on and cannot be switched off right now.
        var isHoldMode = false
        if ((LQKConfiguration.getInstance()).isNewOpenTable()) {
            val db = RootApplication.getIxsaliaPreferenceManager()
            isHoldMode = !db.canSwitchOpenTableMode()
            if (isHoldMode) {
                ToastUtils.showText(getString(R.string.not_switchable))
            }
        }
        // The lock toast above may show before this offline toast; in that case the method returns
        // and nothing changes.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            ToastUtils.showText(getString(R.string.connect_network))
            return
        }
        // Example: mode off gives enable true; mode on and switchable gives false; mode on but
        // locked gives true, so the mode stays on.
        var enable = isHoldMode || !(LQKConfiguration.getInstance()).isNewOpenTable()
        newOpenIconToggle!!.setChecked(enable)
        (LQKConfiguration.getInstance()).setNewOpenTable(
            enable, true
        )
        // Enabling new open table turns on hold mode in TableUtils and hold ordering, and turns
        // off table mode.
        if (enable) {
            TableUtils.setHoldMode(true)
            (LQKConfiguration.getInstance()).setHoldOrderEnabled(true)
            (LQKConfiguration.getInstance()).setTableMode(false)
            holeIconToggle!!.setChecked(false)
            tableIconToggle!!.setChecked(false)
            showNewOpenTableMode()
        } else {
            hideModeViews()
        }
        if (!firstLoad) {
            com.zhuge.analysis.stat.ZhugeSDK.getInstance().track(activity, ZhugeEvent.SWITCH_NEW_TABLE_MODE)
            uploadSettingChange()
        }
        // Table data is copied on any unlocked switch, on or off; a locked switch only logs an
        // update to the open table setting.
        if (!isHoldMode) {
            copyTableData()
        } else {
            DbSyncHelper2.logStringUpdate(
                StringUtils.toLong("${RootApplication.getIxsaliaPreferenceManager().getShopId()}198"),
                "修改开台设置",
                7
            )
        }
    }
    /**
     * 桌位开台开关
     */
    private fun toggleTableMode() {
        if (!hasAuthority) {
            ToastUtils.showResource(R.string.backup_insufficient_authority)
            return
        }
        // The same lock as in toggleHoldMode: while new open table is active and switching is
        // refused, the user gets a dialog and nothing changes.
        if ((LQKConfiguration.getInstance()).isOpenTableEnabled() && (LQKConfiguration.getInstance()).isNewOpenTable()) {
            val db = RootApplication.getIxsaliaPreferenceManager()
            if (!db.canSwitchOpenTableMode()) {
                showErrorDialog(getString(R.string.unable_to_switch_launch_mode))
                return
            }
        }
        // 原有状态
        val isHoldMode = (LQKConfiguration.getInstance()).isOpenTableEnabled()
        // Unlike the hold toggle, the target state comes from the stored table-mode flag, not from
        // the toggle's checked state.
        val enable = !(LQKConfiguration.getInstance()).isTableMode()
        tableIconToggle!!.setChecked(enable)
        (LQKConfiguration.getInstance()).setTableMode(enable)
        if (enable) {
            TableUtils.setHoldMode(false)
            (LQKConfiguration.getInstance()).setWechatAccountEnabled(false)
            // With local open table enabled, table mode needs the local server, so it is started;
            // otherwise a running server is stopped.
            if (TableUtils.isLocalOpenTableEnabled()) {
                if (!(LQKConfiguration.getInstance()).isServerStarted()) {
                    (LQKConfiguration.getInstance()).setServerStarted(true)
                    ServerService.start(activity)
                }
            } else {
                if ((LQKConfiguration.getInstance()).isServerStarted()) {
                    (LQKConfiguration.getInstance()).setServerStarted(false)
                    ServerService.stop(activity)
                }
            }
            holeIconToggle!!.setChecked(false)
            newOpenIconToggle!!.setChecked(false)
            showTableMode()
        } else {
            hideModeViews()
        }
        if (!firstLoad) {
            com.zhuge.analysis.stat.ZhugeSDK.getInstance().track(activity, ZhugeEvent.SWITCH_TABLE_MODE)
            uploadSettingChange()
        }
        recordSettingChange(isHoldMode)
    }


    private fun copyTableData() {
        // Runs the SwitchScanOrderRequest callable on the IO scheduler and delivers its response
        // string on the main thread.
        io.reactivex.Observable.fromCallable(SwitchScanOrderRequest)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(io.reactivex.functions.Consumer<String?> {
                // The raw response is logged, or an empty string when it is null.
                TrackLogger.trackInfoLog("requestSwitchNewScanOrder", it?:"")
                if (!StringUtils.isBlank(it)) {
                    val jsonObject = JSONObject(it)
                    // The response must be JSON with a boolean result field; a JSONException
                    // thrown in this consumer is routed by RxJava to the error consumer, which
                    // shows the failure dialog.
                    if (jsonObject.getBoolean("result")) {   // 复制桌位数据成功
                        showErrorDialog(getString(R.string.copy_table_data_success))
                    } else {
                        showErrorDialog(getString(R.string.copy_table_data_fail))
                    }
                } else {
                    showErrorDialog(getString(R.string.copy_table_data_fail))
                }
            }, io.reactivex.functions.Consumer<Throwable> {
                showErrorDialog(getString(R.string.copy_table_data_fail))
            })
    }

    /** 开台设置首次开启时记为创建，否则记为修改 */
    private fun recordSettingChange(isHoldMode: Boolean) {
        // Example: when open table was off before and is on now, an entry is created; when it was
        // on and is still on, an update is logged; when it is off now, nothing is logged.
        val isUseNewOpenTableNow = (LQKConfiguration.getInstance()).isOpenTableEnabled()
        if (!isHoldMode && isUseNewOpenTableNow) {
            DbSyncHelper2.logStringEntry(
                StringUtils.toLong("${RootApplication.getIxsaliaPreferenceManager().getShopId()}198"),
                "创建开台设置",
                7
            )
        } else if (isUseNewOpenTableNow) {
            DbSyncHelper2.logStringUpdate(
                StringUtils.toLong("${RootApplication.getIxsaliaPreferenceManager().getShopId()}198"),
                "修改开台设置",
                7
            )
        }
    }

    override fun onDestroy() {
        val memberRankDao = MemberRankDao(activity)
        // Compares the three load-time snapshots with the current stored flags; any difference
        // makes the broadcast tell listeners that order handling changed.
        if (savedCreateOpenTable != (LQKConfiguration.getInstance()).isTableMode()
            || savedNewOpenTable != (LQKConfiguration.getInstance()).isNewOpenTable()
            || savedTableTime != memberRankDao.isHoldEnabled(false)
        ) {
            activity?.sendBroadcast(Intent("pos_activity_order_change"))
        }
        memberRankDao.close()
        super.onDestroy()
        // Cancels the scope's job, so a load coroutine still waiting cannot touch views after the
        // fragment is destroyed.
        cancel()
    }

    override fun onStart() {
        super.onStart()
        // The function hint is hidden every time the fragment starts.
        functionHintView!!.visibility = View.GONE
    }

    private fun showErrorDialog(msg: String) {
        // Used for both success and failure messages; only the left button is relabeled with the
        // OK text.
        val dialog = ConfirmDialog(activity, 3, ExitAllClickListener())
        dialog.setTitleText(getString(com.ixsalia.db.R.string.lqj_exit_all))
        dialog.setMessage(msg)
        val button = dialog.leftButton
        button.text = getString(com.ixsalia.db.R.string.lqj_ok)
        dialog.show()
    }

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    companion object {

    }

}
