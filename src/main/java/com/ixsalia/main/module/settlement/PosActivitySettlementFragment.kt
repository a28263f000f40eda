/*
 * Runs the order settlement dialog for the screen that owns the shared root view model. On each
 * start, unless the dialog's isSync flag is set, observeViewModel subscribes to the settle and
 * close commands, member changes, the member price switch and local broadcasts, each tied to
 * ON_STOP. A settle command first checks for oversold products, then handleSellOffResult runs the
 * special table check, and prepareAndShowSettlement builds a SettlementItem from payData and shows
 * the dialog. Both dialogs are created lazily on first get(). Settlement stays disabled while the
 * dialog is open, and the dismiss listener resets the shared state and enables it again.
 */
package com.ixsalia.main.module.settlement

import android.content.Intent
import android.content.IntentFilter
import android.text.TextUtils
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import com.cantrowitz.rxbroadcast.RxBroadcast
import com.ixsalia.basic.RootApplication
import com.ixsalia.db.entity.PosActivityProductEntity
import com.ixsalia.db.entity.VipEntity
import com.ixsalia.diamond.R
import com.ixsalia.entity.FormState
import com.ixsalia.entity.NewOpenTableInfo
import com.ixsalia.main.PosActivityRootViewModel
import com.ixsalia.main.PosActivitySettementEntity
import com.ixsalia.main.PosActivitySettlementDialog
import com.ixsalia.main.PosControl
import com.ixsalia.main.SettlementItem
import com.ixsalia.main.TimeIntervalSingle
import com.ixsalia.main.module.coupon.dy.model.viewmodel.DyCouponSharedViewModel
import com.ixsalia.main.paytype.SettlementCallback
import com.ixsalia.opentable.common.TableUtils
import com.ixsalia.pos.hold.PendingFullOrderDetail
import com.ixsalia.rx.util.LifecycleAwareObserver
import com.ixsalia.ui.ActivityRoot
import com.ixsalia.ui.FragmentRoot
import com.ixsalia.ui.dialog.LoadingDialog
import com.ixsalia.util.CommonUtil
import app.jaldevia.TrackLogger
import com.ixsalia.util.LazyInstance
import com.ixsalia.util.StringUtils
import com.ixsalia.util.helpers.NumberFormatter
import com.ixsalia.util.helpers.StringUtils as ParseUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import java.util.ArrayList

/**
 * 结算
 * 弹框
 */
class PosActivitySettlementFragment(private val rootVm: PosActivityRootViewModel) : FragmentRoot() {
    /**
     * 订单结算弹框扩展 entity
     */
    private var settlementData: SettlementItem? = null
    /**
     * Holds only the oversell check subscriptions. These are not tied to ON_STOP and are disposed
     * once, in onDestroy.
     */
    private val disposables = CompositeDisposable()

    /**
     * The first get() builds the dialog from the current activity and product list. Creation also
     * makes showing it dismiss the loading dialog.
     */
    private val settlementDialogLazy: LazyInstance<PosActivitySettlementDialog?> =
        object : LazyInstance<PosActivitySettlementDialog?>() {
            protected override fun create(): PosActivitySettlementDialog {
                return createSettlementDialog().apply {
                    setOnShowListener {
                        waitingDialogLazy.get()!!.dismiss()
                    }
                }
            }
        }
    /**
     * Not cancelable, so the loading overlay stays up until code dismisses it through
     * dismissWaitingDialog or the settlement dialog's show hook.
     */
    private val waitingDialogLazy: LazyInstance<LoadingDialog?> = object : LazyInstance<LoadingDialog?>() {
        protected override fun create(): LoadingDialog {
            return LoadingDialog(activity).apply {
                setCancelable(false)
                setShowLoading(true)
            }
        }
    }

    /**
     * 释放loading
     */
    fun dismissWaitingDialog() {
        // get() creates the loading dialog if it does not exist yet, so dismissing before any show
        // still builds an instance.
        waitingDialogLazy.get()!!.dismiss()
    }

    /**
     * 展示loading
     */
    fun showWaitingDialog() {
        // Nothing is shown once the activity is invalid, which avoids showing a window on a
        // finishing activity.
        if (CommonUtil.isActivityInvalid(activity)) {
            return
        }
        // Repeated calls, such as several print toggles, do not show the dialog a second time.
        if (waitingDialogLazy.get()!!.isShowing) {
            return
        }
        waitingDialogLazy.get()!!.show()
    }

