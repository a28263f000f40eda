/*
 * Connects the root view model's settle and cancel requests to an OnlinePayDialog that carries out
 * payment. A settle request first runs a sell-off check, then handleCheckResult, then
 * checkAndSettle, which may make one background wallet query before re-entering. On the non-wallet
 * path, prepareSettlement snapshots the pending order, table and amounts into a SettlementItem and
 * shows the dialog. Dialog callbacks and listeners report results back into rootVm and toggle
 * settleEnabled, settlementShowing and vipPriceMode. Observers bound in onStart end at ON_STOP, so
 * every start binds them again; one-shot work is held in disposables until onDestroy.
 */
package com.ixsalia.main.module.settlement

import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import com.ixsalia.basic.RootApplication
import com.ixsalia.binding.BindingWechatDialog
import com.ixsalia.db.entity.PosActivityProductEntity
import com.ixsalia.db.entity.VipEntity
import com.ixsalia.entity.FormState
import com.ixsalia.entity.NewOpenTableInfo
import com.ixsalia.main.PosActivity
import com.ixsalia.main.PosActivityRootViewModel
import com.ixsalia.main.PosActivitySettementEntity
import com.ixsalia.main.PosControl
import com.ixsalia.main.TimeIntervalSingle
import com.ixsalia.main.OnlinePayDialog
import com.ixsalia.main.SettlementItem
import com.ixsalia.main.paytype.SettlementCallback
import com.ixsalia.pos.hold.PendingFullOrderDetail
import com.ixsalia.rx.util.LifecycleAwareObserver
import com.ixsalia.setting.MerchantCollectionAccountPaymentActivity
import com.ixsalia.ui.ActivityRoot
import com.ixsalia.ui.dialog.LoadingDialog
import com.ixsalia.ui.dialog.MessageDialog
import com.ixsalia.util.CommonUtil
import com.ixsalia.util.NetworkUtils
import com.ixsalia.util.PayHelper
import com.ixsalia.util.StringUtils
import com.ixsalia.util.helpers.NumberFormatter
import com.ixsalia.util.helpers.StringUtils as ParseUtils
import com.ixsalia.util.helpers.ToastUtils
import com.ixsalia.opentable.common.TableUtils
import app.jaldevia.TrackLogger
import app.pay.config.AppConfig
import app.pay.ChainPayBindingDialog
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList

/**
 * 主订单 -> 结算 入口
 */
