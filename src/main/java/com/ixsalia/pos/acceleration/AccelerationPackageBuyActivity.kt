/*
 * Shows a grid of acceleration packages and the shop's service validity, and sells a package
 * through a QR-code payment that is polled until it has a result. onCreate sets up the custom
 * title bar, then setupPackageGrid builds the grid hidden and starts loadPackages and
 * loadServiceStatus; the validity result decides whether the grid is shown. Tapping a package
 * calls buyPackage, which makes an order number, fetches pay data, shows it as a QR code and
 * starts a five-second poll of checkPayStatus. A status of 1 or -1 sets paySuccess, stops the
 * timer and reloads both the service status and the packages.
 */
package com.ixsalia.pos.acceleration

import android.annotation.TargetApi
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.GridLayoutManager
import app.theme.ThemeHelper
import app.jaldevia.TrackLogger
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ixsalia.basic.RootApplication
import com.ixsalia.diamond.R
import com.ixsalia.diamond.databinding.ActivityAccelerationPackageBinding
import com.ixsalia.ui.ActivityRoot
import com.ixsalia.opentable.pos.WaitingDialog
import com.ixsalia.util.CommonUtil
import com.ixsalia.util.NetworkUtils
import com.ixsalia.util.TimerUtil
import com.ixsalia.util.helpers.StringUtils
import com.ixsalia.util.helpers.ToastUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * The activity is its own CoroutineScope, so every bare launch runs in the main-thread scope below
 * and resumes on the main thread, where it can touch views and dialogs after each suspending
 * request.
 */
class AccelerationPackageBuyActivity : ActivityRoot(), CoroutineScope {

    private lateinit var binding: ActivityAccelerationPackageBinding

    /**
     * MainScope pairs a SupervisorJob with the main dispatcher, so one failed launch does not
     * cancel the others; onDestroy cancels the whole scope.
     */
    private val scope = MainScope()
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    private val qrcodeDialog: QrCodePayDialog by lazy {
        QrCodePayDialog(activity).apply {
            setCanceledOnTouchOutside(true)
        }
    }
    /**
     * Not cancelable, so the user cannot dismiss it while a request runs. All requests share it,
     * so whichever request finishes first hides it.
     */
    private val waitingDialog: WaitingDialog by lazy {
        WaitingDialog(activity).apply {
            setCancelable(false)
        }
    }
    /**
     * Source of all four network calls: packages, shop setting, pay data and trade status.
     */
    private val presenter: AccelerationRepository by lazy {
        AccelerationRepositoryImpl()
    }
    private val timerUtil by lazy {
        TimerUtil()
    }

    /**
     * Null until setupPackageGrid runs, hence the safe call in loadPackages.
     */
    private var adapter: AccelerationPackageAdapter? = null
    /**
     * Starts empty; loadPackages later replaces the adapter's data with setNewData.
     */
    private var packages = arrayListOf<AccelerationPackageEntity>()


    /**
     * Null while the current order has no final result; true or false once the poll sees status 1
     * or -1. buyPackage resets it for each new order.
     */
    @Volatile
    var paySuccess: Boolean? = null
    /**
     * Set on each purchase; a non-blank value means a purchase was started, which checkPayStatus
     * and onDestroy rely on.
     */
    private var orderNo: String? = null

    private fun setWaitingDialogVisible(visible: Boolean) {
        // Showing or dismissing a dialog of a destroyed activity can throw, so those calls are
        // skipped.
        if (CommonUtil.isActivityDestroyed(activity)) {
            return
        }
        if (visible) {
            if (!waitingDialog.isShowing) {
                waitingDialog.show()
            }
        } else {
            if (waitingDialog.isShowing) {
                waitingDialog.dismiss()
            }
        }
    }

    private fun loadPackages() {
        if (checkNetwork()) return
        setWaitingDialogVisible(true)
        launch {
            try {
                val restMessage = presenter.getPackages()
                setWaitingDialogVisible(false)
                if (restMessage.lqkResponse.isResult) {
                    adapter?.setNewData(restMessage.data)
                } else {
                    showError(restMessage.lqkResponse.message)
                }
            } catch (e: Exception) {
                setWaitingDialogVisible(false)
                // A request cancelled with the screen is no error to show.
                if (isActive) ToastUtils.showResource(com.ixsalia.db.R.string.pay_status_other_error_title)
            }
        }
    }

