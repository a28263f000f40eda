/*
 * Holds the state of one checkout and turns it into a PosActivitySettementEntity that a
 * SettlementSyncTask submits on the RxJava io scheduler. The caller first supplies inputs through
 * the setters. recalculate() then derives the discounted, rounded and small-change-adjusted
 * payable and received texts. buildSettlementEntity() checks those texts and copies them, together
 * with products, promotions and table data, into the entity. settleOrder() wraps the entity in a
 * task whose callbacks toggle the waiting dialog and clear settlementDialog. A non-null
 * settlementDialog marks a submission in flight and blocks new builds. resumeSettlement()
 * re-submits an order stored during the last two minutes.
 */
package com.ixsalia.main.paytype
import io.reactivex.schedulers.Schedulers

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Pair
import com.ixsalia.basic.RootApplication
import com.ixsalia.db.entity.PosActivityPayTypeItem
import com.ixsalia.db.entity.PosActivityProductEntity
import com.ixsalia.db.entity.VipEntity
import com.ixsalia.entity.NeglectSettingsState
import com.ixsalia.entity.NewOpenTableInfo
import com.ixsalia.main.PosActivitySettementEntity
import com.ixsalia.main.PosControl
import com.ixsalia.main.ProductListMerger
import com.ixsalia.main.SettlementItem
import com.ixsalia.main.SettlementSyncTask
import com.ixsalia.main.ordersettle.SettleSettingEntity
import com.ixsalia.main.scale.ScaleConnectionModel
import com.ixsalia.main.scale.ScaleManager
import com.ixsalia.member.setting.MemberSettings
import com.ixsalia.models.TempProductDocModel
import com.ixsalia.pos.hardware.CustomerDisplayConfig
import com.ixsalia.pos.hold.PendingFullOrderDetail
import com.ixsalia.print.dualscreen.DualScreenPresentation
import com.ixsalia.sync.view.Sync
import com.ixsalia.ui.dialog.ConfirmDialog
import com.ixsalia.util.CommonlyMethod
import com.ixsalia.util.R
import com.ixsalia.util.RoundingUtil
import com.ixsalia.util.helpers.Calculator
import com.ixsalia.util.helpers.NumberFormatter
import com.ixsalia.util.helpers.NumberParser
import com.ixsalia.util.helpers.StringUtils
import org.json.JSONException
import kotlin.math.abs

/**
 * 结算业务控制器。
 */
