/*
 * Shows the checkout dialog with the amount due, one button per payment method, and the amount
 * received and change. show() loads the current order into SettlementController, recalculates, and
 * takes the controller's result as the receivable amount, which prefills the received field. Every
 * edit of that field, and every change of payment method, recomputes the change. confirm() checks
 * the received amount and passes an order number to the controller. The controller then calls back
 * into buildPayTypeItem for the payment line and into the settled lambda, which reports to the
 * callback and closes the dialog. show() must run before confirm, or the receivable stays 0.
 */
package com.ixsalia.main

import android.text.Editable
import android.text.TextWatcher
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.ixsalia.db.bpartnercharge.AccountDao
import com.ixsalia.db.entity.PosActivityPayTypeItem
import com.ixsalia.db.entity.PosActivityProductEntity
import com.ixsalia.db.entity.VipEntity
import com.ixsalia.diamond.R
import com.ixsalia.main.module.coupon.dy.model.viewmodel.DyCouponSharedViewModel
import com.ixsalia.main.ordersettle.SettleSettingEntity
import com.ixsalia.main.paytype.SettlementCallback
import com.ixsalia.main.paytype.SettlementController
import com.ixsalia.pos.hold.PendingFullOrderDetail
import com.ixsalia.ui.ActivityRoot
import com.ixsalia.ui.dialog.BaseDialog2
import com.ixsalia.util.CommonUtil
import com.ixsalia.util.helpers.NumberFormatter
import com.ixsalia.util.helpers.NumberParser
import com.ixsalia.util.helpers.ToastUtils
import java.util.Date

/**
 * 结算弹框：应收金额、支付方式（现金与店里开启的收款账户）、实收与找零，确认后由 SettlementController
 * 生成结算单并交给结算任务保存。结果经 SettlementCallback 交回结算 Fragment。
 */