    private fun showError(message: String?) {
        if (StringUtils.isBlank(message)) {
            ToastUtils.showResource(com.ixsalia.db.R.string.request_failed)
        } else {
            ToastUtils.showText(message!!)
        }
    }

    /**
     * 检测支付结果
     */
    private fun checkPayStatus() {
        // Runs on every timer tick. It does nothing until an order exists, and nothing once a
        // result is known, so late ticks are harmless.
        if (!StringUtils.isBlank(orderNo)) {
            if (paySuccess != null) return
            if (checkNetwork()) return
            launch {
                try {
                    val restMessage = presenter.queryTradeStatus(orderNo!!)
                    // Checked again after the request returns, because an earlier tick's response
                    // may have set the result while this one was in flight.
                    if (paySuccess != null) {
                        return@launch
                    }
                    if (restMessage.lqkResponse.isResult) {
                        val status = StringUtils.toInt(restMessage.data)
                        // Only 1 and -1 are final; any other value, such as 0, leaves paySuccess
                        // null, so the next tick queries again.
                        when (status) {
                            1 -> {
                                // 支付成功
                                paySuccess = true
                                timerUtil.cancel()
                                qrcodeDialog.showResult(true, "")
                                // On success the dialog closes after showing the result; on
                                // failure (-1) it stays open with the server message.
                                qrcodeDialog.dismiss()
                                // Both lists are reloaded so the validity text and the grid
                                // reflect the new purchase.
                                loadServiceStatus()
                                loadPackages()
                            }
                            -1 -> {
                                paySuccess = false
                                timerUtil.cancel()
                                qrcodeDialog.showResult(false, restMessage.lqkResponse.message)
                                loadServiceStatus()
                                loadPackages()
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Errors are only logged; polling continues on the next tick.
                    TrackLogger.logThrowable(e)
                }
            }
        }
    }

    private fun loadServiceStatus() {
        if (checkNetwork()) return
        setWaitingDialogVisible(true)
        launch {
            try {
                // The response only reports success; updateValidityPeriod reads the expiry and
                // server time from preferences, not from this response.
                val restMessage = presenter.getShopSetting()
                setWaitingDialogVisible(false)
                if (restMessage.isResult) {
                    updateValidityPeriod()
                } else {
                    showError(restMessage.message)
                }
            } catch (e: Exception) {
                setWaitingDialogVisible(false)
                if (isActive) ToastUtils.showResource(com.ixsalia.db.R.string.pay_status_other_error_title)
            }
        }
    }

    private fun showPackageList() {
        // Called only from updateValidityPeriod's non-free branches, so the grid stays hidden
        // while the service is free to use.
        binding.packageGrid.visibility=View.VISIBLE
        binding.notificationScopeText.visibility=View.VISIBLE
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun setupPackageGrid() {
        adapter = AccelerationPackageAdapter(this, packages).apply {
            setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
                override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {
                    val item = adapter.data[position] as AccelerationPackageEntity
                    // The dialog is filled with the tapped package before the pay data is
                    // requested.
                    qrcodeDialog.showPayInfo(item)
                    buyPackage(item)
                }
            })
        }
        // Three packages per row.
        val layoutManager = GridLayoutManager(this, 3)
        binding.packageGrid.setLayoutManager(layoutManager)
        binding.packageGrid.setAdapter(adapter)
        // Hidden until updateValidityPeriod decides the service is not free.
        binding.packageGrid.visibility=View.GONE
        binding.notificationScopeText.visibility=View.GONE

        // The two requests run at the same time in separate coroutines.
        loadPackages()
        loadServiceStatus()
    }

    /**
     * 更新套餐有效期
     */
    private fun updateValidityPeriod() {
        val serviceExpiredDate = RootApplication.getIxsaliaPreferenceManager().getServiceExpiredDate()
        val serverTime: Long = RootApplication.getIxsaliaPreferenceManager().getServerTime()
        // -1 means free to use, 0 means the free service has ended, and any other value is an
        // expiry in epoch milliseconds, compared against the stored server time, not the device
        // clock. For example, with an expiry of 1000 and a server time of 2000, the text is the
        // formatted date followed by the expired suffix.
        if (serviceExpiredDate == -1L) {
            binding.validityPeriodText.text = getString(R.string.free_to_use)
            binding.validityPeriodText.setTextColor(ThemeHelper.getThemedColor(applicationContext, com.ixsalia.db.R.color.caveat_text_color))
        } else if (serviceExpiredDate == 0L) {
            binding.validityPeriodText.text = getString(R.string.the_free_acceleration_service_has_expired)
            binding.validityPeriodText.setTextColor(ThemeHelper.getThemedColor(applicationContext, com.ixsalia.db.R.color.caveat_text_color))
            showPackageList()
        } else if (serviceExpiredDate < serverTime) {
            // SimpleDateFormat.format treats a Long as epoch milliseconds and uses the device's
            // default time zone.
            val sdf = SimpleDateFormat("yyyy/MM/dd")
            binding.validityPeriodText.text = sdf.format(serviceExpiredDate) + "(" + getString(R.string.expired) + ")"
            binding.validityPeriodText.setTextColor(ThemeHelper.getThemedColor(applicationContext, com.ixsalia.db.R.color.info_text_color))
            showPackageList()
        } else {
            val sdf = SimpleDateFormat("yyyy/MM/dd")
            binding.validityPeriodText.text = sdf.format(serviceExpiredDate)
            binding.validityPeriodText.setTextColor(ThemeHelper.getThemedColor(applicationContext, com.ixsalia.db.R.color.caveat_text_color))
            showPackageList()
        }
    }

    /**
     * 轮询支付结果
     */
    private fun startPolling() {
        // Any earlier poll is cancelled first, so a second purchase does not add a second timer.
        timerUtil.cancel()
        timerUtil.startTicking(5, TimeUnit.SECONDS, object : TimerUtil.OnTickListener {
            override fun onTick(time: Long) {
                checkPayStatus()
            }
        })

    }

    /**
     * Returns true when there is no network, after showing a toast; callers return early on true.
     */
    private fun checkNetwork(): Boolean {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showText(this.getString(com.ixsalia.db.R.string.please_check_network))
            return true
        }
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The window feature must be requested before setContentView, and setFeatureInt must come
        // after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_acceleration_package)
        window.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, com.ixsalia.db.R.layout.ui_titlebar)

        CommonUtil.initTitleBar(this)

        (findViewById<View>(com.ixsalia.db.R.id.ui_titlebar_txt)!! as TextView).setText(R.string.network_up_to_speed)
        findViewById<View>(com.ixsalia.db.R.id.ui_titlebar_help_btn)!!.visibility = View.GONE

        initView()
        setupPackageGrid()
    }

