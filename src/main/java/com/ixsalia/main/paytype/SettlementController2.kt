/*
 * Works out a POS order's settlement amounts from the product list and turns them into a
 * PosActivitySettementEntity that a SettlementSyncTask processes in the background. recalculate is
 * the main pass: it adds up product amounts with service charge and tax, picks the discount rate,
 * applies rounding, and sends the result through updateNeglectedChanges and setPayableAmount,
 * which also drive the customer display and the scale. setActualAmount works the other way,
 * deriving a discount rate from an edited amount. buildSettlementEntity checks the discount and
 * received amounts and fills the entity from the fields set by those passes, so recalculate must
 * run before it. showSettlement creates a task only while none is held, and the task's callbacks
 * clear the field again.
 */
package com.ixsalia.main.paytype
import io.reactivex.schedulers.Schedulers

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Pair

import com.ixsalia.basic.RootApplication
import com.ixsalia.db.AppConfiguration
import com.ixsalia.db.entity.PosActivityProductEntity
import com.ixsalia.db.entity.VipEntity
import com.ixsalia.entity.NeglectSettingsState
import com.ixsalia.main.PosActivitySettementEntity
import com.ixsalia.main.SettlementSyncTask
import com.ixsalia.member.setting.MemberSettings
import com.ixsalia.opentable.common.TableUtils
import com.ixsalia.opentable.common.entity.TableEntity
import com.ixsalia.pos.hardware.CustomerDisplayConfig
import com.ixsalia.pos.hold.PendingFullOrderDetail
import com.ixsalia.print.dualscreen.DualScreenPresentation
import com.ixsalia.product.TaxRuleCounter
import com.ixsalia.sync.view.Sync
import com.ixsalia.util.R
import com.ixsalia.util.log.Logger
import com.ixsalia.util.RoundingUtil
import com.ixsalia.util.helpers.Calculator
import com.ixsalia.util.helpers.NumberFormatter
import com.ixsalia.util.helpers.NumberParser
import com.ixsalia.util.helpers.StringUtils
import com.ixsalia.util.helpers.ToastUtils
import com.ixsalia.util.helpers.ZeroChecker
import com.ixsalia.main.scale.ScaleConnectionModel
import com.ixsalia.main.scale.ScaleManager

import org.json.JSONException

/**
 * productList is summed by recalculate and handed to the settlement entity. settlementCallback
 * receives every settlement that the SettlementSyncTask reports as ready.
 */
