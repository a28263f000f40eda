/*
 * An abstract report activity that loads report rows page by page into a ListView and adds export
 * and print buttons when the bound report model supports them. It also polls for transactions that
 * have not been uploaded yet and shows a popup about them. The report model comes from
 * showPermissionDialog during initViews and is read by every later step. loadReportAsync builds a
 * Message on the IO dispatcher, then handleListMessage fills the adapter on the main thread. The
 * request id in arg2 lets newer requests drop stale results. Totals travel separately to the
 * subclass through onMessage. Coroutines run in a MainScope that onDestroy cancels.
 */
package com.ixsalia.report.ui

import android.os.Bundle
import android.os.Message
import android.text.Spannable
import android.text.SpannableString
import android.text.format.Time
import android.view.Gravity
import android.view.InputDevice
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.HeaderViewListAdapter
import android.widget.ListView
import android.widget.TextView
import com.ixsalia.basic.RootApplication
import com.ixsalia.db.LQKConfiguration
import com.ixsalia.db.bpartnercharge.OrderMessageDao
import com.ixsalia.db.entity.DbMessageEntity
import com.ixsalia.db.entity.PayType
import com.ixsalia.db.util.OrderMessageDao as MessageQueryHelper
import com.ixsalia.db.util.ThreadDbPoolManager
import com.ixsalia.print.model.PrintContent
import com.ixsalia.print.model.PrintJob
import com.ixsalia.print.model.PrinterManager
import com.ixsalia.print.usage.receipt.model.ReceiptPrintManager
import com.ixsalia.report.export.ExportActivity
import com.ixsalia.report.models.ExportableReport
import com.ixsalia.report.models.ReportListener as IReportPrint
import com.ixsalia.report.models.ReportCondition
import com.ixsalia.report.models.ReportUtils
import com.ixsalia.track.util.TrackViewHelper
import com.ixsalia.ui.TipPopupWindow
import com.ixsalia.ui.span.TextSizeSpan
import com.ixsalia.util.CommonlyMethod
import com.ixsalia.util.NetworkUtils
import com.ixsalia.util.device.DisplayUtil
import com.ixsalia.util.helpers.ToastUtils
import app.pay.brand.BrandManage
import app.theme.ThemeHelper
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 查询报表的界面
 *
 */
abstract class ReportRootKt : ExportActivity(), CoroutineScope {
    /**
     * Its adapter is read through CommonlyMethod.getAdapter and cast to ReportAdapterRoot or
     * BaseAdapter, so subclasses must install a ReportAdapterRoot.
     */
    @JvmField
    protected var listView: ListView? = null
    @JvmField
    protected var printTextView: View? = null
    /**
     * printTextView and printWaitView swap visibility while a print is running, and showPrintText
     * swaps them back.
     */
    @JvmField
    protected var printWaitView: View? = null
    /**
     * Hidden after the first list message has been applied.
     */
    @JvmField
    protected var firstLoadView: View? = null
    /**
     * 与具体报表类绑定的数据类
     */
    @JvmField
    protected var reportModel: ReportUtils? = null

    /**
     * These condition fields, together with dateRange, are copied into a ReportCondition only when
     * loadReportMessage runs with reloadFromServer true.
     */
    @JvmField
    protected var startTime: Long = 0L
    @JvmField
    protected var endTime: Long = 0L
    @JvmField
    protected var selectedIds: LongArray? = null
    /**
     * Holds the start and end of the report range, used both for the query condition and for the
     * printed header content.
     */
    @JvmField
    protected var dateRange: LongArray = longArrayOf(0L, 0L)
    @JvmField
    protected var queryFilter: PayType? = null
    @JvmField
    protected var searchKeyword: String? = null
    @JvmField
    protected var fieldNames: Array<out String>? = null

    /**
     * 滚动到底部并停止时，加载下一页
     */
    @JvmField
    protected var scrollListener: AbsListView.OnScrollListener = object : AbsListView.OnScrollListener {
        // Records whether the last onScroll reached the final row, so the idle state change can
        // decide whether to page.
        private var atEnd = false
        override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
            // With firstVisibleItem 10, visibleItemCount 5 and totalItemCount 15, the last row is
            // on screen and atEnd becomes true.
            atEnd = (firstVisibleItem + visibleItemCount == totalItemCount)
        }