    private fun initView() {
        ThemeHelper.setThemedBackground(applicationContext, findViewById<View>(R.id.ll_acceleration_package_validity_period)!!, com.ixsalia.db.R.drawable.pos_round_main_state_item_background)
    }

    override fun onDestroy() {
        // The scope is cancelled first, so pending requests stop before the dialogs close; their
        // catch blocks then see isActive as false and show no toast.
        scope.cancel()
        if (waitingDialog.isShowing) {
            waitingDialog.dismiss()
        }
        if (qrcodeDialog.isShowing) {
            qrcodeDialog.dismiss()
        }
        super.onDestroy()
        // The poll timer only starts after a purchase, so it is only cancelled when an order
        // number exists.
        if (!StringUtils.isBlank(orderNo)) {
            timerUtil.cancel()
        }
    }

    private fun buyPackage(packageEntity: AccelerationPackageEntity) {
        if (checkNetwork()) return
        // Reset so that results for the new order are accepted again by checkPayStatus.
        paySuccess = null
        // A new order number is made for each tap, so polling always queries the latest order.
        orderNo = CommonUtil.createOrderNo(Date())
        setWaitingDialogVisible(true)
        launch {
            try {
                val restMessage = presenter.requestPayUrl(packageEntity, orderNo!!)
                setWaitingDialogVisible(false)
                if (restMessage.lqkResponse.isResult) {
                    // Polling starts only after the QR code is shown successfully; a failed pay
                    // request starts no timer.
                    qrcodeDialog.showQrCode(restMessage.data)
                    startPolling()
                } else {
                    showError(restMessage.lqkResponse.message)
                }
            } catch (e: Exception) {
                setWaitingDialogVisible(false)
                if (isActive) ToastUtils.showResource(com.ixsalia.db.R.string.pay_status_other_error_title)
            }
        }
    }
}
