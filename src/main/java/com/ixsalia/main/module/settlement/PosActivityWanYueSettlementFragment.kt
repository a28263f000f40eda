/*
 * Connects the root view model's settlement stream to a settlement dialog that this fragment hosts
 * without a view of its own. On each start it subscribes to settle and close requests, VIP
 * selection and member-price toggles, each through an observer tied to the stop event. A settle
 * request first checks the network and the pending-order state. It then loads the dialog with
 * products, pending-order detail, pay mark and print flag before starting settlement. The dialog's
 * callback pushes the outcome back onto the root view model's settled subject, and it dismisses
 * the loading dialog when the settlement dialog shows.
 */
package com.ixsalia.main.module.settlement

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import app.jaldevia.TrackLogger
import com.ixsalia.binding.BindingWechatDialog
import com.ixsalia.db.entity.VipEntity
import com.ixsalia.entity.OrderType
import com.ixsalia.main.PosActivityRootViewModel
import com.ixsalia.main.PosActivitySettementEntity
import com.ixsalia.main.PosActivityWanYueSettlementDialog
import com.ixsalia.main.paytype.SettlementCallback
import com.ixsalia.pos.hold.PendingFullOrderDetail
import com.ixsalia.rx.util.LifecycleAwareObserver
import com.ixsalia.ui.ActivityRoot
import com.ixsalia.ui.dialog.LoadingDialog
import com.ixsalia.ui.dialog.MessageDialog
import com.ixsalia.util.NetworkUtils
import com.ixsalia.util.helpers.StringUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

/**
 * 结算页的 Fragment 外壳。
 *
 * 它本身不承载界面，主要负责把 [PosActivityWanYueSettlementDialog] 挂到 POS 页面生命周期里，
 * 订阅根 VM 的结算请求，并在结算完成后把结果回传给根 VM。
 */