class PosActivityRapidSettlementFragment(
    val rootVm: PosActivityRootViewModel,
) : Fragment() {
    /**
     * Holds the sell-off check and wallet query subscriptions; these are cleared only in
     * onDestroy, not on stop.
     */
    private val disposables = CompositeDisposable()
    /**
     * Built from the host activity on first use and not cancelable, so the user cannot dismiss it
     * while work is pending; showLoadingDialog, hideLoadingDialog and the controller callbacks
     * share this one instance.
     */
    val loadingDialog by lazy {
        LoadingDialog(
            activity
        ).apply {
            setCancelable(false)
            setShowLoading(true)
        }
    }
    /**
     * Created on first access, which requires the host activity to be an ActivityRoot; its
     * callback turns dialog outcomes into rootVm events.
     */
    private val settlementController by lazy {
        OnlinePayDialog(
            activity as ActivityRoot,
            object : SettlementCallback {
                override fun onSettled(
                    posActivityPayDataEntity: PosActivitySettementEntity,
                    isSync: Boolean,
                ) {
                    // Wraps the paid data and sync flag in a SettlementEvent for whoever observes
                    // settlementVM.settled.
                    rootVm.settlementVM.settled
                        .accept(
                            PosActivityRootViewModel.SettlementEvent(
                                posActivityPayDataEntity,
                                isSync
                            )
                        )
                }

                // When the fragment is detached, activity is null and the cancel is not forwarded.
                override fun onCancel() {
                    (this@PosActivityRapidSettlementFragment.activity as PosActivity?)?.onSettlementCancel()
                }

                override fun show() {
                    // The payment dialog is now visible, so the loading dialog is removed.
                    loadingDialog.dismiss()
                }

                override fun onToggle(showLoading: Boolean) = if (showLoading) {
                    showLoadingDialog()
                } else {
                    hideLoadingDialog()
                }

                // The host activity must be attached here because of the non-null assertion; it is
                // told first, then settleFinished and the confirmed event fire in that order.
                override fun onConfirm() {
                    val activity = this@PosActivityRapidSettlementFragment.activity as PosActivity?
                    activity!!.onSettlementFinish()
                    rootVm.settleFinished.accept(true)
                    rootVm.settleEvents.confirmed.accept(Any())
                }
            })
    }
    private val bindingWechatDialog: BindingWechatDialog? by lazy {
        activity?.run {
            BindingWechatDialog(this)
        }
    }

    /**
     * Shown by checkAndSettle when there is no connection; its message is resolved once, when the
     * dialog is first built.
     */
    private val networkTipDialog by lazy {
        MessageDialog(activity).apply {
            setCancelable(false)
            setMessage(this@PosActivityRapidSettlementFragment.context?.run {
                getString(com.ixsalia.vip.R.string.vip_online_members_need_network)
            })
        }
    }
    /**
     * Created by the first showProgressDialog call and reused afterwards.
     */
    private var progressDialog: ChainPayBindingDialog? = null
    /**
     * Throws through requireActivity if the fragment is not attached; shows the dialog only when
     * it is not already showing.
     */
    private fun showProgressDialog() {
        if (progressDialog == null) {
            val activity = requireActivity()
            progressDialog = ChainPayBindingDialog(activity)
        }
        val dialog = progressDialog ?: throw NullPointerException()
        if (!dialog.isShowing) {
            val dialog = progressDialog ?: throw NullPointerException()
            dialog.show()
        }
    }
    /**
     * The network check runs first, so nothing else is checked while offline. recheckWallet is only
     * read on the wallet branch.
     */
    private fun checkAndSettle(recheckWallet: Boolean) {
        if (!NetworkUtils.isNetworkConnected(activity)) {
            networkTipDialog.show()
            return
        }
        // With recheckWallet false, the wallet branch always returns before prepareSettlement; it
        // ends in the toast, the progress dialog or the collection account screen.
        if (CommonUtil.isWalletVersion()) {
            // When this boolean resource is true, wallet settlement is blocked with a
            // contact-sales toast.
            if (resources.getBoolean(com.ixsalia.db.R.bool.pos_switch_letiancheng)) {
                ToastUtils.show(com.ixsalia.db.R.string.contact_sales_staff_to_activate)
                return
            }
            // recheckWallet true re-queries the wallet status in the background, then re-enters here
            // with false.
            if (recheckWallet) {
                settleWithWallet()
                return
            }
            // Chain stores get the binding progress dialog; other stores are sent to
            // MerchantCollectionAccountPaymentActivity.
            if (AppConfig.getInstance().isChainStore()) {
                showProgressDialog()
            } else {
                startActivity(
                    Intent(
                        activity,
                        MerchantCollectionAccountPaymentActivity::class.java
                    )
                )
            }
            return
        }
        val code = 10022
        // The first element being true means payment is blocked, and the second becomes the toast
        // text via getPayErrorMessage.
        val (validateByMenuResId, message) = PayHelper.checkPayStatus(code)
        if (validateByMenuResId) {
            ToastUtils.showText(PayHelper.getPayErrorMessage(message))
        } else {
            // The mode resets to 0 before each settlement and rises to 2 only when a vip is set,
            // member price is in use and the database reports online member price; the dismiss
            // listener sets 1 under the same condition.
            rootVm.vipPriceMode.accept(
                0
            )
            if (!VipEntity.isNull(rootVm.vip.value) && rootVm.useMemberPrice.value == true && RootApplication.getDbHelper().isOnlineMemberPrice()
            ) {
                rootVm.vipPriceMode.accept(
                    2
                )
            }
            // The header must hold a value; identity with EMPTY_PENDING_ORDER_HEADER means there
            // is no pending order.
            val pendingOrder = rootVm.editingPendingOrderHeader.value!!
            if (pendingOrder !== PosActivityRootViewModel.EMPTY_PENDING_ORDER_HEADER) {
                // For an orderType 3 pending order, any selected product with orderStatus 0 or -1
                // stops settlement with the table_has_pending_order message.
                if (pendingOrder.orderType == 3) {
                    for (product in rootVm.selectedProductsVM.products.value) {
                        if (product.orderStatus == 0 || product.orderStatus == -1) {
                            rootVm.settlementVM.showMessage
                                .accept(getString(com.ixsalia.diamond.R.string.table_has_pending_order))
                            return
                        }
                    }
                }
            }
            prepareSettlement()
        }
    }
    /**
     * Derives payType, orderType, tableNumber and isEnabled from the pending order header and
     * gives the controller the deleted items. It builds table info for the table pay types,
     * snapshots the amounts, shows the dialog and hands over any scanned barcode.
     */
    private fun prepareSettlement() {
        val orderType: Int
        var payType: Long
        val tableNumber: String?
        val isEnabled: Boolean
        var tableInfo: NewOpenTableInfo? = null
        val pendingOrderHeader = rootVm.editingPendingOrderHeader.value!!
        // For each matching product, this loop shows the message and dismisses the loading dialog,
        // then preparation carries on.
        if (pendingOrderHeader !== PosActivityRootViewModel.EMPTY_PENDING_ORDER_HEADER && pendingOrderHeader.orderType == 3) {
            for (product in rootVm.selectedProductsVM.products.value) {
                if (product.orderStatus != 0 && product.orderStatus != -1) {
                    continue
                }
                rootVm.settlementVM.showMessage
                    .accept(getString(com.ixsalia.diamond.R.string.table_has_pending_order))
                hideLoadingDialog()
            }
        }
        // payMark must be non-null; when there is no pending order, the value is replaced by 0
        // below.
        payType = rootVm.payMark.value!!.toLong()
        if (pendingOrderHeader == PosActivityRootViewModel.EMPTY_PENDING_ORDER_HEADER) {
            // A payType of 0 means neither table-info branch below can run for an order that is
            // not pending.
            payType = 0L
            orderType = 0
            isEnabled = false
            tableNumber = null
            settlementController.setDeletedPendingOrder(null)
        } else {
            orderType = pendingOrderHeader.orderType.toInt()

            tableNumber = pendingOrderHeader.tableNumber
            // For example, payMark 0 with delivery 1 gives true, while payMark 7 gives false
            // whatever the delivery value.
            isEnabled = payType == 0L && pendingOrderHeader.delivery == 1L

            // The deleted products are copied into a new ArrayList before becoming a pending order
            // of the same orderType.
            settlementController.setDeletedPendingOrder(
                PendingFullOrderDetail.createPendingOrder(
                    ArrayList(rootVm.selectedProductsVM.deletedProducts.value), orderType
                )
            )
        }

        //设置账单是不是零售单
        settlementController.setIsSaleOrder(
            rootVm.mode.value == null || rootVm.mode.value != 4
        )

        // Pay type 7 asserts a table entity, while 14 builds table info only when one exists.
        if (payType == 7L || (payType == 14L && rootVm.posTableEntity.value != null)) {
            val openTableOrderEntity = rootVm.posTableEntity.value!!
            val actualPerson = TableUtils.getActualPerson(
                openTableOrderEntity.numberEntity.realPeople,
                openTableOrderEntity.drawerID, openTableOrderEntity.settlementID,
                openTableOrderEntity.createTime
            )
            val id = openTableOrderEntity.id
            val orderNo = "" + openTableOrderEntity.numberEntity.orderNo
            // String.toLong throws NumberFormatException if the header's tableNumber is not
            // numeric.
            val tableTitle = TableUtils.getTableTitle(
                context, null, if (tableNumber != null) tableNumber.toLong() else null, true,
                openTableOrderEntity.numberEntity.realPeople
            )
            // For example, with table number 3 the name is "area-table." followed by the
            // open_table_number text and "3"; with 0 it is just "area-table".
            val tableName = if (openTableOrderEntity.numberEntity.tableNumber != 0) {
                tableTitle.areaName + "-" + tableTitle.tableName + "." +
                    RootApplication.getApplication().getString(com.ixsalia.diamond.R.string.open_table_number) +
                    openTableOrderEntity.numberEntity.tableNumber
            } else {
                tableTitle.areaName + "-" + tableTitle.tableName
            }
            tableInfo = NewOpenTableInfo(
                id,
                tableName,
                orderNo,
                openTableOrderEntity.isLocal,
                openTableOrderEntity.numberEntity.createTime,
                actualPerson
            )
        } else if (payType == 17L && pendingOrderHeader != PosActivityRootViewModel.EMPTY_PENDING_ORDER_HEADER) {
            // Pay type 17 takes its table info from the pending header; the tableNumber is parsed
            // by ParseUtils and a missing orderNo becomes an empty string.
            tableInfo = NewOpenTableInfo(
                ParseUtils.parseLong(pendingOrderHeader.tableNumber),
                pendingOrderHeader.tableTitle,
                pendingOrderHeader.orderNo ?: "",
                false,
                pendingOrderHeader.createTime.time,
                pendingOrderHeader.tableInfo
            )
        }
        // Settlement parameters are snapshotted from the till's pay data at this moment; later amount
        // changes do not reach this settlement.
        settlementParams = SettlementItem.Builder().run {
            // payData must be non-null when settlement is prepared.
            val payData = rootVm.payData.value!!
            setRowId(payType)
            setChecked(isEnabled)
            setLabel(tableNumber)
            setDiscount(payData.discount)
            setTax(payData.tax)
            setBaseRatio(payData.baseRatio)
            setPromotions(payData.promotions)
            setDeduction(payData.deduction)
            setTip(payData.tip)
            setFee(payData.fee)
            setCost(payData.cost)
            setWeight(payData.weight)
            setGrossAmount(payData.grossAmount)
            // The cast needs the product list to be an ArrayList at runtime; otherwise a
            // ClassCastException is thrown.
            setProducts(rootVm.selectedProductsVM.products.value as ArrayList<PosActivityProductEntity>)
            setAmount(payData.amount)
            setServiceFee(payData.serviceFee)
            setReduction(payData.reduction)
            setSurcharge(payData.surcharge)
            setTotal(payData.total)
            setPackagingFee(payData.packagingFee)
            setOrderOption(payData.orderOption)
            setCode(payData.code)
            setOrderExtra(payData.orderExtra)
            setPayment(tableInfo)
            // extra is formatted by NumberFormatter and parsed back to a double, so the
            // formatter's rounding applies to it.
            setExtra(StringUtils.toDouble(NumberFormatter.format(payData.extra)))
            // Share of this payment in the whole amount, e.g. 30 / (30 + 70) = 0.3.
            setRatio(payData.partAmount / (payData.partAmount + payData.restAmount))
            build()
        }
        // Settling is disabled while the dialog is open; a false return from showWithOrder enables
        // it again at once, and otherwise the dismiss listener does.
        rootVm.settleEnabled.accept(false)
        // The experience flag is read and then reset, so it affects only this one settlement.
        val isClickExperience = rootVm.isClickExperienceAScanCodePayment.value == true
        rootVm.isClickExperienceAScanCodePayment.accept(false)
        if (!settlementController.showWithOrder(
                settlementParams, isClickExperience,
                PosControl.getSettleSettingEntity(), rootVm.isQuickSettlement.value == true
            )
        ) {
            rootVm.settleEnabled.accept(true)
        }
        // A barcode scanned before settlement is consumed: it is cleared to an empty string, then
        // paid with. The non-null assertion relies on StringUtils.isEmpty having reported the
        // value non-empty.
        val posNo = rootVm.scanBarcode.value
        if (!StringUtils.isEmpty(posNo)) {
            rootVm.scanBarcode.accept("")
            settlementController.payWithBarcode(posNo!!)
        }

    }

    /**
     * The first call creates the lazy loading dialog if it does not yet exist.
     */
    fun hideLoadingDialog() = loadingDialog.dismiss()

    /**
     * The last built settlement item, replaced on each prepareSettlement.
     */
    private var settlementParams: SettlementItem? = null
    /**
     * Queries wallet status on the IO thread, then returns to the main thread to continue with
     * recheckWallet false.
     */
    fun settleWithWallet() {
        // The returned wallet status is not read; any successful result re-enters
        // checkAndSettle(false). An error is only logged through ErrorLogConsumer, and settlement
        // does not continue.
        disposables.add(
            Observable
                .fromCallable(WalletCheckCallable)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { checkAndSettle(false) },
                    ErrorLogConsumer,
                )
        )

    }
    fun showLoadingDialog() {
        // This guard keeps repeated onToggle(true) calls from showing the dialog twice.
        if (loadingDialog.isShowing) {
            return
        }
        loadingDialog.show()
    }


    /**
     * Called from every onStart; the relay subscriptions end at ON_STOP through bindLifecycle,
     * while the controller listeners are set again on each call.
     */
    fun bindObservers() {
        rootVm.settleEvents.requestSettle
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                bindLifecycle {
                    // When no sell-off products are selected, a default FormState goes straight to
                    // handleCheckResult, and its enabled flag decides the outcome.
                    val products = rootVm.selectedProductsVM.getSelectedSellOffProducts()
                    if (products.isNotEmpty()) {
                        // This subscription is held in disposables rather than bound to the
                        // lifecycle, so its result can still arrive after stop until onDestroy
                        // clears it.
                        disposables.add(
                            rootVm.selectedProductsVM.checkSellOff(products)
                                .subscribe {
                                    handleCheckResult(it)
                                }
                        )
                    } else {
                        handleCheckResult(FormState())
                    }
                })
        // Without observeOn, the cancel runs on whatever thread emits requestCancel.
        rootVm.settleEvents.requestCancel.subscribe(bindLifecycle {
            settlementController.cancel()
        })
        settlementController.setOnShowListener {
            rootVm.settlementShowing.accept(true)
        }
        // This listener undoes the state set for showing the dialog. It clears orderNo and marks
        // the dialog hidden, and drops the ignored-settlement order number when no payment was
        // submitted. It sets vip price mode 1 under the same condition that set 2, and enables
        // settling again.
        settlementController.setOnDismissListener {
            settlementController.orderNo = null
            rootVm.settlementShowing.accept(false)
            if (!settlementController.isPaySubmitted) {
                TimeIntervalSingle.clearIgnoreSettlementOrderNo()
            }
            if (!VipEntity.isNull(rootVm.vip.value) && rootVm.useMemberPrice.value == true && RootApplication.getDbHelper().isOnlineMemberPrice()) {
                rootVm.vipPriceMode.accept(1)
            }
            rootVm.settleEnabled.accept(true)
        }
        rootVm.vip.subscribe(bindLifecycle {
            // Entities that VipEntity.isNull reports as empty are passed to the controller as
            // null; others are tracked and then passed on.
            if (VipEntity.isNull(it)) {
                settlementController.setVipEntity(null)
            } else {
                if (it != null) {
                    TrackLogger.trackSelectVip(it)
                }
                settlementController.setVipEntity(it)
            }
        })
        rootVm.memberPriceEnabled.subscribe(bindLifecycle {
            // The value is read back from the relay rather than taken from the emitted item, and
            // is treated as enabled only when it equals true.
            settlementController.setIsOpenMemberPrice(
                rootVm.memberPriceEnabled.value == true
            )
        })
    }

    /**
     * A null result is ignored. An enabled result starts settlement with recheckWallet true; otherwise
     * the sell-off tip is shown.
     */
    private fun handleCheckResult(it: FormState?) {
        if (it == null) {
            return
        }
        if (it.enabled) {
            checkAndSettle(true)
        } else {
            rootVm.selectedProductsVM.showSellOffResult(activity, it)
        }
    }

    /**
     * Using settlementController here creates the dialog if it was never used, which also requires
     * the activity cast to ActivityRoot.
     */
    override fun onDestroy() {
        disposables.clear()
        settlementController.clearHandler()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStart() {
        super.onStart()
        bindObservers()
    }

    override fun onStop() {
        super.onStop()
        println()
    }

    /**
     * 在 ON_STOP 时自动解除订阅
     */
    private fun <T> bindLifecycle(onNext: Consumer<T>): LifecycleAwareObserver<T> =
        LifecycleAwareObserver.create(
            lifecycle,
            Lifecycle.Event.ON_STOP, onNext
        )
}
