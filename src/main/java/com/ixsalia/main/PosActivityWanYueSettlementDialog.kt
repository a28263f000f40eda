/*
 * Runs a WAN_YUE online payment for the current products: startSettlement configures a lazily
 * built SettlementController2 with table and rounding settings, recalculates, builds an
 * OnlinePayEntity and a JSON QR payload, then opens the inherited pay dialog. The controller holds
 * the products, amounts, VIP and pending order that this class's setters pass into it, and its
 * settled results go to the SettlementCallback given to the constructor. The pay callbacks record
 * each outcome through OnlinePayTasks and dismiss the dialog. The order number is kept in
 * payViewModel.sOrderNo, which each call to startSettlement sets again.
 */
package com.ixsalia.main

import android.widget.TextView
import com.ixsalia.basic.RootApplication
import com.ixsalia.db.AppConfiguration
import com.ixsalia.db.entity.PosActivityProductEntity
import com.ixsalia.db.entity.VipEntity
import com.ixsalia.entity.OnlinePayEntity
import com.ixsalia.main.paytype.SettlementCallback
import com.ixsalia.main.paytype.SettlementController2
import com.ixsalia.newpay.NewOnlinePayDialog
import com.ixsalia.newpay.OnlinePayTasks
import com.ixsalia.newpay.PayCallback
import com.ixsalia.opentable.common.entity.TableEntity
import com.ixsalia.pos.hold.PendingFullOrderDetail
import com.ixsalia.ui.ActivityRoot
import com.ixsalia.util.CommonUtil
import com.ixsalia.util.device.DeviceIdProvider
import com.ixsalia.util.helpers.NumberParser
import com.ixsalia.util.helpers.StringUtils
import com.ixsalia.util.helpers.ToastUtils
import com.ixsalia.diamond.R
import org.json.JSONArray
import org.json.JSONObject
import java.math.BigDecimal
import java.util.Date

/**
 * 収銀画面のセットルメントダイアログ
 */