    /**
     * The product list passed here is the items list present when the dialog is first created,
     * cast to ArrayList. The coupon model is the activity-scoped one that the dismiss listener
     * resets.
     */
    private fun createSettlementDialog(): PosActivitySettlementDialog {
        return PosActivitySettlementDialog(
            activity as ActivityRoot,
            PosControl.getSettleSettingEntity(),
            model, rootVm.selectedProductsVM.products.items as ArrayList<PosActivityProductEntity>,
            object : SettlementCallback {
                // Forwards the settled pay data and the sync flag as one SettlementEvent to the
                // root view model's settlementResult stream.
                override fun onSettled(posActivityPayDataEntity: PosActivitySettementEntity, isSync: Boolean) {
                    rootVm.uiEvents.settlementResult.accept(
                        PosActivityRootViewModel.SettlementEvent(
                            posActivityPayDataEntity,
                            isSync
                        )
                    )
                }

                override fun show() {
                    dismissWaitingDialog()
                }

                // The loading overlay is shown while printing is true and hidden when it ends.
                override fun onToggle(isPrinting: Boolean) {
                    if (isPrinting) {
                        showWaitingDialog()
                    } else {
                        dismissWaitingDialog()
                    }
                }

                // Cancel and confirm need no extra work in this fragment.
                override fun onCancel() {
                }

                override fun onConfirm() {
                }
            }
        )
    }