class PosActivityWanYueSettlementFragment(
    val rootVm: PosActivityRootViewModel
) : Fragment() {
    /**
     * Non-cancelable loading dialog. showWaDialog skips show() when it is already visible, and the
     * settlement dialog's show callback dismisses it.
     */
    val waDialog: LoadingDialog by lazy {
        LoadingDialog(activity).apply {
            setCancelable(false)
            setShowLoading(true)
        }
    }

    /**
     * Built on first access, so the product lists copied here are a snapshot from that moment;
     * each settle request refreshes the products through updateProductData.
     */
    private val settlementDialog: PosActivityWanYueSettlementDialog by lazy {
        val callback = object : SettlementCallback {
            override fun onSettled(settleEntity: PosActivitySettementEntity, settled: Boolean) {
                // Forwards both successful and unsuccessful outcomes, and the settled flag tells
                // the root view model which one it is.
                rootVm.dialogEvents.settledSubject.accept(
                    PosActivityRootViewModel.SettlementEvent(settleEntity, settled)
                )
            }

            override fun show() {
                waDialog.dismiss()
            }

            override fun onConfirm() {
                TODO("Not yet implemented")
            }

            override fun onToggle(isChecked: Boolean) {}

            override fun onCancel() {}
        }
        PosActivityWanYueSettlementDialog(
            activity as ActivityRoot,
            ArrayList(rootVm.selectedProductsVM.products.list),
            ArrayList(rootVm.selectedProductsVM.deletedProducts.list),
            callback,
        )
    }

    /**
     * Null when the fragment has no activity at first access, and the lazy value then stays null.
     */
    private val bindingWechatDialog: BindingWechatDialog? by lazy {
        activity?.let(::BindingWechatDialog)
    }

    /**
     * Shown in place of settling when the network check fails.
     */
    private val waitingDialog: MessageDialog by lazy {
        MessageDialog(activity).apply {
            setCancelable(false)
            setMessage(
                this@PosActivityWanYueSettlementFragment.context
                    ?.getString(com.ixsalia.vip.R.string.vip_online_members_need_network)
            )
        }
    }

    fun dismissWaDialog() {
        waDialog.dismiss()
    }

    fun showWaDialog() {
        if (waDialog.isShowing) {
            return
        }
        waDialog.show()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Subscriptions are made here and given observers bound to ON_STOP, so each start/stop cycle
     * pairs one set of subscriptions with one stop event.
     */
    override fun onStart() {
        super.onStart()
        observeRootVm()
    }

    override fun onStop() {
        super.onStop()
        println()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    fun observeRootVm() {
        // Settle requests are handled on the main thread because the handler shows dialogs.
        rootVm.settlementEvents.settleRequest
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(lifecycleObserver<Any> {
                if (!NetworkUtils.isNetworkAvailable(activity)) {
                    waitingDialog.show()
                    return@lifecycleObserver
                }

                // Throws if the header value is null. The empty header marks a new order rather
                // than a pending one.
                val pendingOrderHeader = rootVm.editingPendingOrderHeader.value!!
                // Only pending orders of type 3 get the product-status check. For example, a
                // single product with status -1 blocks settlement and posts the table message.
                if (pendingOrderHeader !== PosActivityRootViewModel.emptyHeader && pendingOrderHeader.orderType == 3) {
                    // 订单里有状态为 0 或 -1 的商品时不进入结算
                    val createOrder =
                        rootVm.selectedProductsVM.products.list.any { product ->
                            product.orderStatus == 0 || product.orderStatus == -1
                        }
                    if (createOrder) {
                        rootVm.dialogEvents.messageSubject.accept(
                            getString(com.ixsalia.diamond.R.string.table_has_pending_order)
                        )
                        return@lifecycleObserver
                    }
                }

                // Also throws on null. For new orders this value is replaced by the pay mark
                // derived from the selected order type id.
                var posActivityPayMark = rootVm.payMark.value!!.toLong()

                val pendingOrderId: String?
                var payForDelivery = false
                if (pendingOrderHeader == PosActivityRootViewModel.emptyHeader) {
                    val orderTypeId = rootVm.selectedProductsVM.orderTypeId.value
                    posActivityPayMark = OrderType.getOrderPayMark(StringUtils.parseLong(orderTypeId))
                    pendingOrderId = null
                    // Clears any detail left from an earlier pending-order settlement, since the
                    // same dialog instance is reused.
                    settlementDialog.setPendingOrderDetail(null)
                } else {
                    pendingOrderId = pendingOrderHeader.tableNumber
                    // True only when the pay mark is 0 and delivery is 1. For example, pay mark 2
                    // with delivery 1 gives false.
                    payForDelivery =
                        posActivityPayMark == 0L && pendingOrderHeader.delivery == 1L

                    settlementDialog.setPendingOrderDetail(
                        PendingFullOrderDetail.createPendingOrder(
                            ArrayList(rootVm.selectedProductsVM.deletedProducts.list),
                            if (pendingOrderHeader == PosActivityRootViewModel.emptyHeader) -1 else pendingOrderHeader.orderType
                        )
                    )
                }

                settlementDialog.updateProductData(
                    ArrayList(rootVm.selectedProductsVM.products.list)
                )

                // Printing is turned off only in mode 4.
                settlementDialog.setPrintEnabled(rootVm.mode.value != 4)
                settlementDialog.startSettlement(
                    pendingOrderId,
                    posActivityPayMark,
                    rootVm.posTableEntity.value,
                    payForDelivery,
                )
            })
        // Close requests are not moved to the main thread, so dismiss runs on whichever thread
        // emits them.
        rootVm.settlementEvents.closeRequest
            .subscribe(lifecycleObserver<Any> {
                settlementDialog.dismiss()
            })
        rootVm.vipSelected
            .subscribe(lifecycleObserver<VipEntity> { vipEntity ->
                if (VipEntity.isNull(vipEntity)) {
                    settlementDialog.setVip(null)
                } else {
                    vipEntity?.also(TrackLogger::trackSelectVip)
                    settlementDialog.setVip(vipEntity)
                }
            })
        rootVm.memberPriceEnabled
            .subscribe(lifecycleObserver<Boolean> {
                // Reads the subject's current value instead of the emitted item, so a null value
                // counts as false.
                settlementDialog.setVerified(rootVm.memberPriceEnabled.value == true)
            })
    }

    /**
     * Wraps an action in an observer bound to this fragment's lifecycle, with ON_STOP as its end
     * event.
     */
    private fun <T> lifecycleObserver(action: Consumer<T>): LifecycleAwareObserver<T> =
        LifecycleAwareObserver.create(
            lifecycle,
            Lifecycle.Event.ON_STOP,
            action
        )

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