class PosActivityWanYueSettlementDialog(val activity: ActivityRoot, productData: ArrayList<PosActivityProductEntity>,
                                        productDeleteData: ArrayList<PosActivityProductEntity>,
                                        private var dialog: SettlementCallback?): NewOnlinePayDialog(activity, 1) {

    companion object

    /**
     * Created on first access and then reused for the dialog's lifetime; its settle lambda reads
     * the current dialog field, so a null callback turns settlement results into no-ops.
     */
    val wanyueSettlementRepository by lazy {
        SettlementController2(activity, productData, productDeleteData) { settementEntity, sync -> dialog?.onSettled(settementEntity, sync) }
    }


    /**
     * Computed anew on each read from the controller's current productList and receivedAmount, so
     * it must be read after recalculate for the payload to match the amount being charged.
     */
    private val qrCode: String
        get() {
            val jsonRoot = JSONObject()
            jsonRoot.put("shopId", RootApplication.getDbHelper().shopId)
            jsonRoot.put("deviceId", DeviceIdProvider.getDeviceId(RootApplication.getInstance()))
            jsonRoot.put("productDescription", "" + RootApplication.getDbHelper().productDescription)
            val goodListJsonArray = JSONArray()
            for (temp in wanyueSettlementRepository.productList) {
                val goodItem = JSONObject()
                goodItem.put("id", temp.ID)
                goodItem.put("name", temp.getName())
                goodItem.put("num", temp.salesVolumes.toInt())
                // Prices go out in hundredths as integers: a salesPrice of 12.5 becomes
                // BigDecimal("12.5").movePointRight(2), which is 1250.
                goodItem.put("price", BigDecimal(temp.salesPrice.toString()).movePointRight(2).toInt())
                goodItem.put("discount", if (temp.isPlatformVerification) 1 else 0)
                goodListJsonArray.put(goodItem)
            }
            // The received amount is parsed to double, then scaled the same way; "8.3" becomes
            // 830.
            jsonRoot.put("amount",
                    BigDecimal(StringUtils.toDouble(wanyueSettlementRepository.receivedAmount).toString()).movePointRight(2).toInt())
            jsonRoot.put("goodList", goodListJsonArray)
            return jsonRoot.toString()
        }

    /**
     * Synchronized on the dialog so concurrent pay-error callbacks don't interleave their
     * showSettlement calls; requires sOrderNo to be set, which startSettlement does before any
     * callback can fire.
     */
    private fun updateTitle() {
        synchronized(this) {
            wanyueSettlementRepository.showSettlement(payViewModel.sOrderNo.value!!, 6)
        }
    }

    fun setPendingOrderDetail(pendingOrderDetail: PendingFullOrderDetail?) {
        wanyueSettlementRepository.setPendingOrder(pendingOrderDetail)
    }

    /**
     * Returns the SettlementCallback itself, possibly null; onPayResult uses it to deliver the
     * settled entity.
     */
    fun isAccountEnabled() = dialog

    fun updateProductData(productData: ArrayList<PosActivityProductEntity>) {
        // Stores a deep copy, so later edits to the caller's list don't change what is charged or
        // encoded in the QR payload.
        wanyueSettlementRepository.productList = CommonUtil.deepCopyList(productData)
    }

    /**
     * Refreshes VIP settings and the presentation each time the dialog starts, then shows the
     * callback.
     */
    override fun onStart() {
        super.onStart()
        wanyueSettlementRepository.refreshVipSettings()
        wanyueSettlementRepository.refreshPresentation()
        dialog?.show()
    }

    override fun onStop() {
        super.onStop()
        wanyueSettlementRepository.clearPresentation()
    }

    fun setVerified(verified: Boolean) {
        wanyueSettlementRepository.setReprint(verified)
    }

    fun setPrintEnabled(printEnabled: Boolean) {
        wanyueSettlementRepository.isSettlementEnabled = printEnabled
    }

    /**
     * The order of steps matters: the order number is set first, the controller is configured and
     * recalculated, and only then are receivedAmount, the settlement entity and the QR payload
     * read from it.
     */
    fun startSettlement(tableName: String?, tableId: Long, posTableEntity: TableEntity?, isPack: Boolean) {
        // A fresh order number on every call; the settlement-enabled flag is passed to the
        // generator along with the current time.
        payViewModel.sOrderNo.value = CommonUtil.getOrderNo(wanyueSettlementRepository.isSettlementEnabled, Date())
        val orderNo = payViewModel.sOrderNo.value
        // 开始结算
        wanyueSettlementRepository.apply {
            orderSource = tableId
            this.isPack = isPack
            setTable(posTableEntity)
            setTableInfo(tableName, tableId)
            setRoundingEnabled(AppConfiguration.getInstance().isRoundingEnabled())
            setAmountRounding(0.0)
            setSettlementDialog(null)
        }.recalculate()

        // Payment type 17 and use type 2 are passed as given; dual presentation is flagged only
        // when the controller currently has a presentation.
        val pay = OnlinePayEntity.Builder<PosActivitySettementEntity?>()
        pay.withOrderNo(orderNo)
        pay.withEntityType(0)
        pay.withPayment(17L)
        pay.withSecondPayment(false)
        pay.withTotalAmount(wanyueSettlementRepository.receivedAmount)
        pay.withTvTotalAmount(TextView(activity))
        pay.withUseType(2)
        pay.withDualPresentation(wanyueSettlementRepository.presentation != null)
        pay.withEntity(wanyueSettlementRepository.buildSettlementEntity(orderNo!!))
        val onlinePayEntity = pay.build()

        // A null amount counts as 0.0 and is rejected, so the dialog opens only for amounts from
        // 0.01 through 100000000. Rejection happens after the order number and controller state
        // were already updated.
        val receivedAmount = wanyueSettlementRepository.receivedAmount
        val totalAmount = receivedAmount?.let { NumberParser.parseObjectDouble(it) } ?: 0.0
        if (totalAmount < 0.01 || totalAmount > 100000000) {
            ToastUtils.showResource(com.ixsalia.db.R.string.pos_alipay_AMOUNT_IS_OUT_RANG)
            return
        }
        // Read once here so the payload matches the checked amount.
        val qrCode = this.qrCode
        super.showPayDialog("WAN_YUE", qrCode, onlinePayEntity, object : PayCallback {
            // On error, the returned result string is stored as the actual amount and the
            // settlement view is refreshed before the dialog closes.
            override fun onPayError(orderno: String, result: String) {
                wanyueSettlementRepository.setActualAmount(result)
                updateTitle()

                dismiss()

            }

            // Builds a new settlement entity for this order number, reports it as not synced, then
            // marks the online pay record as received.
            override fun onPayResult(result: String?) {
                val settlementController = isAccountEnabled()
                settlementController?.onSettled(wanyueSettlementRepository.buildSettlementEntity(orderNo!!), false)
                OnlinePayTasks.updateOnlinePayRecord(payViewModel.sOrderNo.value, resources.getString(R.string.received_the_money))
                dismiss()
            }

            override fun onPayStatus(cameraPay: Boolean, scanPay: Boolean, result: Int, message: String) {
                // Saves each status report using the entity held in the view model; the !!
                // requires that showPayDialog has stored it there.
                OnlinePayTasks.saveOnlinePay(result, message, payViewModel.onlinePayEntity.value!!)
            }

            override fun onCancel() {
                // A cancel records the exit message against the current order number and closes
                // without settling.
                OnlinePayTasks.updateOnlinePayRecord(payViewModel.sOrderNo.value, resources.getString(com.ixsalia.vip.R.string.exit_the_payment_pop_up_window))
                dismiss()
            }
        }, activity.supportFragmentManager, "myPay")


        // Runs after showPayDialog returns, not after payment completes.
        wanyueSettlementRepository.updatePresentation()

    }

    fun setVip(vipEntity: VipEntity?) {
        wanyueSettlementRepository.setVip(vipEntity)
    }
}