    /**
     * Gathers the order context (pending order header, payMark row, mode and table) and configures
     * the dialog. It then copies payData into a SettlementItem, turns settlement off and shows the
     * dialog.
     */
    private fun prepareAndShowSettlement() {
        // [特殊桌台订单判断]------------------------
        // 获取当前订单类型（正常/特殊）
        val currOpenTabInfo = rootVm.editingPendingOrderHeader.value!!
        // For orderType 3, each product with orderStatus 0 or -1 posts the pending order message.
        // No return follows here, so three such products give three messages and the dialog is
        // still shown.
        if (currOpenTabInfo !== PosActivityRootViewModel.EMPTY_PENDING_ORDER_HEADER && currOpenTabInfo.orderType == 3) {
            val posProductList =
                rootVm.selectedProductsVM.products.items
            val it: Iterator<PosActivityProductEntity?> = posProductList.iterator()
            while (it.hasNext()) {
                val pendingOrder = it.next()!!
                val orderStatus = pendingOrder.orderStatus
                if (orderStatus == 0 || orderStatus == -1) {
                    rootVm.uiEvents.showMessage.accept(getString(R.string.table_has_pending_order))
                    dismissWaitingDialog()
                }
            }
        }
        // [特殊桌台订单判断 end]------------------------

        // [从挂单列表获取数据]------------------------
        var rowId = (rootVm.payMark.value as Number).toInt()
            .toLong()
        // rowId is payMark truncated through Int, so 7.9 becomes 7. checked starts false and
        // becomes true only for an edited pending order with row 0 and delivery 1.
        var checked = false
        // The label is the pending order's table number, or null when there is no pending order.
        val label: String?
        if (currOpenTabInfo != PosActivityRootViewModel.EMPTY_PENDING_ORDER_HEADER) {// 存在正在编辑的挂单
            label = currOpenTabInfo.tableNumber
            if (rowId == 0L && currOpenTabInfo.delivery == 1L) {
                checked = true
            }
            // Deleted products are copied into a new list and sent as a pending order with the
            // header's orderType. Inside this branch the inner condition is always true, so -1 is
            // never used here.
            settlementDialogLazy.get()!!.setDeletedPendingOrder(
                PendingFullOrderDetail.createPendingOrder(
                    ArrayList<PosActivityProductEntity>(
                        rootVm.selectedProductsVM.deletedProducts.items
                    ), if (currOpenTabInfo != PosActivityRootViewModel.EMPTY_PENDING_ORDER_HEADER) currOpenTabInfo.orderType else -1
                )
            )
        } else {// 无挂单
            // Without a pending order, rowId is forced to 0. Rows 7, 14 and 17 then cannot match,
            // so the customer info below is null.
            settlementDialogLazy.get()!!.setDeletedPendingOrder(null)
            rowId = 0L
            label = null
        }
        // [从挂单列表获取数据 end]------------------------

        // [扫码点餐直接跳转微信结算]------------------------
        if (rootVm.jumpWeChatSettlement.value == true) {
            // The WeChat jump flag works once: it is reset to false right away, so the next
            // settlement opens normally.
            settlementDialogLazy.get()!!.setJumpWeChatSettlement(true)
            rootVm.jumpWeChatSettlement.accept(false)
        } else {
            settlementDialogLazy.get()!!.setJumpWeChatSettlement(false)
        }
        // [扫码点餐直接跳转微信结算 end]------------------------

        // [修改是否为销售订单]
        rootVm.mode.value.let {
            // A null mode counts as a sale order. Only mode 4 marks it as not a sale.
            settlementDialogLazy.get()!!.setIsSaleOrder(it == null || it != 4)
        }
        // [修改是否为销售订单 end]
        settlementDialogLazy.get()!!.setPayTypeItemView()

        // [客户信息]------------------------
        val latestTabBean = if ((rowId == 7L || rowId == 14L) && rootVm.posTableEntity.value != null) {
            // Rows 7 and 14 take customer info from the current table entity, with a person count
            // computed from its drawer, settlement and creation data.
            val tableEntity = rootVm.posTableEntity.value!!
            val numberEntity = tableEntity.numberEntity
            val actualPerson = TableUtils.getActualPerson(
                numberEntity.realPeople,
                tableEntity.drawerID,
                tableEntity.settlementID,
                tableEntity.createTime
            )
            // label?.toLong() throws NumberFormatException if the table number is not numeric. A
            // null label passes null.
            val tabBean = TableUtils.getTableTitle(context, null, label?.toLong(), true, tableEntity.numberEntity.realPeople)
            // Example: area "A", table "3" and open number 2 give "A-3." followed by the
            // open_table_number text and "2". Open number 0 gives just "A-3".
            val tableTitle = if (tableEntity.numberEntity.tableNumber != 0) {
                "${tabBean.areaName}-${tabBean.tableName}.${RootApplication.getInstance2().getString(R.string.open_table_number)}${tableEntity.numberEntity.tableNumber}"
            } else {
                "${tabBean.areaName}-${tabBean.tableName}"
            }
            // The order number is turned into a string, so a null orderNo appears as the text
            // "null".
            NewOpenTableInfo(tableEntity.id, tableTitle, "${tableEntity.numberEntity.orderNo}", tableEntity.isLocal, tableEntity.numberEntity.createTime, actualPerson)

        } else if (rowId == 17L && currOpenTabInfo != PosActivityRootViewModel.EMPTY_PENDING_ORDER_HEADER) {
            // Row 17 with a pending order builds the info from the header instead. A null orderNo
            // becomes "" and the order is marked as not local.
            NewOpenTableInfo(
                ParseUtils.parseLong(currOpenTabInfo.tableNumber),
                currOpenTabInfo.tableTitle,
                currOpenTabInfo.orderNo ?: "",
                false,
                currOpenTabInfo.createTime.time,
                currOpenTabInfo.tableInfo
            )
        } else {
            // Any other row shows the dialog without customer info.
            null
        }
        // [客户信息 end]------------------------

        rootVm.payData.value!!.let { posActivityPayDataEntity ->
            val posActivitySettlementEntity =
                SettlementItem.Builder().apply {
                    // Every amount field is copied unchanged from payData. Only products, payment,
                    // extra and ratio are computed here.
                    setRowId(rowId)
                    setChecked(checked)
                    setLabel(label)
                    setDiscount(posActivityPayDataEntity.discount)
                    setTax(posActivityPayDataEntity.tax)
                    setBaseRatio(posActivityPayDataEntity.baseRatio)
                    setPromotions(posActivityPayDataEntity.promotions)
                    setDeduction(posActivityPayDataEntity.deduction)
                    setTip(posActivityPayDataEntity.tip)
                    setFee(posActivityPayDataEntity.fee)
                    setCost(posActivityPayDataEntity.cost)
                    setWeight(posActivityPayDataEntity.weight)
                    setGrossAmount(posActivityPayDataEntity.grossAmount)
                    setProducts(rootVm.selectedProductsVM.products.items as ArrayList<PosActivityProductEntity>)
                    setAmount(posActivityPayDataEntity.amount)
                    setServiceFee(posActivityPayDataEntity.serviceFee)
                    setReduction(posActivityPayDataEntity.reduction)
                    setSurcharge(posActivityPayDataEntity.surcharge)
                    setTotal(posActivityPayDataEntity.total)
                    setPackagingFee(posActivityPayDataEntity.packagingFee)
                    setOrderOption(posActivityPayDataEntity.orderOption)
                    setCode(posActivityPayDataEntity.code)
                    setOrderExtra(posActivityPayDataEntity.orderExtra)
                    setPayment(latestTabBean)
                    // extra goes through the number formatter and is parsed back, so the dialog
                    // receives the formatted precision as a double.
                    setExtra(StringUtils.toDouble(NumberFormatter.format(posActivityPayDataEntity.extra)))
                    // Ratio is the paid part's share of the whole. For example, partAmount 30 and
                    // restAmount 70 give 30 / 100 = 0.3.
                    setRatio(posActivityPayDataEntity.partAmount / (posActivityPayDataEntity.partAmount + posActivityPayDataEntity.restAmount))
                }
            // Kept in a field so the same item is passed to both the entity setter and show.
            settlementData = posActivitySettlementEntity.build()
            // Settlement is disabled until the dismiss listener enables it again, which blocks a
            // second settle while the dialog is open.
            rootVm.settlementEnabled.accept(false)
            // The entity is set before show, and show receives it again together with the current
            // settle settings.
            settlementDialogLazy.get()!!
                .setPosActivitySettlementDialogEntity(settlementData)
            settlementDialogLazy.get()!!
                .show(settlementData, PosControl.getSettleSettingEntity())
        }
    }