class SettlementController(
    val context: Context,
    private val getPosActivityPayTypeItem: (Double, PosActivitySettementEntity) -> PosActivityPayTypeItem?,
    val settlementSuccessCallBack: (PosActivitySettementEntity, Boolean) -> Unit,
    val showWaitingDialog: (Boolean) -> Unit,
    val finishRunnable: () -> Unit,
) {
    /**
     * Read once from resources; when true, the discount ratio must stay within 0–100 instead of up
     * to 300 in buildSettlementEntity.
     */
    private val discountConversion = context.resources.getBoolean(R.bool.is_DiscountConvertion)

    /**
     * Dereferenced with !! in recalculate, setRounding, refreshDiscountEnabled and
     * isSpecialOrderMode, so it must be set before any of them runs.
     */
    private var discountStrategy: SettleSettingEntity? = null
    private var tableInfo: NewOpenTableInfo? = null
    private var productEntities: ArrayList<PosActivityProductEntity>? = null
    private var pendingOrder: PendingFullOrderDetail? = null
    /**
     * Must be set before recalculate or buildSettlementEntity, which read it with !!.
     */
    private var orderCalculator: SettlementItem? = null
    private var vipEntity: VipEntity? = null
    private var presentation: DualScreenPresentation? = null
    /**
     * Non-null while a settlement task exists; buildSettlementEntity returns null then. Only the
     * onFinished and onProductSync callbacks of settleOrder set it back to null.
     */
    private var settlementDialog: SettlementSyncTask? = null

    private var totalAmount = 0.0
    /**
     * Percentage taken from the order calculator and used as the multiplier in applyDiscountRate.
     */
    private var discountRate = 0.0
    /**
     * Reset to 100 by every recalculate and checked against the 0–100 or 0–300 bounds in
     * buildSettlementEntity.
     */
    private var discountRatio = 0.0
    /**
     * Added to on every buildSettlementEntity call while pointsEnabled is true.
     */
    private var serviceChargeTotal = 0.0
    private var amountRounding = 0.0
    private var memberPointsAmount = 0.0

    /**
     * Final payable text after rounding and any small-change rule, set only by
     * updatePayableAmount.
     */
    private var payableAmount: String = ""
    private var receivedAmountText: String? = null
    private var discountAmountText: String? = null
    private var discountRatioText: String? = null
    /**
     * First is the rule index passed to NeglectSettingsState.applyRule, second is its label from
     * the string array.
     */
    private var neglectRulePair: Pair<Int, String>? = null
    /**
     * Formatted difference between the rule-rounded and unrounded payable; empty when no rule
     * applied.
     */
    private var neglectSmallChanges = ""

    private var tableNumbers: String? = null
    private var openTableName: String? = null
    /**
     * Codes 7, 14 and 17 count as table orders, 17 also merges products and enables table fields,
     * and 15 appends the pending order's products.
     */
    private var orderSource = 0L
    private var discountEnabled = false
    private var roundingEnabled = false
    /**
     * Defaults to true, so points and service-charge accumulation apply until a caller turns them
     * off.
     */
    private var pointsEnabled = true
    private var isPack = false

    fun setProductEntities(entities: ArrayList<PosActivityProductEntity>?) {
        productEntities = entities
    }

    fun setOrderCalculator(calculator: SettlementItem?) {
        orderCalculator = calculator
    }

    fun setTableInfo(info: NewOpenTableInfo?) {
        tableInfo = info
    }

    fun setPendingOrder(order: PendingFullOrderDetail?) {
        pendingOrder = order
    }

    /**
     * Has the same effect as setPendingOrder.
     */
    fun updatePendingOrder(order: PendingFullOrderDetail?) {
        pendingOrder = order
    }

    fun setVipEntity(entity: VipEntity?) {
        vipEntity = entity
    }

    fun setRoundingEnabled(enabled: Boolean) {
        roundingEnabled = enabled
    }

    fun setPack(value: Boolean) {
        isPack = value
    }

    fun setSettlementDialog(dialog: SettlementSyncTask?) {
        settlementDialog = dialog
    }

    fun setDiscountStrategy(entity: SettleSettingEntity?) {
        discountStrategy = entity
    }

    fun setAmountRounding(value: Double) {
        amountRounding = value
    }

    fun setOrderSource(source: Long) {
        orderSource = source
    }

    fun setPointsEnabled(value: Boolean) {
        pointsEnabled = value
    }

    fun isPointsEnabled(): Boolean = pointsEnabled

    /**
     * Null input takes the preference default table number. Empty text is not treated as null. A
     * non-table order type stores the text as given. A table order type with no tableInfo leaves
     * the previous value, so setTableInfo should come first.
     */
    fun setTableNumbers(tableNumber: String?, orderType: Long) {
        if (isNullText(tableNumber)) {
            tableNumbers = RootApplication.getIxsaliaPreferenceManager().getDefaultTableNumber().toString()
            return
        }

        if (!isTableOrderType(orderType)) {
            tableNumbers = tableNumber
            return
        }

        if (tableInfo == null) {
            return
        }

        tableNumbers = tableNumber
        openTableName = tableInfo?.openTableName
    }

    /**
     * Synchronized so concurrent resumes for the same controller do not overlap while loading the
     * stored order. It does not touch settlementDialog, so it is not blocked by an in-flight
     * settleOrder.
     */
    @SuppressLint("LongLogTag")
    @Synchronized
    fun resumeSettlement(orderNo: String) {
        val tempProductDocModel = TempProductDocModel(RootApplication.getAppContext())
        // Searches a window from now minus 120000 ms (2 × 60 × 1000) up to now, so older saved
        // orders are not found.
        val settlementEntity = tempProductDocModel.getOrderObject(
            PosActivitySettementEntity::class.java,
            orderNo,
            System.currentTimeMillis() - 2 * 60 * 1000,
            System.currentTimeMillis(),
        )
        // The model is closed before the null check, so it is released on both paths.
        tempProductDocModel.close()
        if (settlementEntity == null) {
            return
        }

        val syncTask = SettlementSyncTask(
            RootApplication.getAppContext(),
            settlementEntity,
            false,
            true,
            object : SettlementSyncTask.SettlementCallback {
                override fun onProductSync() {}

                override fun onSettlementReady(
                    settementEntity: PosActivitySettementEntity,
                    fast: Boolean,
                ) {
                }

                override fun onComplete() {
                    finishRunnable.invoke()
                }

                override fun onOrderFailed(orderNo: String?, message: String?) {}

                override fun onRetry() {
                    // A retry reloads the order from storage and schedules a fresh task instead of
                    // rerunning this one.
                    resumeSettlement(orderNo)
                }

                override fun onFinished() {}
            },
        )
        // The task runs off the calling thread, and its callbacks may also arrive off it.
        Schedulers.io().scheduleDirect(syncTask)
    }

    /**
     * Returns false when validation fails or a task already exists, and true once the new task has
     * been scheduled.
     */
    fun settleOrder(orderNo: String): Boolean {
        val settlementEntity = buildSettlementEntity(orderNo) ?: return false
        if (settlementDialog != null) {
            return false
        }

        // Each callback below hides this dialog again, so every outcome clears it.
        showWaitingDialog(true)
        settlementDialog = SettlementSyncTask(
            context,
            settlementEntity,
            false,
            true,
            object : SettlementSyncTask.SettlementCallback {
                override fun onComplete() {
                    finishRunnable.invoke()
                    showWaitingDialog(false)
                }

                override fun onFinished() {
                    // Clearing the field re-enables buildSettlementEntity for the next order.
                    settlementDialog = null
                    showWaitingDialog(false)
                }

                override fun onProductSync() {
                    showWaitingDialog(false)
                    // Also cleared here, because the flow moves to the Sync screen instead of
                    // finishing.
                    settlementDialog = null
                    context.startActivity(Intent(context, Sync::class.java))
                }

                override fun onRetry() {
                    showWaitingDialog(false)
                    // Reschedules the same task instance still held in settlementDialog.
                    showSettlementDialog()
                }

                override fun onOrderFailed(orderNo: String?, message: String?) {
                    showWaitingDialog(false)
                    // The flag is turned off before the dialog is shown, so the hint appears at
                    // most once until the preference is reset elsewhere. settlementDialog is left
                    // as is.
                    if (RootApplication.getIxsaliaPreferenceManager().isShowSettlementHandlerHint()) {
                        RootApplication.getIxsaliaPreferenceManager().setShowSettlementHandlerHint(false)
                        val confirmDialog = ConfirmDialog(context, 3, this@SettlementController.SettlementConfirmListener())
                        confirmDialog.setTitleText(RootApplication.getAppContext().getString(com.ixsalia.db.R.string.crash_m_dialog_t))
                        confirmDialog.setMessageText(RootApplication.getAppInstance().getString(com.ixsalia.diamond.R.string.to_settlement_handler_hint))
                        confirmDialog.setConfirmText(RootApplication.getAppContext().getString(com.ixsalia.diamond.R.string.go_to_handler))
                        confirmDialog.show()
                    }
                }

                override fun onSettlementReady(
                    settementEntity: PosActivitySettementEntity,
                    fast: Boolean,
                ) {
                    settlementSuccessCallBack(settementEntity, fast)
                    showWaitingDialog(false)
                }
            },
        )
        // The pending order is attached before scheduling, so the task sees it from its first run.
        pendingOrder?.let { settlementDialog?.setPendingOrderDetail(it) }
        if (hasVipPreference()) {
            showSettlementDialog()
        } else {
            showSettlementDialog()
        }
        return true
    }

    /**
     * Uses the same checks as settlement but schedules no task; the caller gets a canceled entity,
     * or null if validation fails.
     */
    fun cancelOrder(orderNo: String): PosActivitySettementEntity? {
        val settlementEntity = buildSettlementEntity(orderNo) ?: return null
        settlementEntity.isCanceled = true
        return settlementEntity
    }

    /**
     * Checks run in order: in-flight task, ratio text limit, ratio bounds, negative received. Each
     * failed check shows a toast and yields null.
     */
    fun buildSettlementEntity(orderNo: String): PosActivitySettementEntity? {
        if (settlementDialog != null) {
            return null
        }

        if (discountConversion &&
            discountRatioText.toString().toDouble().compareTo(100.0) > 0
        ) {
            CommonlyMethod.showToast(com.ixsalia.diamond.R.string.pos_pay_before_submit_null_check_toast3)
            return null
        }

        // Example: a ratio of 150 passes when conversion is off (limit 300) but is rejected when
        // it is on (limit 100).
        if (getDiscountRatio() > if (discountConversion) 100 else 300) {
            CommonlyMethod.showToast(
                if (discountConversion) {
                    com.ixsalia.db.R.string.pos_product_attribute_rule_value_error0_100
                } else {
                    com.ixsalia.diamond.R.string.pos_pay_before_submit_check_toast4
                },
            )
            return null
        }

        if (getDiscountRatio() < 0.0) {
            CommonlyMethod.showToast(com.ixsalia.diamond.R.string.pos_pay_before_submit_check_toast5)
            return null
        }

        val parsedPayableAmount = CommonlyMethod.parseDouble(payableAmount)
        var parsedReceivedAmount = CommonlyMethod.parseDouble(receivedAmountText)
        if (parsedReceivedAmount < 0.0) {
            CommonlyMethod.showToast(com.ixsalia.diamond.R.string.pos_activity_settlement_received_not_negative)
            return null
        }

        // Received is capped at payable; for example, payable 80 and received 100 store 80.
        if (parsedReceivedAmount > parsedPayableAmount) {
            parsedReceivedAmount = parsedPayableAmount
        }

        // Only a zero or negative payable takes the discounted amount text; otherwise
        // getPendingZero gives 0.0.
        val pointsDeduction = if (parsedPayableAmount <= 0.0) {
            CommonlyMethod.parseDouble(discountAmountText)
        } else {
            getPendingZero()
        }

        // productEntities must be non-null here.
        val appendedProducts = CommonlyMethod.copyList(productEntities!!)
        appendPendingProducts(appendedProducts)
        if (pointsEnabled) {
            for (entity in appendedProducts) {
                // Discountable items are scaled by ratio/100. Example: a service charge of 10 at
                // ratio 90 adds 9; an isNotDiscount item adds the full 10.
                serviceChargeTotal += entity.getAmountServiceCharge() * if (entity.isNotDiscount) 1.0 else getDiscountRatio() / 100.0
            }
        }

        // Only order source 17 merges the product lines.
        val productList = if (orderSource == 17L) {
            ProductListMerger.mergeProducts(appendedProducts)
        } else {
            appendedProducts
        }

        val settlementEntity = PosActivitySettementEntity(pointsEnabled, productList, totalAmount)
        settlementEntity.discount = getDiscountRatio()
        settlementEntity.orderDiscountAmount = 0.0
        // Both old-sum fields receive the same calculator value.
        settlementEntity.oldSumAmountNoTax = orderCalculator!!.getOldSumAmount()
        settlementEntity.oldSumAmountContainTaxOfAddPriceAndProductPromotion =
            orderCalculator!!.getOldSumAmount()
        settlementEntity.unJoinProductPromotionAmount = orderCalculator?.getUnJoinProductPromotionAmount() ?: 0.0
        settlementEntity.orderPromotionAmount = orderCalculator?.getOrderPromotionAmount() ?: 0.0
        settlementEntity.orderPromotionEntity = orderCalculator?.getOrderPromotionEntity()
        settlementEntity.promotionEntities =
            if (orderCalculator?.getPromotionEntities() == null) ArrayList() else orderCalculator?.getPromotionEntities()
        settlementEntity.productPromotionAmount = orderCalculator?.getProductPromotionAmount() ?: 0.0
        settlementEntity.productSumSalesVolume = orderCalculator?.getProductSumSalesVolume() ?: 0.0
        settlementEntity.productSumExtraCoupon = orderCalculator?.getProductSumExtraCoupon() ?: 0.0
        settlementEntity.productPartInMemberPointRatio = orderCalculator?.getProductPartInMemberPointRatio() ?: 0.0
        settlementEntity.orderNo = orderNo
        settlementEntity.vipEntity = vipEntity
        settlementEntity.pointsDeduction = pointsDeduction
        settlementEntity.amountRounding = amountRounding
        settlementEntity.orderSource = orderSource
        settlementEntity.isPack = isPack
        settlementEntity.isOrderReceipts = true
        settlementEntity.isKitchenReceipts = true
        settlementEntity.guiderUser = Pair.create("", "")
        settlementEntity.orderRemark = ""
        settlementEntity.setServiceChargeTaxName(orderCalculator?.getServiceChargeTaxName())
        settlementEntity.setAmountServiceCharge(orderCalculator?.getAmountServiceCharge() ?: 0.0)

        // A pay-type item is added when payable is zero or something was received. For example,
        // payable 50 with received 0 adds none. The callback must return a non-null item, because
        // its amount is read with !!.
        if (parsedPayableAmount == 0.0 || parsedReceivedAmount != 0.0) {
            val payTypeItem = getPosActivityPayTypeItem(parsedReceivedAmount, settlementEntity)
            settlementEntity.payTypeList.add(payTypeItem)
            settlementEntity.receivedAmount =
                settlementEntity.receivedAmount + (payTypeItem?.amount!!)
        }

        tableInfo?.let { settlementEntity.actualPerson = it.tableInfo }
        // Table fields are written only in special mode with non-empty tableNumbers. Table sources
        // with tableInfo take IDs from tableInfo; otherwise the stored tableNumbers text is used.
        if (isSpecialOrderMode() && !tableNumbers.isNullOrEmpty()) {
            if (tableInfo != null &&
                (orderSource.toInt() == 7 || orderSource.toInt() == 14 || orderSource.toInt() == 17)
            ) {
                settlementEntity.openTableNumbers = tableInfo!!.tableId
                settlementEntity.tableNumbers = tableInfo!!.tableId.toString() + ""
                settlementEntity.openTableOrderNo = tableInfo!!.orderNo
                settlementEntity.openTableName = openTableName
            } else {
                settlementEntity.tableNumbers = tableNumbers
            }
        }

        // The stored text is formatted to a decimal and parsed again before being set on the
        // entity.
        if (!TextUtils.isEmpty(neglectSmallChanges)) {
            val amountText = CommonlyMethod.formatDecimal(neglectSmallChanges.toDouble())
            settlementEntity.setNeglectSmallChanges(amountText.toDouble())
        }
        return settlementEntity
    }

    /**
     * Pushes the deduction to the current screen, then rebinds to the shared instance if one
     * exists.
     */
    fun refreshPresentation() {
        presentation?.showDeduction(getDifferenceAmount())
        val activePresentation = DualScreenPresentation.getInstance()
        if (activePresentation != null) {
            bindPresentation(activePresentation)
        }
    }

    /**
     * Payable text after rounding but before any small-change rule; used for the presentation
     * amount.
     */
    private var payableAmountText: String? = null

    fun getPresentation(): DualScreenPresentation? = presentation

    /**
     * The discounted amount minus getPendingZero (0.0), floored at zero; for example "-5" gives 0.
     */
    fun getPendingAmount(): Double {
        val remaining = Calculator.subtractAll(*arrayOf<Any?>(discountAmountText, getPendingZero()))
        return if (remaining < 0) 0.0 else remaining
    }

    /**
     * With pending = max(discount, 0), this is 0 for a non-negative discount and |discount|
     * otherwise; for example -5 gives 5.
     */
    fun getDifferenceAmount(): Double = abs(Calculator.subtractAll(*arrayOf<Any?>(discountAmountText, getPendingAmount())))

    fun getPendingZero(): Double = 0.0

    fun bindPresentation(presentation: DualScreenPresentation) {
        this.presentation = presentation
        this.presentation!!.showDeduction(getDifferenceAmount())
        // The deduction is already shown, so a null or unparsable text only skips the amount and
        // rate; the error is printed.
        try {
            this.presentation!!.showAmount(discountAmountText!!.toDouble())
            this.presentation!!.showDiscountRate(discountRatioText!!.toDouble())
        } catch (throwable: Exception) {
            throwable.printStackTrace()
        }
    }

    fun clearPresentation() {
        presentation = null
    }

    /**
     * Rounding is applied once: inside formatDiscountedAmount when member points are unusable, or
     * below when they are usable. With the ratio fixed at 100, applyDiscountRate returns
     * discountRate itself; for example, a rate of 85.5 gives "85.5".
     */
    fun recalculate() {
        totalAmount = orderCalculator!!.getTotalAmount()
        discountRatio = 100.0
        discountRatioText = "100"
        discountRate = orderCalculator!!.getDiscountRate()
        discountAmountText = formatDiscountedAmount(getDiscountRatio())
        // Overwritten again by updatePayableAmount at the end of this method.
        receivedAmountText = formatDiscountedAmount(getDiscountRatio())

        var tempPayableAmount = Calculator.subtractAll(
            *arrayOf<Any?>(discountAmountText, 0),
        )
        if (roundingEnabled && canUseMemberPoints()) {
            amountRounding = RoundingUtil.getRoundingAmount(tempPayableAmount)
            tempPayableAmount += amountRounding
        }
        payableAmountText = NumberFormatter.formatDouble(tempPayableAmount)
        // With the switch on, the rule is chosen before setRounding reads it.
        if (discountStrategy!!.isNeglectSmallChangeSwitchOpen) {
            neglectRulePair = computeNeglectRule()
            setRounding(payableAmountText!!)
        } else {
            neglectSmallChanges = ""
            updatePayableAmount(payableAmountText!!)
        }
        CustomerDisplayConfig.refresh()
    }

    fun updatePresentationAmounts() {
        val localPresentation = presentation
        if (localPresentation != null) {
            localPresentation.showDiscountRate(StringUtils.toDouble(discountRatioText))
            // Example: total 100, discountRate 90 and ratio 100 show a discount of 100 − 90 = 10.
            localPresentation.showDiscount(totalAmount - applyDiscountRate(getDiscountRatio()))
            localPresentation.showAmount(StringUtils.toDouble(payableAmountText))
        }
    }

    fun refreshDiscountEnabled() {
        discountEnabled = discountStrategy!!.isMemberPointDeductionOpen
        refreshMemberPoints()
    }

    /**
     * canUseMemberPoints guarantees vipEntity is non-null; its point must also be non-null for the
     * !!.
     */
    fun refreshMemberPoints() {
        if (!canUseMemberPoints()) {
            return
        }
        // The member's points are converted to a money amount and then capped at the discounted
        // amount.
        val tempMemberString = MemberSettings.getInstance().convertPointsToAmount(vipEntity?.point!!.toDouble())
        memberPointsAmount = NumberParser.parseObjectDouble(tempMemberString)
        applyMemberPointsLimit(
            discountAmountText?.let { NumberParser.parseObjectDouble(it) } ?: 0.0,
        )
    }

    private fun formatDiscountedAmount(ratio: Double): String {
        var tempDiscountAmount = applyDiscountRate(ratio)
        if (roundingEnabled && !canUseMemberPoints()) {
            amountRounding = RoundingUtil.getRoundingAmount(tempDiscountAmount)
            tempDiscountAmount += amountRounding
        }
        return NumberFormatter.formatDouble(tempDiscountAmount)
    }

    /**
     * Example: discountRate 80 and amount 50 give 0.8 × 50 = 40.
     */
    fun applyDiscountRate(amount: Double): Double = discountRate / 100 * amount

    /**
     * Empty text counts as 0.0 instead of being parsed.
     */
    private fun parseAmount(text: String): Double =
        if (text.isNotEmpty()) NumberParser.parseObjectDouble(text) else 0.0

    /**
     * Received is set to the payable amount and sent to the customer display, and to the scale
     * when it is connected.
     */
    fun updatePayableAmount(payableAmountString: String) {
        payableAmount = payableAmountString
        val payableAmountDouble = parseAmount(payableAmount)
        receivedAmountText = NumberFormatter.formatDouble(payableAmountDouble)
        CustomerDisplayConfig.showAmount(receivedAmountText!!.toDouble())
        if (ScaleConnectionModel.isScaleOpen()) {
            ScaleManager.getInstance().sendAmount(receivedAmountText!!.toDouble())
        }
        CommonlyMethod.debugLog("这里是设置了积分抵扣金额：$payableAmount")
    }

    fun getReceivedAmountText(): String? = receivedAmountText

    /**
     * Without the switch or a chosen rule, the amount passes through unchanged and the small
     * change is cleared.
     */
    private fun setRounding(amountText: String) {
        if (!discountStrategy!!.isNeglectSmallChangeSwitchOpen || neglectRulePair == null) {
            neglectSmallChanges = ""
            updatePayableAmount(amountText)
            return
        }

        val amount = amountText.toDouble()
        val roundingAmount = NeglectSettingsState.applyRule(amount, neglectRulePair!!.first)
        // Rounded minus original; for example, if the rule maps 12.34 to 12.30, this holds the
        // formatted −0.04.
        neglectSmallChanges =
            NumberFormatter.formatAmount(roundingAmount - amount, true, false) + ""
        updatePayableAmount(roundingAmount.toString())
    }

    /**
     * Rule n maps to index n−1 with label neglectArray[n]; no rule gives (-1, neglectArray[0]). A
     * JSONException falls back to (1, neglectArray[2]), so the array needs at least five entries.
     */
    private fun computeNeglectRule(): Pair<Int, String> {
        val neglectArray = context.resources.getStringArray(com.ixsalia.db.R.array.list_neglect_small_changes)
        val strings = Pair<Int, String>(1, neglectArray[2])
        return try {
            val state = NeglectSettingsState.getInstance()
            when {
                state.isFirstRule() -> Pair(0, neglectArray[1])
                state.isSecondRule() -> Pair(1, neglectArray[2])
                state.isThirdRule() -> Pair(2, neglectArray[3])
                state.isFourthRule() -> Pair(3, neglectArray[4])
                else -> Pair(-1, neglectArray[0])
            }
        } catch (throwable: JSONException) {
            throwable.printStackTrace()
            strings
        }
    }

    /**
     * True only when the settlement preference is on and a member is attached.
     */
    private fun hasVipPreference(): Boolean = isPreferenceEnabled() && vipEntity != null

    private fun isPreferenceEnabled(): Boolean =
        RootApplication.getIxsaliaPreferenceManager().isSettlementPreferenceEnabled()

    /**
     * Either the strategy's table-number option or order source 17 enables the table fields in
     * buildSettlementEntity.
     */
    fun isSpecialOrderMode(): Boolean {
        return discountStrategy!!.isOpenTableNumber || orderSource == 17L
    }

    fun getDiscountRatio(): Double = discountRatio

    fun setDiscountSwitch(enabled: Boolean) {}

    /**
     * Caps the points amount at the discounted amount; for example, points worth 30 with 20 due
     * become 20. This does nothing unless points are usable.
     */
    fun applyMemberPointsLimit(discountedAmount: Double) {
        if (canUseMemberPoints()) {
            memberPointsAmount = NumberParser.parseObjectDouble(
                if (discountedAmount < memberPointsAmount) {
                    NumberFormatter.formatDouble(discountedAmount)
                } else {
                    NumberFormatter.formatDouble(memberPointsAmount)
                },
            )
        }
    }

    /**
     * All three must hold: a member, the strategy's deduction switch, and pointsEnabled.
     */
    private fun canUseMemberPoints(): Boolean = vipEntity != null && discountEnabled && pointsEnabled

    fun isTableOrderType(orderType: Long): Boolean {
        return orderType == 7L ||
            orderType == 17L ||
            orderType == 14L
    }

    /**
     * Only null counts; an empty string does not select the default table number.
     */
    fun isNullText(text: String?): Boolean = text == null

    /**
     * Order source 15 appends the pending order's base products to the list.
     */
    private fun appendPendingProducts(list: ArrayList<PosActivityProductEntity>) {
        if (orderSource == 15L) {
            for (product in pendingOrder!!.baseProducts) {
                // Negative-quantity lines get all prices zeroed on the pending order's own product
                // objects before conversion.
                if (product.qty < 0) {
                    product.price = 0.0
                    product.origPrice = 0.0
                    product.dbOrigPrice = 0.0
                    product.memberPrice = 0.0
                }
                // Category 3 lines keep their price but lose the member price.
                if (product.category == 3L) {
                    product.memberPrice = 0.0
                }
                list.add(PosControl.convert(product, false))
            }
        }
    }

    private fun showSettlementDialog() {
        // Does nothing when no task is held.
        settlementDialog?.let { Schedulers.io().scheduleDirect(it) }
    }

    /**
     * Both confirm and cancel are ignored, so the hint dialog has no follow-up action here.
     */
    private inner class SettlementConfirmListener : ConfirmDialog.ConfirmListener {
        override fun onConfirm() {}

        override fun onCancel() {}
    }
}
