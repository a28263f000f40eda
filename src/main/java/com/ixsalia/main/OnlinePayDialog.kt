/*
 * Runs a fixed-size barcode-scan payment dialog for quick settlement. showWithOrder loads the
 * order and settings into SettlementController, generates a new orderNo and builds an
 * OnlinePayEntity that carries the dialog's handler. It then checks the amount and shows the
 * dialog, and startPayment puts it into barcode-wait mode. Payment results arrive in showResult,
 * which swaps the visible panels and buttons by status code. On success, confirm posts message 1
 * to the handler, which settles only if the message's order number still equals orderNo. The
 * settled callback clears orderNo, so showWithOrder must run before any confirm can settle.
 */
package com.ixsalia.main
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers

import android.graphics.Bitmap
import android.os.Handler
import android.os.Message
import android.text.Html
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import com.ixsalia.basic.RootApplication
import com.ixsalia.db.entity.VipEntity
import com.ixsalia.db.shop.PreferenceManager2
import com.ixsalia.pos.PayTypeSpecific
import com.ixsalia.entity.OnlinePayEntity
import com.ixsalia.main.ordersettle.SettleSettingEntity
import com.ixsalia.main.paytype.ExtendedPayTypeItem
import com.ixsalia.main.paytype.SettlementCallback
import com.ixsalia.main.paytype.SettlementController
import com.ixsalia.pos.core.ServerUrls
import com.ixsalia.pos.hold.PendingFullOrderDetail
import com.ixsalia.track.util.TrackViewHelper
import com.ixsalia.ui.ActivityRoot
import com.ixsalia.ui.dialog.ConfirmDialog
import com.ixsalia.ui.dialog.MessageDialog
import com.ixsalia.util.CommonUtil
import com.ixsalia.util.CommonUtils
import com.ixsalia.util.PayHelper
import com.ixsalia.util.StringUtils
import com.ixsalia.util.audio.SoundPlayer
import com.ixsalia.util.audio.VoicePlayer
import com.ixsalia.util.barcode.qrcode.QrCodeHelper
import com.ixsalia.util.helpers.NumberParser
import com.ixsalia.util.StringUtils2
import com.ixsalia.util.helpers.ToastUtils
import com.ixsalia.util.log.Logger2
import com.ixsalia.util.network.ApiClient

import app.pay.BasePayDialog
import app.pay.PayQrImage
import app.pay.PayRequestHelper
import app.pay.QrPayHandler
import app.pay.brand.BrandManage

import io.reactivex.functions.Consumer
import io.reactivex.Observable

import java.util.Date
import java.util.HashMap
import java.util.concurrent.Callable

import org.json.JSONException
import org.json.JSONObject

/**
 * 快速结算页面-在线支付dialog
 *
 */
class OnlinePayDialog @JvmOverloads constructor(activity: ActivityRoot, private val callback: SettlementCallback) : BasePayDialog<Any>(activity, com.ixsalia.diamond.R.layout.pos_activity_rapid_settlement, OnlinePayEntity.Builder<Any>().build(), null) {
    /**
     * Set per showWithOrder call; while true, the status-9 sound prompt in payStatusListener is
     * not played.
     */
    var isMemberPrice: Boolean = false
        private set
    private var barcodeBottomView: View? = null
    /**
     * Regenerated by every showWithOrder call and set to null after a settle or a cancel, so a
     * message 1 that arrives for an older or already settled order no longer matches and is
     * ignored.
     */
    var orderNo: String? = null
    /**
     * Stays null until the first showWithOrder call; while null, playAmountVoice speaks nothing.
     */
    private var paySettings: SettleSettingEntity? = null
    private val rootActivity: ActivityRoot
    /**
     * Passed into each OnlinePayEntity built by showWithOrder; after clearHandler, later entities
     * are built with a null handler.
     */
    private var handler: Handler? = null
    /**
     * Only consulted by showBarcodePrepare when the brand is not barcode-only, to choose between
     * the single-cancel button layout and the layout that offers the scanning tool.
     */
    private var isScanMode = false
    var paymentInstrumentsView: View? = null
        private set