    /**
     * Called from onStart, so every start adds a new set of subscriptions. bindUntilStop removes
     * them at the next ON_STOP. The first get() here also creates the settlement dialog.
     */
    private fun observeViewModel() {
        /**
         * 点击结算事件
         */
        rootVm.settlementCommands.settle.observeOn(AndroidSchedulers.mainThread()).subscribe(bindUntilStop(
            Consumer<Any> {
                // [检测扣减项]---检测是否超卖
                val result = rootVm.selectedProductsVM.collectSellOffProducts()
                // An empty oversell list skips the async check and passes a fresh FormState. Its
                // default enabled flag then decides the path.
                if (result.isNotEmpty()) {
                    // The check result arrives through subscribe, and the subscription is kept in
                    // disposables instead of being tied to stop.
                    disposables.add(
                        rootVm.selectedProductsVM.checkSellOff(result)
                            .subscribe(Consumer { sellOffCheckResult: FormState ->
                                handleSellOffResult(
                                    sellOffCheckResult
                                )
                            })
                    )
                } else {
                    handleSellOffResult(FormState())
                }
                // [检测扣减项 end]------------------------
            })
        )

        /**
         * 关闭结算弹框事件
         */
        rootVm.settlementCommands.closeDialog.subscribe(bindUntilStop(
            Consumer<Any> { settlementDialogLazy.get()!!.cancel() })
        )

        /**
         * 结算弹框，展示监听
         */
        settlementDialogLazy.get()!!.setOnShowListener {
            // Marks the dialog as showing for root view model observers.
            rootVm.settlementDialogShowing.accept(true)
        }

        /**
         * 结算弹框，关闭监听
         */
        settlementDialogLazy.get()!!.setOnDismissListener {
            // On every dismiss, the shared coupon model and coupon presenter are cleared, along
            // with the scan code order number and the ignored order number. This gives the next
            // settlement a clean start.
            model.reset()
            settlementDialogLazy.get()!!.clearCouponPresenterOperation()
            rootVm.settlementDialogShowing.accept(false)
            settlementDialogLazy.get()!!.setScanCodeOrderNoNull()
            TimeIntervalSingle.clearIgnoreSettlementOrderNo()
            // Member price is applied again only when a member is bound, useMemberPrice is true
            // and the auto-apply preference is on.
            if (!VipEntity.isNull(rootVm.vip.value) &&
                rootVm.useMemberPrice.value as Boolean &&
                RootApplication.getIxsaliaPreferenceManager().isMemberPriceAutoApply()
            ) {
                rootVm.memberPriceAction.accept(1)
            }
            // Enables settlement again, ending the block set in prepareAndShowSettlement.
            rootVm.settlementEnabled.accept(true)
        }

        /**
         * 绑定会员
         */
        rootVm.vip.subscribe(bindUntilStop(
            Consumer { vip: VipEntity? ->
                if (!TextUtils.isEmpty(RootApplication.getIxsaliaPreferenceManager().scannedBarcode)) {
                    // While a scanned barcode is stored, member changes are ignored and the dialog
                    // keeps its current member.
                    TrackLogger.logDebugText("vipSubscribe", "条码不为空，不选择会员")
                    return@Consumer
                }
                // A member that VipEntity.isNull treats as empty is passed to the dialog as null,
                // which clears the dialog's member.
                val memberEntity: VipEntity?
                if (!VipEntity.isNull(vip)) {
                    //存在会员实体
                    memberEntity = vip
                    settlementDialogLazy.get()!!
                        .setVipEntity(memberEntity)
                } else {
                    memberEntity = null
                    settlementDialogLazy.get()!!
                        .setVipEntity(memberEntity)
                }
            })
        )
        /**
         * 会员价开关状态
         */
        rootVm.memberPriceEnabled.subscribe(bindUntilStop(Consumer { enabled: Boolean? ->
            if (settlementDialogLazy.peek() != null) {
                // Acts only if the dialog already exists. It uses the subject's current value, not
                // the emitted one.
                settlementDialogLazy.get()!!.setIsOpenMemberPrice(rootVm.memberPriceEnabled.value as Boolean)
            }
        }))
        /**
         * 监听广播
         */
        val intentFilter = IntentFilter()
        // Three actions are registered, but only pay type and online member have a case below.
        // Order type broadcasts are received and ignored.
        intentFilter.addAction("pos_activity_change_data_paytype")
        intentFilter.addAction("pos_activity_change_data_order_type")
        intentFilter.addAction("pos_activity_change_data_vip_online")
        RxBroadcast.fromBroadcast(activity, intentFilter).subscribe(bindUntilStop(
                object : Consumer<Intent> {
                    override fun accept(intent: Intent) {
                        when (intent.action) {
                            "pos_activity_change_data_paytype" -> if (!settlementDialogLazy.get()!!.isShowing) {
                                // The pay type views are rebuilt only while the dialog is hidden,
                                // so an open dialog is not changed under the user.
                                settlementDialogLazy.get()!!.setPayTypeItemView()
                            }
                            "pos_activity_change_data_vip_online" -> RootApplication.getIxsaliaPreferenceManager().setOnlineMember(true)
                        }
                    }
                }
            ))
        //大小数点发生改变
        settlementDialogLazy.get()!!.onChangeDecimalPoint()
    }