        override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                // An empty list never triggers paging, even though it trivially shows its end.
                if ((CommonlyMethod.getAdapter(listView!!) as BaseAdapter).count > 0) {
                    if (atEnd) {
                        // The listener is removed before loading so that repeated idle events
                        // cannot start duplicate page loads; setFooterVisible re-attaches it only
                        // when the model still reports partial data.
                        atEnd = false
                        disableScrollListener()
                        loadNextPage()
                    }
                }
            }
        }
    }

    /**
     * 该属性用来过滤旧线程返回数据。
     */
    @JvmField
    protected var requestId = 0
    /**
     * Set from the upload-state query: true while unsent messages exist, which keeps the polling
     * loop and the popup alive.
     */
    private var hasData = false

    /**
     * 该属性用来保存查询总金额的线程名，用于判断结果是否被覆盖
     */
    @JvmField
    protected var threadName: String? = null

    @JvmField
    protected var currentYear: Int = 0

    private var uploadStateJob: Job? = null

    private var tipPopupWindow: TipPopupWindow? = null

    private var pendingUploadTask: Runnable? = null

    @JvmField
    protected var printButtonContainer: View? = null
    @JvmField
    protected var exportButton: View? = null
    @JvmField
    protected var loadingFooterView: View? = null
    @JvmField
    protected var refreshView: View? = null

    /**
     * The what values separate totals messages from list messages, and refreshMode or appendMode
     * travel in arg1 of list messages.
     */
    @JvmField
    protected val totalMessageWhat = 30
    @JvmField
    protected val listMessageWhat = 10

    /**
     * 刷新时，必须要置顶滚动列表。
     */
    @JvmField
    protected val refreshMode = 11

    /**
     * 添加到listView尾部
     */
    @JvmField
    protected val appendMode = 12

    /**
     * 获取打印数据
     */
    private val printData: ArrayList<HashMap<String, String>>
        get() {
            val hashMapArrayList: ArrayList<HashMap<String, String>>
            // When all rows are already shown, the adapter's own list is reused; that is the same
            // object the adapter mutates, not a copy. Otherwise the model queries the full print
            // data again.
            if (!reportModel!!.isPartial()) {
                // 使用上次的list
                hashMapArrayList = (CommonlyMethod.getAdapter(listView!!) as ReportAdapterRoot).getData()
            } else {
                //使用重新查询的list
                CommonlyMethod.logMessage("打印数据时，由于当前数据没有显示完整，或者字段不全，重新查询了数据")
                hashMapArrayList = reportModel!!.getDataPrint()
            }
            return hashMapArrayList
        }

    private fun showPrintText() {
        // Does nothing unless addPrintButton has created both views.
        if (printTextView != null && printWaitView != null) {
            printTextView!!.visibility = View.VISIBLE
            printWaitView!!.visibility = View.INVISIBLE
        }
    }

    protected open fun setScrollListenerEnabled(enabled: Boolean) {
        if (enabled) {
            listView!!.setOnScrollListener(scrollListener)
        } else {
            listView!!.setOnScrollListener(null)
        }
    }

    /**
     * Request id 0 is never filtered by handleListMessage, so plain loads and page loads always
     * apply.
     */
    fun loadData(isResetFilter: Boolean) {
        loadReportAsync(isResetFilter, 0)
    }

    /**
     * 重新根据查询条件查询，用于查询条件变化
     */
    fun reloadWithNewRequest(resetFilter: Boolean) {
        // Math.random() * 10000 truncates to 0..9999, and adding 1 gives 1..10000, so the id is
        // never 0. A late response carrying an older id, such as 17 while the current id is 42, is
        // then dropped.
        requestId = ((Math.random() * 10000).toInt()) + 1
        loadReportAsync(resetFilter, requestId)
    }

    fun setHasData(hasData: Boolean) {
        this.hasData = hasData
    }

    /**
     * Adds the loading footer when more pages exist and removes it otherwise, then ties the scroll
     * listener to the same flag.
     */
    protected open fun setFooterVisible(visible: Boolean) {
        if (visible) {
            if (!hasFooter()) {
                listView?.addFooterView(loadingFooterView)
            }
        } else {
            if (hasFooter()) {
                val adapter = listView?.adapter
                if (adapter != null) {
                    // ListView only wraps its adapter in a HeaderViewListAdapter when header or
                    // footer views exist. If the adapter is not wrapped, the method logs and
                    // returns early, leaving the scroll listener as it was.
                    if (adapter is HeaderViewListAdapter) {
                        listView?.removeFooterView(loadingFooterView)
                    } else {
                        CommonlyMethod.logMessage("出现 removeFooterView 异常")
                        return
                    }
                }
            }
        }
        setScrollListenerEnabled(visible)
    }

    open fun cancelPermissionDialog() {
        exportButton?.visibility = View.VISIBLE
    }

    /**
     * Shows the print button container once results arrive, and is called from showResultViews.
     */
    protected open fun getPackName() {
        printButtonContainer?.visibility = View.VISIBLE
    }

    /**
     * Returns the hasData flag set by the upload-state query.
     */
    fun getExportTaskOrDefault(): Boolean {
        return hasData
    }

    fun getTipPopupWindow(): TipPopupWindow? = tipPopupWindow

    protected open fun createPrintContent(): PrintContent.Builder? {
        val printData = this.printData
        // Only valid when reportModel implements IReportPrint. printReceipt catches the exception
        // this cast throws otherwise.
        return (reportModel as IReportPrint).buildPrintContent(dateRange[0], dateRange[1], printData)
    }

    open fun hideExportButton() {
        exportButton?.visibility = View.GONE
    }

    protected open fun hidePrintButton() {
        printButtonContainer?.visibility = View.GONE
    }

    /**
     * Builds the screen. reportModel must be assigned before the export and print checks, because
     * those buttons are added only for models implementing ExportableReport or IReportPrint.
     */
    protected open fun initViews() {
        setContentViewSetCustomTitle(com.ixsalia.diamond.R.layout.pos_report_main)
        val brandManage = BrandManage.getInstance()
        if (brandManage.isCustomBrand()) {
            findViewById<View>(com.ixsalia.db.R.id.tvReportCase)!!.visibility =
                View.GONE
        }
        if (!resources.getBoolean(com.ixsalia.db.R.bool.show_all_mobile_version)) {
            findViewById<View>(com.ixsalia.db.R.id.pos_report_nodata_image_l)!!.visibility =
                View.GONE
        }

        firstLoadView = findViewById(com.ixsalia.vip.R.id.first_load)
        listView = findViewById(com.ixsalia.db.R.id.body)
        refreshView = findViewById(com.ixsalia.diamond.R.id.ll_refresh)
        refreshView?.setOnClickListener {
            TrackViewHelper.trackViewOnClick(it)
            onRefreshClick()
        }

        loadingFooterView = LayoutInflater.from(this).inflate(com.ixsalia.db.R.layout.ui201406_loading, null)

        val now = Time()
        now.setToNow()
        currentYear = now.year
        // The subclass creates the report model bound to this screen. hasExtraAction then lets it
        // run onAfterInit with the model available.
        reportModel = showPermissionDialog()
        if (hasExtraAction()) {
            onAfterInit()
        }

        if (reportModel is ExportableReport) {
            addExportButton()
        }
        if (reportModel is IReportPrint) {
            addPrintButton()
        }

        // 鼠标滚轮向下滚动时，按滚动停止处理，以便加载下一页
        listView?.setOnGenericMotionListener { _, event ->
            val action = event.action
            // A mouse wheel scrolled downward, with a negative vertical axis value, is treated as
            // the list stopping. This reuses the same end-of-list paging check as touch scrolling.
            if ((event.source and InputDevice.SOURCE_MOUSE) != 0
                && action == MotionEvent.ACTION_SCROLL
                && event.getAxisValue(MotionEvent.AXIS_VSCROLL) < 0.0f) {
                scrollListener.onScrollStateChanged(listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
            }
            // The listener's return value comes from the activity's generic motion handling, which
            // decides whether the event counts as consumed.
            super.onGenericMotionEvent(event)
        }
    }


    /**
     * 是否有尾部
     *
     * @return
     */
    protected open fun hasFooter(): Boolean {
        // Counts the loading footer added by setFooterVisible.
        return listView!!.footerViewsCount > 0
    }

    /**
     * 是否有网络
     *
     * @return
     */
    fun hasNetwork(): Boolean {
        // The global configuration's connectivity flag. checkNetwork combines it with
        // NetworkUtils.
        val configuration = LQKConfiguration.getInstance()
        return configuration.isNetworkConnected()
    }

    protected open fun loadNextPage() {
        // The callback loads the next page whatever the network result is, and passes false so the
        // current condition is kept and rows are appended.
        checkNetwork(false, object : RootNetworkCallBack {
            override fun onResult(hasNetwork: Boolean) {
                loadData(false)
            }
        })
    }

    fun loadTotal() {
        // Launched in the activity scope, so the message reaches onMessage on the main thread
        // after the IO work.
        launch {
            val result = withContext(Dispatchers.IO) {
                // The IO thread name is stored in a shared field before querying. If another
                // loadTotal overwrites it meanwhile on a different thread, the check below sees
                // the mismatch.
                threadName = Thread.currentThread().name
                val totals = reportModel!!.getTotals()
                var data: Any = totals
                if (Thread.currentThread().name != threadName) {
                    CommonlyMethod.logMessage("查询顶部总金额的时候，被覆盖了。")
                    // An overwritten result is replaced by a single-element list holding the
                    // totals count, and onMessage receives that instead of the totals.
                    data = listOf(totals.size)
                }
                data
            }
            // Tagged with totalMessageWhat so the subclass's onMessage can tell it apart.
            val message = Message()
            message.what = totalMessageWhat
            message.obj = result
            try {
                // 主线程更新ui
                onMessage(message)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    //实际的打印动作（在子线程中）
    protected open fun printReceipt() {
        // Locks on the activity so that two print runs on IO threads cannot interleave their jobs.
        synchronized(this) {
            val printManager: ReceiptPrintManager = ReceiptPrintManager.getInstance(applicationContext)
            // Any failure while building content, including a non-printing model, becomes null and
            // only restores the print label.
            val printContenBuild: PrintContent.Builder? = try {
                createPrintContent()
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            if (printContenBuild == null) {
                launch(Dispatchers.Main) {
                    showPrintText()
                }
                return
            }

            // Appends as many blank lines as the saved receipt settings request, after the report
            // body.
            val lines = printManager.getSavedSettings().bottomLines
            for (i in 0 until lines) {
                printContenBuild.appendLine("\n")
            }
            val printContent: PrintContent = printContenBuild.build()

            val copies = printManager.getSavedSettings().copies
            val printers = printManager.printers
            // One listener counts finished jobs across all printers and copies; with 2 printers and
            // 1 copy the toast and restored label come after the second finished status.
            val statusListener = PrintCountListener(printers.size * copies)
            for (printer in printers) {
                // Each printer gets one job built from the same content, and that job is submitted
                // once per copy.
                val printJob: PrintJob = PrinterManager.getPrinter(printer!!).createJob(printContent)
                printJob.setStatusListener(statusListener)
                for (i in 0 until copies) {
                    PrinterManager.print(printJob)
                }
            }
        }
    }

    //当打印动作执行后
    private inner class PrintCountListener(private val printCount: Int) :
        PrintJob.StatusListener {
        /**
         * Counts finished status callbacks from every job sharing this listener.
         */
        private var printedCount = 0

        override fun onStatusChanged(job: PrintJob, status: Int) {
            if (job.isFinished) {
                printedCount++
                if (printedCount >= printCount) {
                    // Status callbacks may arrive off the main thread, so the toast and label
                    // restore are posted to Main.
                    launch(Dispatchers.Main) {
                        ToastUtils.showResource(this@ReportRootKt, com.ixsalia.db.R.string.pos_print_end)
                        showPrintText()
                    }
                }
            }
        }
    }

    /**
     * Used before loading a page so the scroll listener cannot fire again until setFooterVisible
     * re-enables it.
     */
    protected open fun disableScrollListener() {
        setScrollListenerEnabled(false)
    }

    protected open fun addExportButton() {
        // The button layout is inflated into the title bar's right container, so the new button is
        // its last child.
        val rightCustomizeView = titleRightCustomize
        View.inflate(this, com.ixsalia.db.R.layout.pos_report_export_button_alone, rightCustomizeView)
        exportButton = rightCustomizeView.getChildAt(rightCustomizeView.childCount - 1)
        exportButton?.setOnClickListener {
            TrackViewHelper.trackViewOnClick(it)
            showExportSelect()
        }
    }

    /**
     * Same pattern as addExportButton. The print label and wait indicator are looked up inside the
     * inflated container.
     */
    protected open fun addPrintButton() {
        val rightCustomizeView = titleRightCustomize
        View.inflate(this, com.ixsalia.diamond.R.layout.pos_report_print_button_alone, rightCustomizeView)
        printButtonContainer = rightCustomizeView.getChildAt(rightCustomizeView.childCount - 1)
        val printButton = printButtonContainer?.findViewById<View>(com.ixsalia.diamond.R.id.print_button)
        printTextView = printButton?.findViewById(com.ixsalia.diamond.R.id.print_text)
        printWaitView = printButtonContainer?.findViewById(com.ixsalia.diamond.R.id.print_wait)
        printButton?.setOnClickListener(PrintButtonClickListener())
    }

    /**
     * The first upload-state check runs 500 ms after creation, and only when the layout provides
     * the refresh view used to post it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViews()
        if (refreshView != null) {
            postRefreshDelayed(false, 500L)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the MainScope job, stopping list, totals and upload coroutines that are still
        // pending.
        cancel()
        // pendingUploadTask always holds the latest posted polling or dismiss task, so removing it
        // stops the 3-second loop.
        refreshView?.removeCallbacks(pendingUploadTask)
        tipPopupWindow?.dismiss()
        val view = listView
        if (view != null) {
            // Clearing the adapter releases the row maps. The cast may throw if a subclass used
            // another adapter, which is why it is wrapped.
            try {
                val adapter = CommonlyMethod.getAdapter(view) as ReportAdapterRoot
                adapter.clearData()
                adapter.getClickListener()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        listView = null
    }

    /**
     * 回调标识与当前requestId相同时，清除requestId，并在有数据时加载总金额
     *
     * @param requestId 回调标识。与loadData时传入的requestId相同
     */
    protected open fun onResult(hasNext: Boolean, data: ArrayList<HashMap<String, String>>, requestId: Int) {
        // Only the response to the current non-zero request id is accepted. Clearing the id
        // afterwards makes any later duplicate with the same id ignored.
        if (this.requestId == 0 || this.requestId != requestId) {
            return
        }
        this.requestId = 0
        // Totals are loaded only when more data exists and this response is non-empty.
        if (hasNext) {
            if (data.isEmpty()) {
                return
            }

            loadTotal()
        }
    }

    /**
     * Receives totals messages (totalMessageWhat) on the main thread. List messages are handled
     * internally instead.
     */
    protected abstract fun onMessage(message: Message)

    /**
     * Applies a list result on the main thread after the model and request-id checks.
     */
    private fun handleListMessage(message: Message) {
        if (reportModel == null) {
            return
        }
        // Responses tagged 0 always apply. A tagged response applies only while it matches the
        // current requestId.
        if (message.arg2 != 0 && message.arg2 != requestId) {
            return
        }
        val isPartial = reportModel!!.isPartial()
        val data = message.obj as ArrayList<HashMap<String, String>>

        // The model's partial flag decides whether the footer and paging listener stay active.
        setFooterVisible(isPartial)
        val mAdapter = CommonlyMethod.getAdapter(listView!!) as ReportAdapterRoot
        // A refresh replaces the adapter list and scrolls to the top, while append mode adds the
        // page to the end.
        val isRefresh = message.arg1 == refreshMode
        if (isRefresh) {
            mAdapter.setData(data)
        } else {
            mAdapter.addData(data)
        }
        // The refresh flag is passed as showResultViews' hasNext, so a refresh returning no rows
        // leaves the buttons unchanged.
        showResultViews(isRefresh, data, message.arg2)
        firstLoadView?.visibility = View.GONE
        CommonlyMethod.logMessage("目前有多少数据：" + mAdapter.count)
    }

    /**
     * Schedules an upload-state query on the refresh view. With false it may show the popup, and
     * with true it only updates the popup text.
     */
    private fun postRefreshDelayed(isQueryUploadState: Boolean, delay: Long) {
        val task = Runnable {
            queryUploadState(isQueryUploadState)
        }
        pendingUploadTask = task
        refreshView?.postDelayed(task, delay)
    }

    private fun queryUploadState(isQueryUploadState: Boolean) {
        // Only one query runs at a time; a new call cancels the previous one.
        uploadStateJob?.cancel()
        uploadStateJob = launch {
            if (isQueryUploadState) {
                // While offline, the follow-up check just retries every 3 seconds without
                // querying.
                if (!ThreadDbPoolManager.getInstance().isInternetAvailable) {
                    postRefreshDelayed(true, 3000L)
                    return@launch
                }
            }
            val list: List<DbMessageEntity> = withContext(Dispatchers.IO) {
                // use closes the DAO once the message query returns.
                OrderMessageDao(RootApplication.getInstance2()).use {
                    val shopId = RootApplication.getIxsaliaPreferenceManager().shopId
                    MessageQueryHelper.queryMessagesByType(
                        0L, shopId, 1.toString()
                    )
                }
            }
            //判断是否需要继续执行，比如Activity销毁时，就不必执行
            if (CommonlyMethod.isActivityDestroyed(this@ReportRootKt)) {
                // The query may finish after the activity is gone, so the UI is left untouched.
                return@launch
            }
            // Example: with 2 unsent messages, the first call shows the popup and schedules a
            // check in 3 s. When a later check finds 0, the text switches to the all-uploaded
            // message and a dismiss is scheduled 3 s later.
            setHasData(list.size > 0)
            if (isQueryUploadState) {
                val uploadMessage = createUploadMessage(list)
                getTipPopupWindow()?.setContent(uploadMessage)
            } else if (getExportTaskOrDefault()) {
                // The last id is reset before the popup is shown on the initial check.
                ThreadDbPoolManager.getInstance().resetLastId()
                showUploadPopup(this@ReportRootKt.window.decorView, list)
            }
            // Polling continues every 3 seconds while unsent messages remain.
            if (getExportTaskOrDefault()) {
                //仍有未上传的数据，3s后继续检查
                postRefreshDelayed(true, 3000L)
            } else if (isQueryUploadState) {
                // 3s后隐藏提示
                val task = Runnable { getTipPopupWindow()?.dismiss() }
                // Stored so that onDestroy can cancel the scheduled dismiss.
                pendingUploadTask = task
                refreshView?.postDelayed(task, 3000L)
            }
        }
    }

    /**
     * Builds the popup text. An empty list gives the all-uploaded string, otherwise a formatted
     * string that contains the count.
     */
    private fun createUploadMessage(list: List<DbMessageEntity>): SpannableString {
        val sizeText = list.size.toString() + ""
        val text: String
        val deta: SpannableString
        if (list.isEmpty()) {
            text = getString(com.ixsalia.diamond.R.string.all_transaction_uploaded_successfully)
            deta = SpannableString(text)
        } else {
            text = getString(com.ixsalia.diamond.R.string.not_uploaded_transaction_successfully, sizeText)
            // Finds the count inside the formatted text. For 3 messages, "3" is located and the
            // one-character range is enlarged.
            val start = text.indexOf(sizeText, 0)
            val end = start + sizeText.length
            deta = SpannableString(text)
            deta.setSpan(null, 0, start, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            // The count is drawn at 36dp converted to pixels.
            val size = DisplayUtil.dp2px(this, 36f)
            val sizeSpan = TextSizeSpan(size)
            deta.setSpan(sizeSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            deta.setSpan(null, end, text.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        return deta
    }

    /**
     * Shows the upload popup at the top centre of the window, creating it only once and reusing it
     * on later calls.
     */
    private fun showUploadPopup(parent: View, list: List<DbMessageEntity>) {
        val uploadMessage = createUploadMessage(list)
        if (tipPopupWindow == null) {
            val background = com.ixsalia.db.R.drawable.shadow_layer
            tipPopupWindow = TipPopupWindow(
                this, uploadMessage, 70, 430, background, true, true
            ) {
                TrackViewHelper.trackViewOnClick(it)
                // Tapping the popup dismisses it only after every message has been uploaded.
                if (!getExportTaskOrDefault()) {
                    getTipPopupWindow()?.dismiss()
                }
            }
            // The popup does not take focus or close on outside touches, so the report stays
            // usable beneath it.
            tipPopupWindow?.isOutsideTouchable = false
            tipPopupWindow?.isFocusable = false
            tipPopupWindow?.setTextColor(ThemeHelper.getThemedColor(this, com.ixsalia.db.R.color.caveat_text_color))
            tipPopupWindow?.setAnimationStyle(com.ixsalia.db.R.style.popupwindow_top_animation)
            tipPopupWindow?.setOnDismissListener { }
        }
        tipPopupWindow?.showAtLocation(parent, Gravity.TOP or Gravity.CENTER_HORIZONTAL, 0, 0)
        ThreadDbPoolManager.getSharedInstance().resetLastId()
    }

    /**
     * 加载报表数据
     *
     * @param reloadFromServer 是否按查询条件重新查询
     * @param requestId 多线程情况下，避免数据覆盖的id
     */
    @Synchronized
    fun loadReportAsync(reloadFromServer: Boolean, requestId: Int) {
        // Queries on IO and then applies the result in the main-thread scope. @Synchronized only
        // guards starting the coroutine, not the query itself.
        launch {
            val message = loadReportMessage(reloadFromServer, requestId)
            handleListMessage(message)
        }
    }

    private suspend fun loadReportMessage(reloadFromServer: Boolean, requestId: Int): Message =
        withContext(Dispatchers.IO) {
            if (reloadFromServer) {
                // Called on the IO thread before the new condition is set, as a hook for
                // subclasses.
                onReportModelSet(reportModel)
                val builder = ReportCondition.Builder(dateRange[0], dateRange[1])
                builder.setStartTime(startTime)
                builder.setEndTime(endTime)
                builder.setSelectedIds(selectedIds)
                builder.setQueryFilter(queryFilter)
                builder.setSearchKeyword(searchKeyword)
                builder.setFieldNames(fieldNames)
                val condition = builder.build()
                reportModel?.setCondition(condition)
            }
            // The model returns the next chunk of rows for the condition currently set on it.
            val data = reportModel?.getDataList()!!
            val buffer = Message()
            buffer.obj = data
            buffer.what = listMessageWhat
            // arg1 carries the mode and arg2 the request id, which handleListMessage checks.
            buffer.arg1 = if (reloadFromServer) refreshMode else appendMode
            buffer.arg2 = requestId
            buffer
        }



    /**
     * Shows the export and print buttons once a result is applied, if the model supports them.
     */
    protected open fun showResultViews(
        hasNext: Boolean,
        data: ArrayList<HashMap<String, String>>,
        requestId: Int
    ) {
        // Example: hasNext true with an empty list returns early, so neither button becomes
        // visible.
        if (hasNext && data.isEmpty()) {
            return
        }

        if (reportModel is ExportableReport) {
            cancelPermissionDialog()
        }
        if (reportModel is IReportPrint) {
            getPackName()
        }
    }

    protected open fun checkNetwork(refresh: Boolean, networkCallBack: RootNetworkCallBack) {
        val hasNetwork: Boolean
        // The device counts as offline only when both the configuration flag and NetworkUtils
        // report no connection.
        if (!hasNetwork() && !NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showResource(com.ixsalia.db.R.string.please_check_network)
            hasNetwork = false
        } else {
            hasNetwork = true
        }
        // On a refresh the retry view is shown only while offline.
        if (refresh) {
            refreshView?.visibility = if (hasNetwork) View.GONE else View.VISIBLE
        }
        // The callback always runs, and receives the computed flag.
        networkCallBack.onResult(hasNetwork)
    }

    /**
     * 创建与当前界面绑定的数据集合
     *
     * @return
     */
    protected abstract fun showPermissionDialog(): ReportUtils

    /**
     * Called when the retry view is tapped.
     */
    protected abstract fun onRefreshClick()

    /**
     * The activity is its own CoroutineScope, backed by MainScope, so plain launch calls start on
     * the main dispatcher.
     */
    override val coroutineContext: CoroutineContext
        get() = coroutineScope.coroutineContext

    /**
     * Hook run on the IO thread before a reload builds its condition.
     */
    protected open fun onReportModelSet(model: ReportUtils?) {}

    protected open fun onItemClick2(item: View) {}

    /**
     * 是否需要点击。需要则需要重写onItemClick2方法。
     *
     * @return
     */
    protected open fun isAdapterClickable(): Boolean {
        return false
    }

    /**
     * 是否有额外操作
     *
     * @return
     */
    protected open fun hasExtraAction(): Boolean {
        return false
    }

    /**
     * Supplies the job and main dispatcher behind coroutineContext, and is cancelled in onDestroy.
     */
    private val coroutineScope = MainScope()

    protected open fun onAfterInit() {}

    /**
     * Base list adapter for report rows, where each row is a key-to-text map. fromKeys[i] is shown
     * in the TextView whose id is toIds[i], and subclasses add their own binding through
     * createHolder and bindHolder.
     */
    abstract inner class ReportAdapterRoot protected constructor(private var dataList: ArrayList<HashMap<String, String>>, private val layoutResource: Int, private val fromKeys: Array<String>?, private val toIds: IntArray?) : BaseAdapter() {
        /**
         * A single listener is shared by all rows and forwards clicks to onItemClick2. It is
         * attached only when isAdapterClickable returns true.
         */
        private val clickListener: View.OnClickListener = View.OnClickListener { v ->
            TrackViewHelper.trackViewOnClick(v)
            onItemClick2(v)
        }

        /**
         * View holder stored in each row's tag. data is set only for clickable adapters.
         */
        open inner class ReportHolderRoot {
            var textViews: Array<TextView?>
            var data: HashMap<String, String>? = null

            init {
                textViews = arrayOfNulls(0)
            }
        }

        /**
         * Empties the list in place. The list returned by getData and reused for printing is
         * emptied too.
         */
        fun clearData() {
            dataList.clear()
            notifyDataSetChanged()
        }


        /**
         * Returns the live list, not a copy.
         */
        fun getData(): ArrayList<HashMap<String, String>> {
            return dataList
        }

        fun getClickListener(): View.OnClickListener {
            return clickListener
        }

        override fun getCount(): Int {
            return dataList.size
        }

        /**
         * View-holder pattern: a new row is inflated only when no recycled view is given, and
         * recycled rows reuse the holder from their tag.
         */
        override fun getView(position: Int, cv: View?, parent: ViewGroup): View {
            var rowView: View? = cv
            val entry = dataList[position]
            val holder: ReportHolderRoot
            if (null == rowView) {
                rowView = LayoutInflater.from(this@ReportRootKt).inflate(layoutResource, null)
                if (isAdapterClickable()) {
                    rowView.setOnClickListener(clickListener)
                }
                // The holder comes from the subclass, with a plain holder as fallback.
                holder = this.createHolder(rowView) ?: ReportHolderRoot()
                if (fromKeys != null) {
                    val textViews = arrayOfNulls<TextView>(fromKeys.size)
                    // Without toIds the array stays all null, so no text is bound automatically.
                    if (toIds != null) {
                        for (i in fromKeys.indices) {
                            textViews[i] = rowView.findViewById<View>(toIds[i]) as TextView
                        }
                    }
                    holder.textViews = textViews
                }
                rowView.tag = holder
            } else {
                // Recycled rows must carry a holder created by this adapter.
                holder = rowView.tag as ReportHolderRoot
            }
            if (isAdapterClickable()) {
                holder.data = entry
            }
            // Null entries are skipped, and a key missing from the map sets the text to null.
            if (fromKeys != null) {
                for (i in holder.textViews.indices) {
                    if (holder.textViews[i] != null) {
                        holder.textViews[i]!!.text = entry[fromKeys[i]]
                    }
                }
            }

            // 绑定holder
            bindHolder(holder, rowView!!, entry, position)
            // bindHolder runs after the mapped texts are set, so subclasses can override them.
            return rowView
        }

        /**
         * Replaces the list reference instead of copying it, then jumps the ListView back to its
         * first row.
         */
        fun setData(mData: ArrayList<HashMap<String, String>>) {
            dataList = mData
            notifyDataSetChanged()

            listView?.setSelection(0)
        }

        override fun getItem(position: Int): HashMap<String, String> {
            return dataList[position]
        }

        /**
         * Every row reports id 0.
         */
        override fun getItemId(position: Int): Long {
            return 0
        }

        /**
         * Hook for extra per-row binding, called on every getView after the texts are set.
         */
        open fun bindHolder(holder: ReportHolderRoot, cv: View, hm: HashMap<String, String>, position: Int) {}

        /**
         * Called once for each newly inflated row.
         */
        abstract fun createHolder(rowView: View): ReportHolderRoot

        /**
         * Appends in place and returns the same list object the adapter holds.
         */
        fun addData(mData: ArrayList<HashMap<String, String>>): ArrayList<HashMap<String, String>> {
            dataList.addAll(mData)
            notifyDataSetChanged()
            return dataList
        }
    }

    /**
     * Starts printing from the title-bar print button.
     */
    private inner class PrintButtonClickListener : View.OnClickListener {

        override fun onClick(v: View?) {
            TrackViewHelper.trackViewOnClick(v)

            val receiptPrintManager = ReceiptPrintManager.getInstance(applicationContext)
            val loadPrinters = receiptPrintManager.printers
            // With no printers configured, only a toast is shown and the label stays visible.
            if (loadPrinters.isEmpty()) {
                ToastUtils.showResource(applicationContext, com.ixsalia.db.R.string.pos_print_unconnected)
            } else {
                // The wait indicator replaces the label until PrintCountListener or a content
                // failure calls showPrintText.
                printTextView?.visibility = View.INVISIBLE
                printWaitView?.visibility = View.VISIBLE
                // Printing is started on the IO dispatcher because building content can re-query
                // the model.
                launch(Dispatchers.IO) {
                    printReceipt()
                }
            }
        }

    }
}