class PosActivitySettlementDialog(
    private val activity: ActivityRoot,
    private var settings: SettleSettingEntity,
    private val couponModel: DyCouponSharedViewModel,
    private var products: ArrayList<PosActivityProductEntity>,
    private val callback: SettlementCallback,
) : BaseDialog2(activity) {

    /** 由结算 Fragment 读写：为 true 时下次 onStart 只清掉它，不重新订阅 */
    var isSync = false

    private var settlementItem: SettlementItem? = null
    private var isSaleOrder = true
    private var isJumpWeChatSettlement = false
    private var isOpenMemberPrice = false
    private var scanCodeOrderNo: String? = null
    private var payTypes: List<PosActivityPayTypeItem> = emptyList()
    private var selectedPayType: PosActivityPayTypeItem? = null

    /** 应收（抹零、取整之后） */
    var receivableAmount = 0.0
        private set

    private val receivableView: TextView
    private val receivedView: EditText
    private val changeView: TextView
    private val payTypeLayout: LinearLayout
    /** 打印小票勾选框（PosSettlementDialogCallback 取消时把它取消勾选） */
    @JvmField
    val print_check: CheckBox

    /** 代码改动打印勾选框期间为 true（PosSettlementDialogCallback 设置） */
    @JvmField
    var isUpdatingPrintCheck = false

    /**
     * The four lambdas connect the controller back to the dialog. The first builds the payment
     * line, and the second forwards the finished entity and then dismisses, so the callback runs
     * while the dialog is still open. The last two relay print toggling and confirmation.
     */
    val controller = SettlementController(
        activity,
        { amount, settlementEntity -> buildPayTypeItem(amount, settlementEntity) },
        { settlementEntity, isSync ->
            callback.onSettled(settlementEntity, isSync)
            dismiss()
        },
        { isPrinting -> callback.onToggle(isPrinting) },
        { callback.onConfirm() },
    )

    /**
     * The !! lookups throw if the layout lacks any of these views. setPayTypeItemView runs last
     * because it needs payTypeLayout assigned.
     */
    init {
        setContentView(R.layout.pos_activity_settlement_dialog)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        receivableView = findViewById<TextView>(R.id.tv_settlement_receivable)!!
        receivedView = findViewById<EditText>(R.id.et_settlement_received)!!
        changeView = findViewById<TextView>(R.id.tv_settlement_change)!!
        payTypeLayout = findViewById<LinearLayout>(R.id.ll_settlement_pay_types)!!
        print_check = findViewById<CheckBox>(R.id.print_check)!!
        // Recomputes the change on every edit of the received amount.
        receivedView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                showChange()
            }
        })
        findViewById<Button>(R.id.btn_settlement_cancel)?.setOnClickListener {
            // The callback is told before cancel() closes the dialog.
            callback.onCancel()
            cancel()
        }
        findViewById<Button>(R.id.btn_settlement_confirm)?.setOnClickListener { confirm() }
        setPayTypeItemView()
    }

    fun setDeletedPendingOrder(pendingOrder: PendingFullOrderDetail?) {
        controller.setPendingOrder(pendingOrder)
    }

    fun setJumpWeChatSettlement(jump: Boolean) {
        isJumpWeChatSettlement = jump
    }

    /** 销售单（非退货单）：结算单按销售单保存，默认打印小票 */
    fun setIsSaleOrder(saleOrder: Boolean) {
        isSaleOrder = saleOrder
        controller.setPointsEnabled(saleOrder)
        print_check.isChecked = saleOrder
    }

    /**
     * 支付方式按钮：现金在前，其后是店里开启的收款账户；选中的方式用于本次收款。
     */
    fun setPayTypeItemView() {
        // Cash is always at index 0, so the list is never empty and payTypes[0] is a safe fallback
        // elsewhere.
        val list = ArrayList<PosActivityPayTypeItem>()
        list.add(PosActivityPayTypeItem(CASH_PAY_TYPE_ID, 0.0, context.getString(R.string.pos_report_transaction_pay_mode_cash), 0L))
        // use closes the DAO even if reading the accounts throws.
        AccountDao(context).use { dao ->
            for (account in dao.getAccounts(true, false)) {
                // Skips an account that reuses the cash ID, so cash appears only once.
                if (account.accountID != CASH_PAY_TYPE_ID) {
                    list.add(PosActivityPayTypeItem(account.accountID, 0.0, account.name, account.ID))
                }
            }
        }
        payTypes = list
        // Clears the old buttons so repeated calls do not stack them. Button i is built from
        // list[i], which selectPayType relies on.
        payTypeLayout.removeAllViews()
        for (item in list) {
            val button = Button(context)
            button.text = item.name
            button.setOnClickListener { selectPayType(item) }
            payTypeLayout.addView(button, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        }
        // Keeps the earlier choice if an item with the same ID is still in the list; otherwise it
        // falls back to cash.
        selectPayType(selectedPayType?.let { selected -> list.firstOrNull { it.payTypeID == selected.payTypeID } } ?: list[0])
    }

    private fun selectPayType(item: PosActivityPayTypeItem) {
        selectedPayType = item
        for (i in 0 until payTypeLayout.childCount) {
            // Matches by reference, so only the item objects from the current payTypes list
            // highlight a button.
            payTypeLayout.getChildAt(i).isSelected = payTypes[i] === item
        }
        // 只有现金会多收、找零；其他方式按应收收款
        if (item.payTypeID != CASH_PAY_TYPE_ID && isShowing) {
            receivedView.setText(NumberFormatter.formatDouble(receivableAmount))
        }
        showChange()
    }

    fun getSelectedPayType(): PosActivityPayTypeItem? = selectedPayType

    fun setPosActivitySettlementDialogEntity(item: SettlementItem?) {
        settlementItem = item
    }

    /**
     * 按本单算出应收并打开弹框；实收先填应收。
     */
    fun show(item: SettlementItem?, settleSetting: SettleSettingEntity) {
        settings = settleSetting
        settlementItem = item
        // With no item, or an item without products, the previous product list is kept.
        products = item?.products ?: products
        controller.setDiscountStrategy(settleSetting)
        controller.setProductEntities(products)
        controller.setOrderSource(item?.rowId ?: 0L)
        controller.setTableInfo(item?.payment)
        controller.setTableNumbers(item?.label, item?.rowId ?: 0L)
        controller.setRoundingEnabled(settleSetting.isAmountRounding)
        controller.setPack(item?.isChecked ?: false)
        // Rounding is reset to 0 before recalculate, so an amount from the previous order does not
        // carry over.
        controller.setAmountRounding(0.0)
        controller.setSettlementDialog(null)
        controller.setOrderCalculator(item)
        controller.recalculate()
        // The receivable is taken from the controller's text rather than a number, so it matches
        // what the controller displays.
        receivableAmount = NumberParser.parseLooseDouble(controller.getReceivedAmountText())
        receivableView.text = context.getString(R.string.pos_settlement_dialog_receivable_hint, NumberFormatter.formatDouble(receivableAmount))
        if (isJumpWeChatSettlement) {
            // Preselects WeChat only when such an account is in the list; otherwise the current
            // selection stays.
            payTypes.firstOrNull { it.payTypeID == WECHAT_PAY_TYPE_ID }?.let { selectPayType(it) }
        }
        // Always prefilled with the receivable, whichever method is selected.
        receivedView.setText(NumberFormatter.formatDouble(receivableAmount))
        super.show()
        callback.show()
    }

    /** 实收减应收；现金多收的部分找零 */
    fun getChangeAmount(): Double = changeOf(receivedAmount(), receivableAmount)

    private fun receivedAmount(): Double = NumberParser.parseLooseDouble(receivedView.text)

    private fun showChange() {
        changeView.text = context.getString(R.string.pos_pay_odd_change_title) + " " + NumberFormatter.formatDouble(getChangeAmount())
    }

    /**
     * 完成支付：实收不能为负，也不能少于应收；通过后生成单号交给 SettlementController 结算。
     */
    fun confirm(): Boolean {
        val received = receivedAmount()
        if (received < 0) {
            ToastUtils.showResource(R.string.pos_activity_settlement_received_not_negative)
            return false
        }
        // The tolerance absorbs floating-point error only. For example, received 9.9999999 against
        // 10 passes, but 9.99 against 10 is rejected.
        if (received + 0.000001 < receivableAmount) {
            ToastUtils.showResource(R.string.pos_settlement_dialog_received_not_enough)
            return false
        }
        // A stored scan-code order number takes precedence over a newly generated one.
        val orderNo = scanCodeOrderNo ?: CommonUtil.generateOrderNo(isSaleOrder, Date())
        return controller.settleOrder(orderNo)
    }

    /**
     * Called by the controller with the amount to book. It also stamps the sale or return flag and
     * the print choice onto the entity.
     */
    private fun buildPayTypeItem(amount: Double, settlementEntity: PosActivitySettementEntity): PosActivityPayTypeItem {
        // Falls back to cash when nothing has been selected yet.
        val payType = selectedPayType ?: payTypes[0]
        settlementEntity.isSaleOrder = isSaleOrder
        settlementEntity.isOrderReceipts = print_check.isChecked
        return PosActivityPayTypeItem(payType.payTypeID, amount, payType.name, payType.accountId).apply {
            if (payTypeID == CASH_PAY_TYPE_ID) {
                // Change is only set for cash, and is computed against the booked amount, not
                // receivableAmount.
                change = changeOf(receivedAmount(), amount)
            }
        }
    }

    fun clearCouponPresenterOperation() {
        // Sets the shared coupon pay amount back to 0.
        couponModel.setCouponPayAmount(0.0)
    }

    fun setScanCodeOrderNoNull() {
        scanCodeOrderNo = null
    }

    fun setVipEntity(vipEntity: VipEntity?) {
        controller.setVipEntity(vipEntity)
    }

    fun setIsOpenMemberPrice(open: Boolean) {
        isOpenMemberPrice = open
    }

    /** 小数位设置改了：按新的位数重新显示金额 */
    fun onChangeDecimalPoint() {
        // Reformats the stored receivable without recalculating it.
        receivableView.text = context.getString(R.string.pos_settlement_dialog_receivable_hint, NumberFormatter.formatDouble(receivableAmount))
        showChange()
    }

    companion object {
        /** 现金 */
        const val CASH_PAY_TYPE_ID = 10001
        /** 微信 */
        const val WECHAT_PAY_TYPE_ID = 10009

        /** 找零：实收多于应收的部分，不足时为 0（保留两位，避免 10.1 - 10 这类浮点尾数） */
        @JvmStatic
        fun changeOf(received: Double, receivable: Double): Double {
            // Rounds to cents before comparing. For example, 10.1 - 10 gives about 0.0999999,
            // times 100 is about 9.99999, which rounds to 10 and so to 0.1.
            val change = Math.round((received - receivable) * 100) / 100.0
            // An underpayment gives 0, never a negative amount.
            return if (change > 0) change else 0.0
        }
    }
}