    val paymentManager: SettlementController
    /**
     * Installed on the left button by sweepCodeListener; it restarts payment and then reports
     * onConfirm to the callback.
     */
    private val cancelListener = View.OnClickListener { v ->
        TrackViewHelper.trackViewOnClick(v)
        restartPayment()
        callback.onConfirm()
    }
    /**
     * Resets the skip-pay-prompt preference to false before restarting payment, then reports
     * onCancel.
     */
    private val skipListener = View.OnClickListener { v ->
        TrackViewHelper.trackViewOnClick(v)
        RootApplication.getIxsaliaPreferenceManager().setSkipPayPrompt(false)
        restartPayment()
        callback.onCancel()
    }
    private var scanCodeHintView: TextView? = null

    /**
     * Volatile because the flag is written on the main thread in confirm but may be read from
     * other threads; showWithOrder resets it to false for each new order.
     */
    @Volatile
    var isPaySubmitted = false
        private set

    init {
        rootActivity = activity

        // Starts at 400 x 470 dp; updateWindowSize later changes the width to 729 dp when the QR
        // area is shown.
        window!!.attributes?.run {
            width = CommonUtils.dpToPx(context, 400f)
            height = CommonUtils.dpToPx(context, 470f)
        }

        // The controller takes three functions: a factory that builds the pay-type item for an
        // amount, a settled callback and a print-toggle callback that is forwarded unchanged.
        paymentManager = SettlementController(mActivity, fun (amount, settlementEntity) = ExtendedPayTypeItem(
                10022, amount, context.getString(com.ixsalia.util.R.string.pos_sweep_code_payment), 9).apply {
            if (payTypeID == 10007) settlementEntity.isHasAliPay = true
            if (payTypeID == 10009) settlementEntity.isHasWeChatPay = true
            sSpareField1 = null
        }, fun (settlementEntity, isGiftCard) {
            callback.onSettled(settlementEntity, isGiftCard)
            dismiss()
            orderNo = null
        }, fun (isPrint) { callback.onToggle(isPrint) }) {}

        paymentInstrumentsView = mView.findViewById(com.ixsalia.diamond.R.id.ll_purchase_payment_instruments)
        scanCodeHintView = mView.findViewById(com.ixsalia.vip.R.id.tv_scan_customer_payment_code_hint)
        // The base dialog reads and writes the order number through this listener, so both sides
        // share the single orderNo field of this dialog.
        payStatusListener = object : BasePayDialog.PayStatusListener {
            override fun onPayStatusChanged(payStatus: Long, isSecondPayment: Boolean) {
                //条码支付，语音提示
                if (payStatus == 9L) {
                    if (!isMemberPrice) {
                        // The sound plays on the io scheduler so that audio setup does not run on
                        // the UI thread.
                        Schedulers.io().scheduleDirect(Runnable { SoundPlayer(context).play(com.ixsalia.db.R.raw.open_pay_barcode) })
                    }
                }
            }

            override fun onQrImageChanged(bitmap: Bitmap?) {

            }

            override fun setOrderNo(order: String?) {
                this@OnlinePayDialog.orderNo = order
            }

            override fun getOrderNo(): String? {
                return this@OnlinePayDialog.orderNo
            }
        }

        // The no-argument Handler binds to the Looper of the thread that constructs the dialog, so
        // every branch below runs on that thread.
        handler = object : Handler() {

            override fun handleMessage(msg: Message) {
                when (msg.what) {
                    // 确认收款
                    1 -> {
                        // The comparison is done as text; for example, confirm("A") while orderNo
                        // is "B", or after orderNo has been cleared, posts a message that is
                        // dropped here.
                        if (orderNo != null && msg.obj.toString() == orderNo) {
                            handleSettlement(msg)
                        }
                    }
                    // 取消订单
                    2 -> {
                        // Cancels using the entity's order number, passes the controller's result
                        // to onSettled with false, then closes the dialog and clears orderNo.
                        callback.onSettled(paymentManager.cancelOrder(onlinePayEntity.orderNo), false)
                        this@OnlinePayDialog.cancel()
                        orderNo = null
                    }
                    // 继续结算
                    4 -> {
                        // A resume request that arrives after the dialog has closed is ignored.
                        if (!isShowing) return
                        paymentManager.resumeSettlement(msg.obj.toString())
                    }
                    // Shows the message text in an error confirm dialog and records the same
                    // message with an analytics event.
                    987654 -> {
                        val dialog = ConfirmDialog(mActivity, 3, null)
                        dialog.setTitle(mActivity.getString(com.ixsalia.db.R.string.pos_dialog_title_error))
                        dialog.setLinkedMessage("" + msg.obj.toString())
                        dialog.setPrimaryButtonText(mActivity.getString(com.ixsalia.db.R.string.pos_dialog_button_ok))
                        dialog.show()

                        val properties = JSONObject()
                        try {
                            properties.put("type", "支付之前")
                            properties.put("message", msg.obj)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                        com.zhuge.analysis.stat.ZhugeSDK.getInstance().track(mActivity, "扫码支付错误", properties)
                    }
                }
            }
        }
    }

    // 点击收款，处理结算
    private fun handleSettlement(msg: Message) {
        // Locks the same monitor that the @Synchronized showResult uses, so settling and result
        // rendering cannot interleave.
        synchronized(this@OnlinePayDialog) {

            playAmountVoice(msg.arg1)

            // The non-null assertion holds because the handler only calls this method after
            // checking orderNo on the same thread.
            paymentManager.settleOrder(orderNo!!)
        }
    }

    /** 实收金额语音提示设置：是否开启了实收金额语音，是否开启了静音录音  */
    private fun playAmountVoice(payType: Int) {
        // Copied into a local so the null check smart-casts before the broadcast flag is read.
        val settings = paySettings
        if (settings != null && settings.isOpenAmountBroadcast) {
            val brandManage = BrandManage.getInstance()
            if (!brandManage.isVoiceMuted()) {
                // payType is the arg1 that confirm filled from onlinePayEntity.payment; the voice
                // gets whether PayTypeSpecific treats it as special, plus the entity's total
                // amount.
                VoicePlayer.getInstance(mActivity.applicationContext).speak(PayTypeSpecific.isSpecialPayType(payType.toLong()), onlinePayEntity?.totalAmount)
            }
        }
    }

    /**
     * Each time the dialog is shown, it re-enters barcode wait.
     */
    override fun onShowDialog() {
        startPayPolling()
    }

    fun clearHandler() {
        handler = null
    }

    // 进入条码等待状态
    fun startPayPolling() {
        payTask?.release()
        barcodeBottomView?.visibility = View.VISIBLE
        resetPayState()
        onlinePayEntity.payment = 9L
        showBarcodePrepare()
        payTask.recordLog(0, mContext.getString(com.ixsalia.wallet.R.string.pay_status_pending))
        payStatusListener.onPayStatusChanged(
                onlinePayEntity.payment,
                onlinePayEntity.isSecondPayment)
    }

    private fun bindPayQuery() {
        // When a task exists, setPayParams returns non-null and the elvis branch is skipped; a
        // QrPayHandler is created only when payTask is null, so the task is reused across orders.
        payTask?.setPayParams(onlinePayEntity) ?: QrPayHandler(mContext, this, onlinePayEntity).also { payTask = it }
    }

    /**
     * Payment 9 binds the query task and resets the barcode retry count, while any other payment
     * shows the QR entry; onShowDialog then runs startPayPolling, which sets payment back to 9.
     */
    protected fun startPayment() {
        Logger2.info("支付类型：", "" + onlinePayEntity.payment)
        setLoading(false)
        if (9L == onlinePayEntity.payment) {// 条形码支付
            bindPayQuery()
            ServerUrls.wxserviceBarcodePay()
            ServerUrls.wxserviceReverse()
            mBarcodeRetryCount = 0
        } else {
            showQrEntry()
        }
        onShowDialog()
        HashMap<String, String>().apply {
            put("out_trade_no", onlinePayEntity.orderNo)  // 商户订单号
            put("total_amount", onlinePayEntity.totalAmount)
            val pm = PreferenceManager2(mContext)
            put("shop_id", pm.shopId)
            put("pay_type", "bar_code")
            PayRequestHelper.addSign(this)
            pm.close()
        }

        // The account icon depends on isAlipay: one branch uses the Alipay drawable and the other
        // the WeChat drawable.
        v_account_icon.background = if (isAlipay) mContext.resources.getDrawable(com.ixsalia.vip.R.drawable.icon_account_alipay_pay)
        else mContext.resources.getDrawable(com.ixsalia.vip.R.drawable.icon_account_wechat_pay)

        qrImage = PayQrImage(mContext, onlinePayEntity.handler)
        // The amount inside the formatted string is highlighted in red at size 18, and the same
        // text is shown in both amount views.
        amountText = StringUtils2.highlight(String.format(mContext.getString(com.ixsalia.db.R.string.pay_amount), onlinePayEntity.totalAmount), onlinePayEntity.totalAmount, 18, mContext.resources.getColor(com.ixsalia.db.R.color.red_color_10500))
        tv_amount.text = amountText
        tv_account_amount.text = amountText
    }

    /**
     * Releasing the task first stops polling. The message is posted only when no submission is in
     * progress and validateOrder accepts the order number. updateState runs in every case.
     */
    override fun confirm(orderNo: String?) {
        payTask?.release()

        if (!isSubmitting && validateOrder(orderNo)) {
            setLoading(true)
            onlinePayEntity.handler.sendMessage(Message().apply {
                what = 1
                obj = orderNo
                // arg1 carries the payment type so that handleSettlement can choose the amount
                // voice.
                arg1 = onlinePayEntity.payment.toInt()
            })

            isPaySubmitted = true
        }
        updateState()
    }

    /**
     * Refreshes the discount switch and the presentation each time the dialog becomes visible.
     */
    override fun onStart() {
        super.onStart()
        paymentManager.refreshDiscountEnabled()
        paymentManager.refreshPresentation()
    }

    /**
     * Hides the QR code on the presentation before clearing it, so the code does not stay on the
     * presentation after the dialog stops.
     */
    override fun onStop() {
        super.onStop()
        val presentation = paymentManager.getPresentation()
        presentation?.controller?.hideQrCode()
        paymentManager.clearPresentation()
    }

    // 如果是草稿单
    fun setDeletedPendingOrder(deletedOrder: PendingFullOrderDetail?) {
        paymentManager.setPendingOrder(deletedOrder)
    }

    fun setIsOpenMemberPrice(isOpenMemberPrice: Boolean) {
        paymentManager.setDiscountSwitch(isOpenMemberPrice)
    }

    fun setIsSaleOrder(isSaleOrder: Boolean) {
        paymentManager.setPointsEnabled(isSaleOrder)
    }

    fun setVipEntity(vipEntity: VipEntity?) {
        paymentManager.setVipEntity(vipEntity)
    }

    override fun onDetach() {

    }

    /**
     * Has three layouts: barcode-only brands get one cancel button on the left. Other brands
     * outside scan mode get the same buttons plus the QR area and hint. Scan mode moves cancel to
     * the right and puts the scanning-tool button on the left.
     */
    override fun showBarcodePrepare() {
        Logger2.debug("OnlinePayDialog", "showBarcodePrepare | " + onlinePayEntity.payment)
        val brandManage = BrandManage.getInstance()
        if (brandManage.isBarcodeOnly()) {
            ll_barcode_prepare.visibility = View.VISIBLE
            rl_account_prepare.visibility = View.GONE
            ll_qrcode_prepare.visibility = View.GONE
            ll_processing.visibility = View.GONE
            ll_result.visibility = View.GONE

            btn_left.setText(com.ixsalia.db.R.string.lqj_cancel)
            btn_left.setOnClickListener(closeListener)
            btn_left.visibility = View.VISIBLE
            btn_right.visibility = View.GONE
        } else {
            if (!isScanMode) {
                ll_barcode_prepare.visibility = View.VISIBLE
                rl_account_prepare.visibility = View.GONE
                ll_qrcode_prepare.visibility = View.GONE
                ll_processing.visibility = View.GONE
                ll_result.visibility = View.GONE

                btn_left.setText(com.ixsalia.db.R.string.lqj_cancel)
                btn_left.setOnClickListener(closeListener)
                btn_left.visibility = View.VISIBLE
                btn_right.visibility = View.GONE

                paymentInstrumentsView?.visibility = View.GONE
                qrLayout?.visibility = View.VISIBLE
                titleView?.setText(com.ixsalia.util.R.string.pos_sweep_code_payment)
                scanCodeHintView?.text = Html.fromHtml(context.getString(com.ixsalia.vip.R.string.scan_customer_payment_code_hint))

            } else {
                ll_barcode_prepare.visibility = View.VISIBLE
                rl_account_prepare.visibility = View.GONE
                ll_qrcode_prepare.visibility = View.GONE
                ll_processing.visibility = View.GONE
                ll_result.visibility = View.GONE

                btn_right.setText(com.ixsalia.db.R.string.lqj_cancel)
                btn_right.setOnClickListener(closeListener)
                btn_right.visibility = View.VISIBLE
                btn_left.setText(com.ixsalia.vip.R.string.code_scanning_tool)
                btn_left.setOnClickListener(sweepCodeListener)
                btn_left.visibility = View.VISIBLE

                paymentInstrumentsView?.visibility = View.GONE
                qrLayout?.visibility = View.VISIBLE
                titleView?.setText(com.ixsalia.util.R.string.pos_sweep_code_payment)
                scanCodeHintView?.text = Html.fromHtml(context.getString(com.ixsalia.vip.R.string.scan_customer_payment_code_hint))
            }
        }
    }

    /**
     * Switches from the QR area to the payment-instruments view. The left button becomes
     * pay-by-QR, wired to cancelListener. The right button becomes skip only when skipping is
     * enabled; otherwise it keeps the listener that showBarcodePrepare set.
     */
    private val sweepCodeListener = View.OnClickListener { v ->
        TrackViewHelper.trackViewOnClick(v)
        paymentInstrumentsView?.visibility = View.VISIBLE
        qrLayout?.visibility = View.GONE
        titleView?.setText(com.ixsalia.util.R.string.pos_sweep_code_payment)

        btn_left?.setText(com.ixsalia.diamond.R.string.pay_using_qr_code)
        btn_left?.setOnClickListener(cancelListener)
        if (CommonUtil.isSkipEnabled()) {
            btn_right?.setText(com.ixsalia.diamond.R.string.pos_downloader_after_skip)
            btn_right?.setOnClickListener(skipListener)
        }
    }

    /**
     * Fetches a rebind response on the io scheduler and handles it on the main thread. A response
     * with a non-empty "url" field is encoded as a 250 px QR code and shown in the result panel
     * with the blocked-account message and one acknowledge button. An empty response or url leaves
     * the panel unchanged, and parse or network errors are only printed.
     */
    fun checkAccountStatus(root: ActivityRoot?) {
        Observable.fromCallable(Callable<String> {
            val baseUrl = ServerUrls.qrcodeUrl()
            ApiClient.getBody(baseUrl + "?shop_id=" + RootApplication.getIxsaliaPreferenceManager().shopId + "&isRebind=1")
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<String> {

                    override fun accept(onlineForbiddenRebindResponse: String?) {
                        if (!StringUtils.isEmpty(onlineForbiddenRebindResponse))
                            try {
                                val rebindUrl = JSONObject(onlineForbiddenRebindResponse).getString("url")
                                if (!StringUtils.isEmpty(rebindUrl)) {
                                    val qrcode = QrCodeHelper.encodeQrCode(rebindUrl, 250)
                                    ll_result.findViewById<ImageView>(com.ixsalia.vip.R.id.v_result_icon)!!.setImageBitmap(qrcode)
                                    ll_result.findViewById<TextView>(com.ixsalia.vip.R.id.tv_qrcode_warning)!!.visibility = View.VISIBLE
                                    ll_result.findViewById<TextView>(com.ixsalia.vip.R.id.tv_qrcode_warning)!!.textSize = 20f
                                    ll_result.findViewById<TextView>(com.ixsalia.vip.R.id.tv_qrcode_warning)!!.text = Html.fromHtml(mContext.getString(com.ixsalia.vip.R.string.pay_online_account_blocked_message))
                                    ll_result.findViewById<TextView>(com.ixsalia.vip.R.id.tv_result)!!.visibility = View.GONE
                                    btn_left.setText(com.ixsalia.db.R.string.i_got_it)
                                    btn_left.visibility = View.VISIBLE
                                    btn_right.visibility = View.GONE
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                    }
                }, Consumer<Throwable> { e -> e.printStackTrace() })
    }

    override fun initViews() {
        barcodeBottomView = mView.findViewById(com.ixsalia.vip.R.id.tv_barcode_bottom)
    }

    /**
     * Calls the base implementation first, then sets the width to 729 dp when the QR area is shown
     * and 400 dp otherwise; the height stays at 470 dp.
     */
    override fun updateWindowSize(showQr: Boolean) {
        super.updateWindowSize(showQr)
        window?.run {
            val layoutParams: WindowManager.LayoutParams = attributes
            layoutParams.width = CommonUtils.dpToPx(this@OnlinePayDialog.context, if (showQr) 729f else 400f)
            layoutParams.height = CommonUtils.dpToPx(this@OnlinePayDialog.context, 470f)
            attributes = layoutParams
        }
    }

    /**
     * Results whose payType shouldHandleResult rejects are dropped. updateStatusText runs even
     * after resultHandled is set, but the panel and buttons are then left as they are. For
     * example, after a 90002 result, a later 10000 result only updates the status text and does
     * not call confirm.
     */
    @Synchronized
    override fun showResult(status: Int, message: String?, extData: String?, payType: Int) {
        Logger2.debug("OnlinePayDialog", "showResult | " + payType + " | " + onlinePayEntity.payment)
        if (!shouldHandleResult(payType)) {
            Logger2.debug("OnlinePayDialog", "不处理")
            return
        }
        updateStatusText(status, message, extData)
        if (resultHandled) {
            return
        }

        ll_barcode_prepare.visibility = View.GONE
        rl_account_prepare.visibility = View.GONE
        ll_qrcode_prepare.visibility = View.GONE
        ll_processing.visibility = View.GONE
        ll_result.visibility = View.VISIBLE
        // Hidden on every result because checkAccountStatus may have made this warning visible
        // earlier.
        ll_result.findViewById<View>(com.ixsalia.vip.R.id.tv_qrcode_warning)!!.visibility = View.GONE

        when (status) {

            10000 -> {//支付成功
                ll_result.findViewById<ImageView>(com.ixsalia.vip.R.id.v_result_icon)!!.setBackgroundResource(com.ixsalia.vip.R.drawable.icon_success)
                ll_result.findViewById<TextView>(com.ixsalia.vip.R.id.tv_result)!!.setText(com.ixsalia.db.R.string.pos_alipay_pay_complete)
                btn_left.setText(com.ixsalia.db.R.string.pos_product_dialog_sure)
                btn_left.setOnClickListener { v ->
                    TrackViewHelper.trackViewOnClick(v)
                    confirm(extData)
                }
                btn_right.visibility = View.GONE
                // Success confirms at once; the button runs confirm again with the same extData,
                // and in both cases confirm still requires no submission in progress and a valid
                // order number.
                confirm(extData)
            }

            // These statuses stop the task and return to the barcode-wait panel without showing a
            // result.
            90000, 90001 -> {
                payTask.release()
                showBarcodePrepare()
            }
            // Shows the server message with an authorization button.
            20001 -> {
                ll_result.findViewById<ImageView>(com.ixsalia.vip.R.id.v_result_icon)!!.setBackgroundResource(com.ixsalia.vip.R.drawable.icon_warning)
                ll_result.findViewById<TextView>(com.ixsalia.vip.R.id.tv_result)!!.text = message
                btn_left.setText(com.ixsalia.vip.R.string.online_pay_auth)
                btn_left.setOnClickListener(onlineAuthListener)
                btn_left.visibility = View.VISIBLE
                btn_right.visibility = View.GONE
            }

            40004 -> {
                ll_result.findViewById<ImageView>(com.ixsalia.vip.R.id.v_result_icon)!!.setBackgroundResource(com.ixsalia.vip.R.drawable.icon_error)
                ll_result.findViewById<TextView>(com.ixsalia.vip.R.id.tv_result)!!.text =
                        if (StringUtils.isEmpty(message)) mContext.getString(com.ixsalia.db.R.string.pos_alipay_pay_fails) else message
                btn_left.visibility = View.GONE
                btn_right.visibility = View.VISIBLE
                btn_right.setOnClickListener(retryListener)
                btn_right.setText(com.ixsalia.db.R.string.pay_retry)
                btn_right.setTextColor(mContext.resources.getColor(com.ixsalia.db.R.color.red_color_10500))
            }

            // Marks the result as handled. Non-blank extData goes to showRetry with true;
            // otherwise the message, or a default failure text, is shown with the WeChat
            // authentication button.
            90002 -> {
                resultHandled = true
                if (!StringUtils2.isBlank(extData))
                    showRetry(extData, message, true)
                else {
                    when {
                        !StringUtils2.isBlank(message) -> {
                            ll_result.findViewById<TextView>(com.ixsalia.vip.R.id.tv_result)!!.text = message
                            tv_wechat_hint.text = message
                        }
                        else -> {
                            ll_result.findViewById<TextView>(com.ixsalia.vip.R.id.tv_result)!!.setText(com.ixsalia.db.R.string.pos_alipay_pay_fails)
                            tv_wechat_hint.text = ""
                        }
                    }
                    ll_result.findViewById<ImageView>(com.ixsalia.vip.R.id.v_result_icon)!!.setBackgroundResource(com.ixsalia.vip.R.drawable.icon_error)
                    btn_left.visibility = View.GONE
                    btn_right.visibility = View.VISIBLE
                    btn_right.setOnClickListener(wechatAuthListener)
                    btn_right.setText(com.ixsalia.vip.R.string.wechat_authentication)
                    btn_right.setTextColor(mContext.resources.getColor(com.ixsalia.db.R.color.red_color_10500))
                }
            }

            // Follows the 90002 branch, but calls showRetry with false and wires the right button
            // to alipayAuthListener.
            90003 -> {
                resultHandled = true
                if (!StringUtils2.isBlank(extData))
                    showRetry(extData, message, false)
                else {
                    when {
                        !StringUtils2.isBlank(message) -> {
                            ll_result.findViewById<TextView>(com.ixsalia.vip.R.id.tv_result)!!.text = message
                            tv_alipay_hint.text = message
                        }
                        else -> {
                            ll_result.findViewById<TextView>(com.ixsalia.vip.R.id.tv_result)!!.setText(com.ixsalia.db.R.string.pos_alipay_pay_fails)
                            tv_alipay_hint.text = ""
                        }
                    }
                    ll_result.findViewById<ImageView>(com.ixsalia.vip.R.id.v_result_icon)!!.setBackgroundResource(com.ixsalia.vip.R.drawable.icon_error)
                    btn_left.visibility = View.GONE
                    btn_right.visibility = View.VISIBLE
                    btn_right.setOnClickListener(alipayAuthListener)
                    btn_right.setText(com.ixsalia.vip.R.string.wechat_authentication)
                    btn_right.setTextColor(mContext.resources.getColor(com.ixsalia.db.R.color.red_color_10500))
                }
            }

            -1 -> {
                MessageDialog(mContext).show()
                ll_result.findViewById<ImageView>(com.ixsalia.vip.R.id.v_result_icon)!!.setBackgroundResource(com.ixsalia.vip.R.drawable.icon_warning)
                ll_result.findViewById<TextView>(com.ixsalia.vip.R.id.tv_result)!!.setText(com.ixsalia.db.R.string.pos_alipay_is_paid)
                btn_left.setOnClickListener(retryListener)
                btn_left.setText(com.ixsalia.vip.R.string.money_did_not_receive)
                btn_left.visibility = View.VISIBLE
                btn_right.visibility = View.VISIBLE
                btn_right.setOnClickListener { v ->
                    TrackViewHelper.trackViewOnClick(v)
                    retryPay(payType.toLong())
                }
                btn_right.setText(com.ixsalia.vip.R.string.money_has_been_received)
                btn_right.setTextColor(mContext.resources.getColor(com.ixsalia.db.R.color.red_color_10500))
            }
            // Matches the -1 prompt but does not open the extra MessageDialog.
            4, 6 -> {
                ll_result.findViewById<ImageView>(com.ixsalia.vip.R.id.v_result_icon)!!.setBackgroundResource(com.ixsalia.vip.R.drawable.icon_warning)
                ll_result.findViewById<TextView>(com.ixsalia.vip.R.id.tv_result)!!.setText(com.ixsalia.db.R.string.pos_alipay_is_paid)
                btn_left.setOnClickListener(retryListener)
                btn_left.setText(com.ixsalia.vip.R.string.money_did_not_receive)
                btn_left.visibility = View.VISIBLE
                btn_right.visibility = View.VISIBLE
                btn_right.setOnClickListener { v ->
                    TrackViewHelper.trackViewOnClick(v)
                    retryPay(payType.toLong())
                }
                btn_right.setText(com.ixsalia.vip.R.string.money_has_been_received)
                btn_right.setTextColor(mContext.resources.getColor(com.ixsalia.db.R.color.red_color_10500))
            }

            // Uses the same two buttons as the already-paid prompt, but shows the server's message
            // instead of the fixed text.
            40001, 40002 -> {
                ll_result.findViewById<ImageView>(com.ixsalia.vip.R.id.v_result_icon)!!.setBackgroundResource(com.ixsalia.vip.R.drawable.icon_warning)
                ll_result.findViewById<TextView>(com.ixsalia.vip.R.id.tv_result)!!.text = message
                btn_left.setOnClickListener(retryListener)
                btn_left.setText(com.ixsalia.vip.R.string.money_did_not_receive)
                btn_left.visibility = View.VISIBLE
                btn_right.visibility = View.VISIBLE
                btn_right.setOnClickListener { v ->
                    TrackViewHelper.trackViewOnClick(v)
                    retryPay(payType.toLong())
                }
                btn_right.setText(com.ixsalia.vip.R.string.money_has_been_received)
                btn_right.setTextColor(mContext.resources.getColor(com.ixsalia.db.R.color.red_color_10500))
            }

            -6 -> { // 该账户已被禁用。确认重新绑定之后，将重新启用
                payTask.release()
                checkAccountStatus(rootActivity)
            }
            else -> {

            }
        }
    }

    /**
     * order must be non-null, because the assertion on order.label throws otherwise. Returns false
     * without showing the dialog when the amount fails the checks; returns true after showing the
     * dialog and starting payment.
     */
    fun showWithOrder(order: SettlementItem?, scanMode: Boolean, settings: SettleSettingEntity,
                      isMemberPrice: Boolean): Boolean {
        this.isScanMode = scanMode
        paymentManager.setDiscountStrategy(settings)
        paySettings = settings

        // Per-show state is reset here so that flags from a previous order do not carry over.
        isPaySubmitted = false
        this.isMemberPrice = isMemberPrice
        resultHandled = false
        titleView.setText(com.ixsalia.util.R.string.pos_sweep_code_payment)
        titleView.setTextColor(mContext.resources.getColor(com.ixsalia.db.R.color.pay_blue_color))

        // A fresh order number is generated from the points flag and the current time; it is also
        // used to build the settlement entity below.
        orderNo = CommonUtil.generateOrderNo(paymentManager.isPointsEnabled(), Date())
        paymentManager.setProductEntities(order?.products)
        paymentManager.setOrderSource(order?.rowId ?: 0L)
        paymentManager.setTableNumbers(order!!.label, order.rowId)
        paymentManager.setRoundingEnabled(settings.isAmountRounding)
        paymentManager.setPack(order.isChecked)
        paymentManager.setTableInfo(order.payment)
        // The rounding amount is zeroed before recalculate so that the recalculation starts from
        // no rounding.
        paymentManager.setAmountRounding(0.0)
        paymentManager.setSettlementDialog(null)
        paymentManager.setOrderCalculator(order)
        // Must come after all the setters above, because getReceivedAmountText, read below,
        // reflects this recalculation.
        paymentManager.recalculate()

        setReady(false)
        setVisibleState(false)

        TextView(context).text = paymentManager.getReceivedAmountText()
        onlinePayEntity = OnlinePayEntity.Builder<Any>().run {
            withHandler(handler)
            withOrderNo(orderNo)
            withEntityType(0)
            withPayment(9L)
            withSecondPayment(false)
            withTotalAmount(paymentManager.getReceivedAmountText())
            withTvTotalAmount(TextView(context).also { it.text = paymentManager.getReceivedAmountText() })
            withUseType(2)
            // Records whether a presentation exists at build time.
            withDualPresentation(paymentManager.getPresentation() != null)
            withEntity(paymentManager.buildSettlementEntity(orderNo ?: throw NullPointerException()))
            build()
        }
        initPayEntity(onlinePayEntity)

        // A null amount text becomes 0.0, which the range check below rejects.
        val finalAmount = paymentManager.getReceivedAmountText()?.let { NumberParser.parseObjectDouble(it) } ?: 0.0


        when {
            // Barcode-only brands need more than 0.01: 0.01 is rejected here, while 0.02 passes on
            // to the general range check.
            BrandManage.getInstance().isBarcodeOnly() && finalAmount < 0.02 -> {
                ToastUtils.showResource(com.ixsalia.diamond.R.string.minimum_payment_amount_needs_to_be_greater_than_zero_point_zero_one)
                return false
            }
            // Accepts amounts from 0.01 to 100000000 inclusive; for example, 0.009 or 100000000.5
            // shows the out-of-range toast and returns false.
            finalAmount < 0.01 || finalAmount > 100000000 -> {
                ToastUtils.showResource(com.ixsalia.db.R.string.pos_alipay_AMOUNT_IS_OUT_RANG)
                return false
            }
            else -> {
                // The dialog is shown before startPayment so that the polling and panel changes
                // apply to a visible dialog; the presentation amounts are then updated to the
                // recalculated total.
                super.show()
                startPayment()
                // 实付金额变化，更新客显上的金额
                paymentManager.updatePresentationAmounts()
                return true
            }
        }
    }

    companion object
}