class SettlementController2(
    val context: Context,
    var productList: ArrayList<PosActivityProductEntity>,
    productDeleteData: ArrayList<PosActivityProductEntity>,
    val settlementCallback: (settlement: PosActivitySettementEntity, isAdd: Boolean) -> Unit
) {
    /**
     * When true, the discount is shown as its complement (a rate of 85 is shown as 15), and
     * buildSettlementEntity caps the rate at 100 instead of 300.
     */
    private val discountConvertion = context.resources.getBoolean(R.bool.is_DiscountConvertion)
    /**
     * When false, recalculate skips service charge, maxDiscountRate returns 100, VIP handling is
     * off and the entity's returnType becomes 3.
     */
    private var settlementEnabled = true
    private var totalAmount = 0.0                    // 总金额 = 开单总金额(包含服务费)
    private var serviceCharge = 0.0                 // 服务费
    private var nonDiscountAmount = 0.0              // 不支持打折的菜金额
    private var discountText: String? = null
    /**
     * Percentage of the discountable amount that is charged, where 100 means no discount. Set by
     * recalculate or by setDiscount.
     */
    private var discountRate = 0.0
    /**
     * Discounted amount, with rounding added when a VIP is active, formatted before small-change
     * neglect is applied.
     */
    private var actualAmount: String? = null
    /**
     * Formatted discounted amount from formatPayableAmount. It feeds absoluteDifference, the
     * display and the points deduction.
     */
    private var payableAmount: String? = null
    /**
     * first is the rule index passed to NeglectSettingsState.neglect and second is the matching
     * display text. It is only refreshed by recalculate, and only when neglect is enabled.
     */
    private var rulePair: Pair<Int, String>? = null
    /**
     * Non-null while a settlement task is pending. buildSettlementEntity returns null in that
     * state, which blocks duplicate submissions.
     */
    private var settlementDialog: SettlementSyncTask? = null
    private var table: TableEntity? = null
    private var tableName: String? = null
    private var tableNumbers: String? = null
    private var vip: VipEntity? = null
    private var vipEnabled = false
    /**
     * Rounding adjustment from RoundingUtil. formatPayableAmount, recalculate and
     * updateActualAmount overwrite it, and it is copied into the entity.
     */
    private var amountRounding = 0.0
    private var roundingEnabled = false
    /**
     * Formatted difference between the neglected and the original amount. It is empty when neglect
     * is off, which makes buildSettlementEntity skip it.
     */
    private var neglectSmallChanges: String? = null
    private var maxPoints = 0.0
    var orderSource = 0L
    var isPack = false
    /**
     * Set by recalculate and then overwritten by setPayableAmount, so it normally equals the
     * amount due. This is what lets buildSettlementEntity pass its received-amount check.
     */
    var receivedAmount: String? = null
        private set

    /**
     * Raw amount last passed to setPayableAmount. buildSettlementEntity parses it as the amount
     * due.
     */
    private var payableAmountString: String = ""

    private var pendingOrder : PendingFullOrderDetail? = null
    var presentation: DualScreenPresentation? = null
        private set

    /**
     * 更新系统配置（是否支持会员）
     */
    fun refreshVipSettings() {
        vipEnabled = AppConfiguration.getInstance().isVipEnabled()
        // The points are refreshed right away so that maxPoints follows the new VIP setting.
        refreshVipPoints()
    }

    /**
     * 显示客显
     */
    fun refreshPresentation() {
        // Shows the deduction on any presentation already bound, then binds the singleton if one
        // exists.
        presentation?.showDeduction(absoluteDifference)
        DualScreenPresentation.getInstance()?.let { bindPresentation(it) }
    }

    fun updatePresentation() {
        val presentation =presentation ?:return
        presentation.showDiscountRate(StringUtils.toDouble(discountText))
        // Shows the amount taken off. Example: total 200, non-discount 50 and rate 80 give a
        // discounted amount of 50 + 150 × 0.8 = 170, so 30 is shown.
        presentation.showDiscount(totalAmount - getDiscountedAmount(discountValue))
        presentation.showAmount(StringUtils.toDouble(actualAmount))
    }

    val absoluteDifference: Double
        get() = Math.abs(Calculator.subtractAll(payableAmount, remainingAmount))

    fun recalculate() {
        // Both sums are reset first so that repeated calls do not add onto earlier totals.
        totalAmount = 0.00
        nonDiscountAmount = 0.00

        for (posActivityProductEntity in productList) {
            var amountServiceCharge = 0.0
            if (settlementEnabled) {
                // A new TaxRuleCounter loads the tax list for each product.
                amountServiceCharge = posActivityProductEntity.getServiceChargeAndTax(
                    TaxRuleCounter(context).loadTaxList(true)
                )
            }
            // The product's tax-inclusive amount with add-on price, plus its service charge and
            // tax when settlement is enabled.
            val productAmount = posActivityProductEntity.amountContainTaxOfAddPrice + amountServiceCharge

            // Non-discountable products count in both sums, so totalAmount minus nonDiscountAmount
            // is the discountable part.
            if (posActivityProductEntity.isNotDiscount) nonDiscountAmount += productAmount
            totalAmount += productAmount
        }

        // Example with a default discount of 90: a VIP with discount 80 and VIP discount enabled
        // gives 80. With no VIP the candidate equals the default, so maxDiscountRate gives 90, or
        // 100 when nothing is discountable.
        discountRate = if (isDiscountApplicable) discountValueTest else maxDiscountRate

        discountText = NumberFormatter.formatDouble(if (discountConvertion) 100 - discountRate else discountRate)
        // Both start from the same discounted amount. formatPayableAmount adds rounding only when
        // no VIP is active.
        payableAmount = formatPayableAmount(discountValue)
        receivedAmount = formatPayableAmount(discountValue)
        // Subtracting 0 only turns the formatted string back into a number.
        var calculatedAmount = Calculator.subtractAll(payableAmount, 0)

        // Rounding is applied here only for an active VIP, the opposite case from
        // formatPayableAmount, so each path rounds once.
        if (roundingEnabled && isVipActive) { // 四舍五入
            amountRounding = RoundingUtil.getRoundingAmount(calculatedAmount)
            calculatedAmount += amountRounding
        }

        actualAmount = NumberFormatter.formatDouble(calculatedAmount)
        if (AppConfiguration.getInstance().isNeglectSmallChangesEnabled()) {
            // rulePair must be refreshed first, because updateNeglectedChanges falls back to the
            // unneglected amount while rulePair is null.
            rulePair = neglectSmallChangesRule
            updateNeglectedChanges(actualAmount!!)
        } else {
            neglectSmallChanges = ""
            // With neglect off, the actual amount becomes the amount due unchanged.
            setPayableAmount(actualAmount!!)
        }

        // Refreshes the customer display after all amounts are updated.
        CustomerDisplayConfig.refresh()
    }

    val discountValue: Double
        /**
         * 当前折扣
         */
        get() = discountRate

    /**
     * Falls back to 100 when no product can be discounted or settlement is disabled, otherwise
     * uses the configured default discount.
     */
    val maxDiscountRate: Double
        /**
         * 获取系统设置的折扣，没有可打折商品或未启用结算时为100
         *
         * @return
         */
        get() = if (isNoDiscountItems || !settlementEnabled) 100.0 else AppConfiguration.getInstance().getDefaultDiscount()

    /**
     * Also true for an empty product list, because both sums are then 0.
     */
    private val isNoDiscountItems: Boolean
        /**
         * 判断是否所有商品都不参与打折
         *
         * @return
         */
        get() = ZeroChecker.isNearZero(totalAmount - nonDiscountAmount)

    /**
     * Holds only when the VIP discount differs from the default, settlement is enabled and
     * something is discountable.
     */
    private val isDiscountApplicable: Boolean
        get() = discountValueTest != AppConfiguration.getInstance().getDefaultDiscount() && settlementEnabled && !isNoDiscountItems

    /**
     * Uses the VIP discount only when a VIP is set and the VIP discount setting is on. Whether the
     * VIP is active is not checked here.
     */
    private val discountValueTest: Double
        get() {
            if (vip != null) {
                if (AppConfiguration.getInstance().isVipDiscountEnabled()) {
                    return vip!!.discount
                }
            }
            return AppConfiguration.getInstance().getDefaultDiscount()
        }

    private val neglectSmallChangesRule: Pair<Int, String>
        /**
         * 从零头处理规则中获取处理方式与 dropDown 中显示的选择项
         */
        get() {
            // Array entry 0 pairs with index -1, and entries 1 to 4 pair with rule indexes 0 to 3,
            // so the array needs at least five entries. The checks run from one up to thousand,
            // and the first match wins.
            val neglectedChangesRules =
                context.resources.getStringArray(com.ixsalia.db.R.array.list_neglect_small_changes)
            try {
                val listState = NeglectSettingsState.getInstance()
                if (listState.isNeglectOne()) {
                    return Pair(0, neglectedChangesRules[1])
                } else if (listState.isNeglectTen()) {
                    return Pair(1, neglectedChangesRules[2])
                } else if (listState.isNeglectHundred()) {
                    return Pair(2, neglectedChangesRules[3])
                } else if (listState.isNeglectThousand()) {
                    return Pair(3, neglectedChangesRules[4])
                } else {
                    return Pair(-1, neglectedChangesRules[0])
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            // Reached only after a JSONException. It falls back to rule index 1 with array entry
            // 2.
            return Pair(1, neglectedChangesRules[2])
        }

    /**
     * real 应收金额 的值
     *
     * @return Double
     */
    val remainingAmount
        get() =
            if (Calculator.subtractAll(payableAmount, zeroValue) < 0) {
                0.0
            } else {
                Calculator.subtractAll(payableAmount, zeroValue)
            }

    /**
     * 刷新会员抵扣的积分
     */
    fun refreshVipPoints() {
        // Without an active VIP, maxPoints keeps its previous value.
        if (!this.isVipActive) {
            return
        }
        // Converts the VIP's point balance into a money amount through MemberSettings.
        maxPoints = NumberParser.parseObjectDouble(
            MemberSettings.getInstance().pointsToAmount(vip?.point!!.toDouble())
        )
        adjustPointsDeduction(
            if (payableAmount != null) (NumberParser
                .parseObjectDouble(payableAmount!!)) else 0.0
        )
    }

    fun adjustPointsDeduction(amount: Double) {
        if (this.isVipActive) {
            if (amount < maxPoints) {
                NumberFormatter.formatDouble(amount)
            } else {
                NumberFormatter.formatDouble(maxPoints)
            }
        }
    }

    /**
     * All three conditions are required: a VIP is set, VIP is enabled in the configuration, and
     * settlement is enabled.
     */
    private val isVipActive: Boolean
        /**
         * 会员是否可用
         *
         * @return
         */
        get() = vip != null && vipEnabled && settlementEnabled

    /**
     * 获取折后金额
     *
     * @param discountValue
     * @return
     */
    fun getDiscountedAmount(discountValue: Double): Double {
        //  折后金额   = 不打折的金额 +  打折的金额 (金额 x 折扣比率)
        return nonDiscountAmount + (totalAmount - nonDiscountAmount) / 100.0 * discountValue
    }

    /**
     * 设置折扣率及折扣文本
     *
     * @param percentageCounter
     */
    private fun setDiscount(percentageCounter: Double) {
        // Unlike recalculate, the text comes from toString rather than NumberFormatter. With
        // conversion on, a rate of 85.5 gives the text "14.5".
        this.discountRate = percentageCounter
        this.discountText = (if (discountConvertion) 100 - percentageCounter else percentageCounter).toString()

        Logger.debug("设置了折扣setDiscountTextViewValue：$percentageCounter")
    }

    /**
     * 反推折扣率
     * 公式： 折后折扣比例 = 100×（折后金额-不打折的菜金额）÷（已点菜金额-不打折的菜金额）
     *
     * @param discountedAmount
     * @return
     */
    private fun discountFromAmount(discountedAmount: Double): Double {
        // Inverse of getDiscountedAmount. Example: 170 with total 200 and non-discount 50 gives
        // (170 − 50) / 150 × 100 = 80.
        return (discountedAmount - nonDiscountAmount) / (totalAmount - nonDiscountAmount) * 100
    }

    /**
     * 按折扣计算应收金额，并格式化
     */
    private fun formatPayableAmount(discount: Double): String {
        var amount = getDiscountedAmount(discount)
        // Rounding here only applies without an active VIP. The VIP case is rounded later, in
        // recalculate or updateActualAmount.
        if (roundingEnabled && !isVipActive) {
            amountRounding = RoundingUtil.getRoundingAmount(amount)
            amount += amountRounding
        }
        return NumberFormatter.formatDouble(amount)
    }

    private fun updateActualAmount(amount: String) {
        // Negative results are floored at 0 on the next lines.
        var value = Calculator.subtractAll(amount, zeroValue)
        // 修改了金额
        if (value < 0) {
            value = 0.0
        }
        // Runs before the new amount is stored, so the deduction shown comes from the current
        // payableAmount.
        presentation?.showDeduction(absoluteDifference)
        if (roundingEnabled && this.isVipActive) { // 四舍五入
            amountRounding = RoundingUtil.getRoundingAmount(value)
            value += amountRounding
        }
        // The rounded value is passed on to neglect, which sets the amount due.
        actualAmount = NumberFormatter.formatDouble(value)
        presentation?.showAmount(value)
        updateNeglectedChanges(actualAmount!!)
    }

    fun setTable(table: TableEntity?) {
        this.table = table
    }

    fun setVip(vip: VipEntity?) {
        this.vip = vip
    }

    fun setRoundingEnabled(roundingEnabled: Boolean) {
        this.roundingEnabled = roundingEnabled
    }

    fun setSettlementDialog(settlementDialog: SettlementSyncTask?) {
        this.settlementDialog = settlementDialog
    }

    /**
     * 设置应收金额
     *
     * @param amount
     */
    fun setPayableAmount(amount: String) {
        // The raw string is kept for buildSettlementEntity, while receivedAmount gets the
        // formatted copy, so the full amount counts as received.
        payableAmountString = amount
        val v = parseAmount(payableAmountString)
        val formatted = NumberFormatter.formatDouble(v)
        receivedAmount = formatted
        CustomerDisplayConfig.showPayableAmount(formatted.toDouble())
        // The amount is sent to the scale only while its connection is open.
        if (ScaleConnectionModel.isScaleOpen()) {
            ScaleManager.getInstance().sendAmount(formatted.toDouble())
        }
        Logger.debug("这里是设置了积分抵扣金额：$payableAmountString")
    }

    /**
     * 设置折后应收
     *
     * @param amount
     */
    fun setActualAmount(amount: String) {
        // The order matters: the discount is derived from the new amount, rounding is reset so
        // updateActualAmount recomputes it, and then the display and neglect are updated.
        val finalAmount = parseAmount(amount)
        Logger.debug("修改折后金额后，再修改折扣")
        setDiscount(discountFromAmount(finalAmount))
        amountRounding = 0.0
        updateActualAmount(amount)
        adjustPointsDeduction(finalAmount)
        Logger.debug("这里是设置了折后应收：$amount")
    }

    private fun parseAmount(amount: String): Double {
        // An empty string counts as 0.
        return if (amount.length > 0) NumberParser.parseObjectDouble(amount) else 0.0
    }

    /**
     * 消去小数点零头
     *
     * @param s
     */
    private fun updateNeglectedChanges(s: String) {
        // Neglect needs both the setting and a rulePair, and rulePair is only assigned by
        // recalculate.
        if (AppConfiguration.getInstance().isNeglectSmallChangesEnabled() && rulePair != null) {
            val inputAmount = s.toDouble()
            val amount = NeglectSettingsState.neglect(
                inputAmount,
                rulePair!!.first
            )
            // Stored as the new amount minus the input, so it is negative when neglect lowers the
            // amount.
            neglectSmallChanges =
                NumberFormatter.formatValueGrouped(amount - inputAmount, true, false) + ""
            // The amount due becomes the neglected value, not the input.
            setPayableAmount(amount.toString())
        } else {
            neglectSmallChanges = ""
            setPayableAmount(s)
        }
    }

    /**
     * A null number falls back to the default table number from preferences. For the table order
     * types, a title is built only when a table is set. If no table is set, tableNumbers is left
     * as it was.
     */
    fun setTableInfo(tableNumbers: String?, tableId: Long) {
        if (isNullString(tableNumbers)) {
            this.tableNumbers = RootApplication.getPreferenceManager().getDefaultTableNumber().toString()
        } else {
            if (isTableOrderType(tableId)) {
                if (table != null) {
                    val numberEntity = table!!.getNumberEntity()
                    this.tableNumbers = tableNumbers
                    val finalEntity = TableUtils.getTableTitle(
                        context,
                        null,
                        StringUtils.toLong(tableNumbers),
                        true,
                        numberEntity.getRealPeople()
                    )
                    // The localized label and the number are appended only when the table number
                    // is non-zero. Otherwise the name is just "area-table".
                    if (table != null && numberEntity.getTableNumber() != 0) {
                        tableName =
                            finalEntity.areaName + "-" + finalEntity.tableName + "." + context.getString(com.ixsalia.diamond.R.string.open_table_number) + numberEntity
                                .getTableNumber()
                    } else {
                        tableName = finalEntity.areaName + "-" + finalEntity.tableName
                    }
                }
            } else {
                this.tableNumbers = tableNumbers
            }
        }
    }

    /**
     * Always 0.0, so remainingAmount and updateActualAmount subtract nothing.
     */
    val zeroValue: Double
        /**
         * 获取积分抵扣
         *
         * @return
         */
        get() = 0.0

    fun setPendingOrder(pendingOrder : PendingFullOrderDetail?){
        this.pendingOrder = pendingOrder
    }

    /**
     * 生成已取消的结算信息
     */
    fun buildCanceledEntity(orderNo : String): PosActivitySettementEntity? {
        // Returns null whenever building fails, including while a settlement task is pending.
        val entity = buildSettlementEntity(orderNo)
        if (entity != null) {
            entity.isCanceled = true
            return entity
        }
        return null
    }

    /**
     * @param orderNo order number
     * @param orderType
     */
    fun showSettlement(
        orderNo : String,
        orderType : Int
    ) {
        // buildSettlementEntity already returns null while a task exists. The next check guards
        // the same state again.
        val pos = buildSettlementEntity(orderNo) ?: return
        if (settlementDialog != null) {
            return
        }
        // onRetry reschedules the same task. onProductSync and onFinished clear the field so a
        // later settlement can start, and onProductSync also opens the Sync activity.
        settlementDialog = SettlementSyncTask(context, pos, false, object : SettlementSyncTask.SettlementCallback {
            override fun onSettlementReady(settlement: PosActivitySettementEntity, isAdd: Boolean) {
                settlementCallback(settlement, isAdd)
            }

            override fun onRetry() {
                showSettlementDialog()
            }

            override fun onProductSync() {
                //继续单据支付操作
                setSettlementDialog(null)
                val intent = Intent(context, Sync::class.java)
                context.startActivity(intent)
            }

            override fun onFinished() {
                setSettlementDialog(null)
            }

            override fun onOrderFailed(orderNo: String, errorMessage: String) {
            }

            override fun onComplete() {
            }
        })
        // The status and any pending order are set on the task before it is scheduled.
        settlementDialog?.onStatusChanged(orderType)
        pendingOrder?.let { settlementDialog?.setPendingOrderDetail(it) }
        showSettlementDialog()
    }

    private fun showSettlementDialog(){
        // Runs the task on an RxJava io thread. The field must be non-null at this point.
        Schedulers.io().scheduleDirect(settlementDialog!!)
    }

    /**
     * Shows a toast and returns null on any failed check. An exception is caught and printed, and
     * then whatever was built so far is returned: null if the failure came before construction,
     * otherwise a partly filled entity.
     */
    fun buildSettlementEntity(orderNo : String): PosActivitySettementEntity? {
        var tempResult: PosActivitySettementEntity? = null
        try {
            if (settlementDialog != null) {
                return null;
            }

            if (discountConvertion) {
                // With conversion on, discountText must parse as a number, and a value above 100
                // is rejected.
                if (java.lang.Double.compare(discountText.toString().toDouble(), 100.0) > 0) {
                    ToastUtils
                        .showResource(com.ixsalia.diamond.R.string.pos_pay_before_submit_null_check_toast3)
                    return null
                }
            } else {
                if (discountText != null && discountText!!.length < 0) {
                    ToastUtils
                        .showResource(com.ixsalia.diamond.R.string.pos_pay_before_submit_null_check_toast1)
                    return null
                }
            }

            val discountCounter = discountValue
            // Checks the rate itself, not the text. The upper bound is 100 with conversion on and
            // 300 without.
            val discountError = discountCounter > (if (discountConvertion) 100 else 300)
            if (discountError) {
                ToastUtils
                    .showResource(if (discountConvertion) com.ixsalia.db.R.string.pos_product_attribute_rule_value_error0_100 else com.ixsalia.diamond.R.string.pos_pay_before_submit_check_toast4)
                return null
            }

            if (discountCounter < 0) {
                ToastUtils.showResource(com.ixsalia.diamond.R.string.pos_pay_before_submit_check_toast5)
                return null
            }
            val dDividend = NumberParser.parseObjectDouble(payableAmountString)
            // A null receivedAmount counts as 0.
            var dRealReceived = if (receivedAmount != null)
                NumberParser.parseObjectDouble(receivedAmount!!)
            else
                0.0
            if (dRealReceived < 0) {
                ToastUtils
                    .showResource(com.ixsalia.diamond.R.string.pos_activity_settlement_received_not_negative)
                return null
            }
            // Received is capped at the amount due, so only an underpayment can fail the next
            // check.
            if (dRealReceived > dDividend) {
                dRealReceived = dDividend
            }

            // setPayableAmount sets both values from the same amount, so they normally match and
            // this check passes.
            if (dDividend - dRealReceived > 0.000001) {
                //应收-实收差价大于0.000001分
                if (settlementEnabled) {
                    ToastUtils.showResource(com.ixsalia.diamond.R.string.pos_pay_before_submit_check_toast2)
                } else {
                    ToastUtils.showResource(com.ixsalia.diamond.R.string.pos_pay_before_submit_check_toast3)
                }
                return null
            }

            //积分抵扣
            var usedCount = 0.0
            // When nothing is due and a VIP is set, the whole payableAmount is recorded as the
            // points deduction. Otherwise zeroValue, which is 0, is used.
            if (dDividend <= 0 && vip != null) {
                usedCount =
                    if (payableAmount != null) NumberParser.parseObjectDouble(
                        payableAmount!!
                    ) else 0.0
            } else {
                usedCount = zeroValue
            }
            //支付时候的，服务费
            serviceCharge = 0.0
            if (settlementEnabled) {
                for (entity in productList) {
                    val productAmount = entity.amountServiceCharge
                    //不参与打折商品，服务费不值参与计算
                    val discountRate = if (entity.isNotDiscount) 1.0 else discountValue / 100
                    serviceCharge += productAmount * discountRate
                }
            }
            // 构建PosActivitySettementEntity
            tempResult = PosActivitySettementEntity(
                settlementEnabled,
                productList,
                totalAmount,
                discountValue
            )
            // 0 when settlement is enabled, 3 when it is not.
            tempResult.returnType = if (settlementEnabled) 0 else 3
            tempResult.orderNo = orderNo
            tempResult.orderCreateTime =
                if (table != null) table?.getNumberEntity()!!.getCreateTime() else System.currentTimeMillis()
            tempResult.vipEntity = vip
            tempResult.pointsDeduction = usedCount
            tempResult.amountRounding = amountRounding
            tempResult.orderSource = orderSource
            tempResult.isPack = isPack
            tempResult.isOrderReceipts = true
            tempResult.isKitchenReceipts = true
            tempResult.setAmountServiceCharge(serviceCharge)
            //设置实际吃饭人
            table?.apply {
                // actualPerson is set only when a table is present.
                tempResult.actualPerson = TableUtils.getActualPerson(
                    realPerson,
                    drawerID,
                    settlementID,
                    createTime
                )
            }
            // Adds one pay type for the received amount when nothing is due or something was
            // received, and adds its amount to the entity's received total.
            if (dDividend == 0.0 || dRealReceived != 0.0) {
                val payTypeEntity = createBalancePayType(dRealReceived)
                if (payTypeEntity.payTypeID == 10007) {//alipay
                    tempResult.isHasAliPay = true
                }
                if (payTypeEntity.payTypeID == 10009) {//WeChat pay
                    tempResult.isHasWeChatPay = true
                }
                payTypeEntity.sSpareField1 = null
                tempResult.payTypeList.add(payTypeEntity)

                tempResult.receivedAmount += payTypeEntity.amount
            }
            // Table data is attached only when one of the table or takeout settings is on and
            // tableNumbers is non-empty. Order sources 7 and 14 with a table use that table's ID,
            // order number and name instead.
            if (isOnlinePayEnabled() && tableNumbers != null && tableNumbers!!.length > 0) {
                if ((orderSource.toInt() == 7 || orderSource.toInt() == 14) && table != null) {
                    tempResult.openTableNumbers = table!!.getID()
                    tempResult.tableNumbers = "${table!!.getID()}"
                    tempResult.openTableOrderNo = "${table!!.getNumberEntity().getOrderNo()}"
                    tempResult.openTableName = tableName
                } else {
                    tempResult.tableNumbers = tableNumbers
                }
            }
            if (!TextUtils.isEmpty(neglectSmallChanges)) {
                // The text is run through formatWithThousands and then parsed back to a double.
                var neglected = neglectSmallChanges?.let { NumberFormatter.formatWithThousands(it) }
                if (null == neglected) {
                    neglected = 0.toDouble().toString()
                }
                tempResult.setNeglectSmallChanges(
                    neglected.toDouble()
                )
            }
            return tempResult
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return tempResult
    }

    fun isNullString(tableNumbers: String?): Boolean {
        // Only null counts, so an empty string is kept as a table number.
        return tableNumbers == null
    }

    fun createBalancePayType(amount: Double): ExtendedPayTypeItem {
        // A pay type with fixed ID 10030, the given amount and a localized name.
        return ExtendedPayTypeItem(10030, amount, context.getString(com.ixsalia.vip.R.string.pos_paytype_other_wan_yue), 17)
    }

    // 判断桌位类型
    fun isTableOrderType(type: Long): Boolean {
        return type == 7L ||
                type == 14L ||
                type == 14L
    }

    /**
     * 在线支付可用
     *
     * @return
     */
    fun isOnlinePayEnabled(): Boolean {
        // True when any one of the open-table, table-number or takeout-number settings is enabled.
        return if (AppConfiguration.getInstance().isOpenTableEnabled() || AppConfiguration.getInstance().isTableNumberEnabled() || AppConfiguration.getInstance().isTakeoutNumberEnabled()) {
            true
        } else {
            false
        }
    }

    fun setAmountRounding(amountRounding: Double) {
        this.amountRounding = amountRounding
    }

    var isSettlementEnabled: Boolean
        get() = settlementEnabled
        set(songSettlement) {
            // The change only takes effect on the next recalculate or buildSettlementEntity.
            settlementEnabled = songSettlement
        }

    fun bindPresentation(presentation: DualScreenPresentation) {
        this.presentation = presentation
        // The deduction is shown before the try block, so it still appears if parsing fails, for
        // example while payableAmount or discountText is still null before the first recalculate.
        this.presentation!!.showDeduction(absoluteDifference)
        try {
            this.presentation!!.showAmount(java.lang.Double.parseDouble(payableAmount!!))
            this.presentation!!.showDiscountRate(java.lang.Double.parseDouble(discountText!!))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun clearPresentation() {
        // Later display updates are skipped until a presentation is bound again.
        presentation = null
    }

    fun setReprint(isReprint: Boolean) {
        // 空实现
    }
}