    /**
     * Drops the dialog reference so a later get() would build a new one. It also disposes the
     * oversell check subscriptions.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (settlementDialogLazy.peek() != null) {
            settlementDialogLazy.set(null)
        }
        disposables.dispose()
    }


    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStart() {
        super.onStart()
        // When the dialog reports isSync, the flag is cleared and observeViewModel is skipped for
        // this start only. Otherwise the subscriptions are registered again.
        if (settlementDialogLazy.get()!!.isSync) {
            settlementDialogLazy.get()!!.isSync = false
        } else {
            observeViewModel()
        }
    }

    override fun onStop() {
        super.onStop()
        // Prints an empty line on stop. Subscriptions made through bindUntilStop end at this
        // event.
        println()
    }

    private fun handleSellOffResult(it: FormState) {
        // enabled means the oversell check passed. Otherwise the result is shown to the user and
        // no dialog opens.
        if (it.enabled) {
            // [特殊桌台订单判断]------------------------
            // 获取当前订单信息
            val currOpenTabInfo = rootVm.editingPendingOrderHeader.value!!
            // 获取当前订单类型（正常/特殊）
            if (currOpenTabInfo !== PosActivityRootViewModel.EMPTY_PENDING_ORDER_HEADER && currOpenTabInfo.orderType == 3) {
                val posProductList =
                    rootVm.selectedProductsVM.products.items
                val it: Iterator<PosActivityProductEntity?> = posProductList.iterator()
                while (it.hasNext()) {
                    val pendingOrder = it.next()!!
                    val orderStatus = pendingOrder.orderStatus
                    if (orderStatus == 0 || orderStatus == -1) {
                        rootVm.uiEvents.showMessage.accept(getString(R.string.table_has_pending_order))
                        dismissWaitingDialog()
                        // Unlike the same check in prepareAndShowSettlement, the first product
                        // with status 0 or -1 stops settlement here.
                        return
                    }
                }
            }
            // [特殊桌台订单判断 end]------------------------

            prepareAndShowSettlement()
        } else {
            rootVm.selectedProductsVM.showSellOffResult(activity, it)
        }
    }

    /**
     * Wraps onNext in an observer tied to this fragment's lifecycle at ON_STOP, so subscriptions
     * made in onStart last until the matching stop.
     */
    private fun <T> bindUntilStop(onNext: Consumer<T>): LifecycleAwareObserver<T> {
        return LifecycleAwareObserver.create(lifecycle, Lifecycle.Event.ON_STOP, onNext)
    }


    /**
     * Coupon state shared at activity scope. It is passed into the dialog and reset on every
     * dismiss.
     */
    protected val model: DyCouponSharedViewModel by activityViewModels()
}
