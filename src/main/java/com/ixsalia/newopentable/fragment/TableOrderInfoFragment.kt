/*
 * Shows one table's order inside a parent TableListDialog and runs the actions on it. onCreate
 * reads the main-setting permission and takes the shared TableListDialogViewModel from the parent.
 * onCreateView inflates the layout, builds the table-number and product lists with a header row,
 * wires the buttons and starts observing currentOrder. Each emitted order refills both lists and
 * the header, then picks one bottom-bar layout by orderStatus and product count. Most buttons
 * write view-model LiveData or call view-model actions instead of changing the layout themselves,
 * so the next emitted order redraws. onDestroyView removes the observer and skin registrations
 * before dropping the binding, and onDestroy drops the view model.
 */
package com.ixsalia.newopentable.fragment

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.ixsalia.basic.RootApplication
import com.ixsalia.entity.TableNumberEntity2
import com.ixsalia.entity.TableOrderEntity
import com.ixsalia.newopentable.StatusCallback
import com.ixsalia.newopentable.dialog.TableListDialog
import com.ixsalia.newopentable.dialog.TableListDialogViewModel
import com.ixsalia.newopentable.order.PendingOrderConverter
import com.ixsalia.newopentable.order.SkinHelper
import com.ixsalia.opentable.R
import com.ixsalia.opentable.databinding.TableOrderHeaderItemBinding
import com.ixsalia.opentable.databinding.TableOrderInfoFragmentBinding
import com.ixsalia.pos.hold.PendingFullOrderDetail
import com.ixsalia.track.util.TrackViewHelper
import com.ixsalia.ui.ActivityRoot
import com.ixsalia.util.DensityUtil
import com.ixsalia.util.device.DisplayUtil
import com.ixsalia.util.helpers.NumberFormatter
import com.ixsalia.util.helpers.StringUtils
import com.ixsalia.util.helpers.ToastUtils
import com.ixsalia.util.network.model.LqkResponse
import app.theme.ThemeHelper
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

class TableOrderInfoFragment : Fragment() {
    /**
     * Adapter for the horizontal table-number strip. Outside code can read it, but only this class
     * assigns it: it is set in initTableNumberRecycler and nulled in onDestroyView, so readers
     * must expect null while no view exists.
     */
    var tableNumberAdapter: TableNumberAdapter? = null
        private set

    /**
     * Adapter for the product list, whose first row is the header view added in initOrderRecycler.
     * It has the same lifetime as tableNumberAdapter: null outside onCreateView..onDestroyView.
     */
    var tableOrderAdapter: TableOrderAdapter? = null
        private set

    /**
     * Non-null only between onCreateView and onDestroyView. Every use goes through ?., so a
     * callback that arrives after the view is gone does nothing.
     */
    private var binding: TableOrderInfoFragmentBinding? = null
    private var headerBinding: TableOrderHeaderItemBinding? = null

    /**
     * Built lazily on first use and reused afterwards. Both are set to null in onDestroyView, so
     * the next view builds fresh popups whose listeners do not hold the old view.
     */
    private var operatePopup: PopupWindow? = null
    private var confirmPopup: PopupWindow? = null

    /**
     * Pattern comes from a string resource in onCreate. Used to format orderTime, billingStartTime
     * and billingEndTime, which are passed to Date as epoch milliseconds.
     */
    private var timeFormat: SimpleDateFormat? = null

    /**
     * Read once in onCreate and copied into mainSettingEnabled. Only mainSettingEnabled is read by
     * the layout and popup code, so a permission change is not seen until the fragment is created
     * again.
     */
    private var hasMainSetting: Boolean = false
    private var mainSettingEnabled: Boolean = false

    /**
     * Owned by the parent TableListDialog and fetched in onCreate. It is nulled in onDestroy,
     * which runs after onDestroyView has removed the observer.
     */
    private var viewModel: TableListDialogViewModel? = null

    /**
     * The exact listener instances are kept so that onDestroyView can remove the same objects it
     * added.
     */
    private var tableNumberAttachListener: RecyclerView.OnChildAttachStateChangeListener? = null
    private var orderAttachListener: RecyclerView.OnChildAttachStateChangeListener? = null

    private var orderLayoutManager: LinearLayoutManager? = null

    /**
     * Colour caches filled by getMainTextColor and getFirstTextColor. The value 0 means not loaded
     * yet, so a themed colour that really resolves to 0 is looked up again on every call.
     */
    private var mainTextColor: Int = 0
    private var firstTextColor: Int = 0

    /**
     * Drawable caches filled lazily by their getters. Each is loaded once per fragment instance,
     * and that same instance is handed to every view that receives it.
     */
    private var upDownBackground: Drawable? = null
    private var tenthStateBackground: Drawable? = null


    /**
     * Reads viewModel, so it is null before onCreate and after onDestroy. Every caller chains with
     * ?. and does nothing in those windows.
     */
    private val tableListViewModel: TableListDialogViewModel?
        get() {
            return viewModel
        }

    /**
     * Print listener for the header's settle button. It prints the last emitted order with the
     * flag false and does nothing if no order has been emitted yet.
     */
    private val onSettleClickListener: View.OnClickListener? = View.OnClickListener {view ->
        TrackViewHelper.trackViewOnClick(view)
        tableListViewModel?.currentOrder()?.value?.let { tableOrder ->
            PendingOrderConverter.printTableOrder(tableOrder, false)
        }
    }

    /**
     * Same as onSettleClickListener, but it prints with the flag true.
     */
    private val onCheckoutClickListener: View.OnClickListener? = View.OnClickListener { view ->
        TrackViewHelper.trackViewOnClick(view)
        tableListViewModel?.currentOrder()?.value?.let { tableOrder ->
            PendingOrderConverter.printTableOrder(tableOrder, true)
        }
    }

    private fun observeViewModel() {
        // The observer is bound to viewLifecycleOwner, so it stops with the view. It is registered
        // in onCreateView after the binding and adapters exist, because the callback writes to all
        // of them.
        tableListViewModel?.currentOrder()?.observe(this.viewLifecycleOwner, Observer { order ->
            if (order != null) {
                // Runs first, against the adapter's previous selection, before setNewData replaces
                // the table-number list below.
                syncSelectedTableNumber(order)
                // Three cases by number count. With none, the strip is hidden and emptied. With
                // exactly one, the strip is hidden but that number becomes the selection, so
                // refreshTable and switchTable still have a target. With two or more, the strip is
                // shown so the user can pick.
                if (order.tableNumberList.isNullOrEmpty()) {
                    setVisibility(binding?.rvTableNumber, View.GONE)
                    tableNumberAdapter?.setNewData(ArrayList())
                } else if (order.tableNumberList.size == 1) {
                    setVisibility(binding?.rvTableNumber, View.GONE)
                    tableListViewModel?.selectedTableNumber()?.setValue(order.tableNumberList[0])
                    tableNumberAdapter?.setNewData(order.tableNumberList)
                } else {
                    setVisibility(binding?.rvTableNumber, View.VISIBLE)
                    tableNumberAdapter?.setNewData(order.tableNumberList)
                }

                // Flattens baseProducts and then each modify entry's products, in order, into one
                // list. For example, 2 base products plus entries holding 1 and 3 give 5 rows
                // under the header, in that sequence.
                val products = ArrayList<PendingFullOrderDetail.Product>()
                products.addAll(order.baseProducts)
                order.modifyEntries.forEach { modifyEntry ->
                    products.addAll(modifyEntry.products)
                }
                tableOrderAdapter?.setNewData(products)

                // The emptiness test covers the whole flattened list: the base products and every
                // modify entry.
                updateOrderState(products.isEmpty(), order)

                headerBinding?.apply {
                    tvPerson.text = order.person
                    tvSerialNumber.text = order.header.orderNo
                    setNoteText(rlOrderNote, tvOrderNote, order.tableEntity.orderNote)
                    setNoteText(rlCustomerNote, tvCustomerNote, order.header.customerMessage)
                    tvOrderTime.text = timeFormat?.format(Date(order.orderTime))
                    // A time of 0 or less counts as unset and shows the person_info_null string
                    // instead of a formatted time. The same rule applies to billingEndTime below.
                    tvBillingStartTime.text = if (order.billingStartTime > 0){
                        timeFormat?.format(Date(order.billingStartTime))
                    }else{
                        getString(R.string.person_info_null)
                    }
                    tvBillingEndTime.text = if (order.billingEndTime > 0){
                        timeFormat?.format(Date(order.billingEndTime))
                    }else{
                        getString(R.string.person_info_null)
                    }
                    tvElapsedTime.text = order.elapsedTime
                    tvHourlyRate.text = order.hourFee.toString()
                    // vClearTableTag shows only for status 4 and vToConfirmTag only for status
                    // 10001; for any other status both are hidden.
                    setVisibility(vClearTableTag, if (order.orderStatus == 4) View.VISIBLE else View.GONE)
                    setVisibility(vToConfirmTag, if (order.orderStatus == 10001) View.VISIBLE else View.GONE)
                    updateHeaderVisibility(this, order.isOpenTimer)
                }
                // Area and table name are joined with no separator, followed by full-width
                // parentheses holding current people, the unit string, a slash and maxPerson. For
                // example, area "A", table "01", 3 of 6 people and unit U give "A01（3U/6）".
                binding?.tvTableTitle?.text = "${order.tableEntity.areaName}${order.tableEntity.tableName}" +
                        "（${order.tableEntity.person}${RootApplication.getAppResources().getString(
                                com.ixsalia.infrastructure.R.string.open_table_people_count_unit
                        )}/${order.tableEntity.maxPerson}）"
            }
        })
    }

    /**
     * The first call resolves the drawable against the activity's theme, and later calls return
     * the cached instance. It is called only from the layout-state methods, which run while the
     * view exists.
     */
    private fun getUpDownBackground(): Drawable {
        if (upDownBackground == null) {
            upDownBackground = ThemeHelper.getThemedDrawable(
                activity,
                R.drawable.pos_updown_second_state_item_background
            )
        }

        return upDownBackground!!
    }

    /**
     * Uses 0 as the not-loaded marker, as described on the colour fields.
     */
    private fun getFirstTextColor(): Int {
        if (firstTextColor == 0) {
            firstTextColor = ThemeHelper.getThemedColor(
                activity,
                R.color.first_text_color
            )
        }

        return firstTextColor
    }

    private fun getMainTextColor(): Int {
        if (mainTextColor == 0) {
            mainTextColor = ThemeHelper.getThemedColor(
                activity,
                R.color.main_text_color
            )
        }

        return mainTextColor
    }

    private fun getTenthStateBackground(): Drawable {
        if (tenthStateBackground == null) {
            tenthStateBackground = ThemeHelper.getThemedDrawable(
                activity,
                R.drawable.pos_tenth_state_item_background
            )
        }

        return tenthStateBackground!!
    }

    /**
     * Each handler reads currentOrder at click time, so it acts on the last emitted order and does
     * nothing when none exists.
     */
    private fun bindClickListeners() {
        binding?.llSettle?.setOnClickListener { view ->
            TrackViewHelper.trackViewOnClick(view)
            tableListViewModel?.currentOrder()?.value?.let { tableOrder ->
                tableListViewModel?.settleOrder(tableOrder)
            }
        }
        binding?.llCheckout?.setOnClickListener { view ->
            TrackViewHelper.trackViewOnClick(view)
            startCheckout()
        }
        // llConfirm is marked selected once here; nothing in this class clears that state.
        binding?.llConfirm?.isSelected = true
        binding?.llConfirm?.setOnClickListener { view ->
            TrackViewHelper.trackViewOnClick(view)
            tableListViewModel?.currentOrder()?.value?.let { tableOrder ->
                when {
                    tableOrder.orderStatus == 10001 -> {
                        tableListViewModel?.submitOrderAction(tableOrder, 4, object : StatusCallback {
                            override fun onStatusReceived(lqkResponse: LqkResponse) {
                                handleLqkResponse(lqkResponse)
                            }
                        })
                    }
                    tableOrder.orderStatus == 3 -> {
                        tableListViewModel?.selectedTableNumber()?.value?.let { selectedTableNumber ->
                            tableListViewModel?.switchTable(
                                selectedTableNumber.tableId,
                                selectedTableNumber.numberId
                            )
                        }
                    }
                    else -> {
                        tableListViewModel?.changeStatus(tableOrder, 2)
                    }
                }
            }
        }
        binding?.tvOrder?.setOnClickListener { view ->
            TrackViewHelper.trackViewOnClick(view)
            // tvOrder and llUpdate both move to page state 1 and differ only in moveMode: false
            // here, true there. moveMode is written before pageState; keep that order if anything
            // reacting to pageState reads moveMode.
            tableListViewModel?.moveModeLiveData()?.value = false
            tableListViewModel?.pageState()?.value = 1
        }
        binding?.llClearTable?.setOnClickListener { view ->
            TrackViewHelper.trackViewOnClick(view)
            // Asks for confirmation first. Without the main-setting permission, showConfirmPopup
            // shows a toast instead.
            showConfirmPopup(view)
        }
        binding?.llUpdate?.setOnClickListener { view ->
            TrackViewHelper.trackViewOnClick(view)
            tableListViewModel?.moveModeLiveData()?.value = true
            tableListViewModel?.pageState()?.value = 1
        }
        binding?.llChangePositions?.setOnClickListener { view ->
            TrackViewHelper.trackViewOnClick(view)
            tableListViewModel?.changePositionsLiveData()?.value = true
        }
        binding?.llMore?.setOnClickListener { view ->
            TrackViewHelper.trackViewOnClick(view)
            // The popup is placed at the button's left edge. Its top is the button's screen top
            // minus 2.5 button heights, minus 80dp with permission or 35dp without. For example,
            // top 1000px, height 40px, permission and density 2 give 1000 - 100 - 160 = 740px.
            val location = IntArray(2)
            view.getLocationOnScreen(location)
            val buildOperatePopup = buildOperatePopup(view)
            buildOperatePopup.showAtLocation(
                view,
                Gravity.NO_GRAVITY,
                location[0],
                (if (mainSettingEnabled) location[1] - (view.height * 2.5).toInt() else location[1] - (view.height * 2.5).toInt()) -
                        DensityUtil.dpToPx(if (mainSettingEnabled) 80f else 35f, view.context.resources)
            )
        }
    }

    private fun removeObservers() {
        // Must run while viewModel is set, because tableListViewModel reads that field.
        if (tableListViewModel?.currentOrder()?.hasActiveObservers() == true) {
            // Removes every observer registered with this view lifecycle owner, not only the one
            // added in observeViewModel.
            tableListViewModel?.currentOrder()?.removeObservers(this.viewLifecycleOwner)
        }
    }

    /**
     * The popup is 160×130dp and focusable. Cancel only dismisses it; confirm calls clearTable and
     * then dismisses. The listeners read confirmPopup at click time, after the assignment has
     * finished.
     */
    private fun buildConfirmPopup(): PopupWindow {
        if (confirmPopup == null) {
            confirmPopup = PopupWindow(
                View.inflate(requireActivity(), R.layout.pos_confirm_hint, null).apply {
                    val tipTextView: TextView = findViewById<TextView>(R.id.tvMsg)!!
                    tipTextView.setText(R.string.confirm_to_close_the_current_order)
                    val tvCancel: TextView = findViewById<TextView>(R.id.tv_cancel)!!
                    tvCancel.setOnClickListener {view ->
                        TrackViewHelper.trackViewOnClick(view)
                        confirmPopup?.dismiss()
                    }
                    val tvConfirm: View = findViewById<View>(R.id.tv_confirm)!!
                    tvConfirm.setOnClickListener { view ->
                        TrackViewHelper.trackViewOnClick(view)
                        tableListViewModel?.clearTable()
                        confirmPopup?.dismiss()
                    }
                },
                DisplayUtil.toPx(RootApplication.getApplication().applicationContext, 160f),
                DisplayUtil.toPx(RootApplication.getApplication().applicationContext, 130f),
                true

            ).apply {
                // A background drawable together with isOutsideTouchable lets a tap outside the
                // popup dismiss it.
                setBackgroundDrawable(ColorDrawable())
                isOutsideTouchable = true
            }
        }

        return confirmPopup!!
    }

    /**
     * The clear-table button and its divider always change together here.
     */
    private fun setBottomButtonsVisibility(visibility: Int) {
        setVisibility(binding?.llClearTable, visibility)
        setVisibility(binding?.vClearTableDivider, visibility)
    }

    /**
     * Chosen by updateOrderState when the flattened product list is not empty and the status is
     * not 3, 4 or 10001. llConfirm shows the order total, and llSettle is shown unselected with
     * the tenth-state background. Clear-table, Update and Change-positions are hidden, and More is
     * shown.
     */
    private fun showEmptyTableState() {
        setVisibility(binding?.llConfirm, View.VISIBLE)
        // The amount is recomputed from currentOrder's value through PendingFullOrderDetail,
        // coverPendingOrder and calcAmount, then formatted with grouping. It is prefixed with the
        // money symbol and followed by a new line and the settlement label. When no order is
        // present, the label keeps its previous text.
        val value = tableListViewModel?.currentOrder()?.value
        if (value != null) {
            binding?.tvConfirm?.text = "${RootApplication.getMoneySymbol()}${NumberFormatter
                    .formatGrouped(
                        PendingFullOrderDetail(value)
                            .coverPendingOrder()
                            .calcAmount()
                    )}" + "\n" + getString(R.string.settlement_order_and_clear)
        }
        setVisibility(binding?.vCheckoutDivider, View.GONE)
        setVisibility(binding?.vMoreDivider, View.GONE)
        setVisibility(binding?.llCheckout, View.GONE)
        setVisibility(binding?.vSettleDivider, View.VISIBLE)
        binding?.llSettle?.apply {
            setVisibility(this, View.VISIBLE)
            setSelectedState(this, false)
            setBackgroundDrawable(getTenthStateBackground())
        }
        binding?.tvSettle?.setTextColor(getMainTextColor())
        binding?.tvSettleSub?.setTextColor(getMainTextColor())
        binding?.llClearTable?.apply {
            setVisibility(this, View.GONE)
            setSelectedState(this, false)
            setBackgroundDrawable(getTenthStateBackground())
        }
        binding?.tvClearTable?.apply {
            text = getString(R.string.empty_table)
            setTextColor(getMainTextColor())
        }
        binding?.tvClearTableSub?.setTextColor(getMainTextColor())
        setVisibility(binding?.vClearTableDivider, View.GONE)
        setVisibility(binding?.llMore, View.VISIBLE)
        setVisibility(binding?.vMoreDivider, View.VISIBLE)
        setVisibility(binding?.llUpdate, View.GONE)
        setVisibility(binding?.vUpdateDivider, View.GONE)
        setVisibility(binding?.llChangePositions, View.GONE)
        setVisibility(binding?.vChangePositionsDivider, View.GONE)
    }

    /**
     * Layout for status 4. Confirm, checkout, settle and More are hidden. Clear-table is shown
     * only with permission, marked selected, styled with the up-down background and the
     * clear_table_state text; change-positions is shown.
     */
    private fun showClearTableState() {
        setVisibility(binding?.llConfirm, View.GONE)
        setVisibility(binding?.llCheckout, View.GONE)
        setVisibility(binding?.vCheckoutDivider, View.GONE)
        setVisibility(binding?.llSettle, View.GONE)
        setVisibility(binding?.vSettleDivider, View.GONE)
        binding?.llClearTable?.apply {
            setVisibility(this, if (mainSettingEnabled) View.VISIBLE else View.GONE)
            setSelectedState(this, true)
            setBackgroundDrawable(getUpDownBackground())
        }
        binding?.tvClearTable?.apply {
            text = getString(R.string.clear_table_state)
            setTextColor(getFirstTextColor())
        }
        binding?.tvClearTableSub?.setTextColor(getFirstTextColor())
        setVisibility(binding?.vClearTableDivider, View.GONE)
        setVisibility(binding?.llMore, View.GONE)
        setVisibility(binding?.vMoreDivider, View.GONE)
        setVisibility(binding?.llUpdate, View.GONE)
        setVisibility(binding?.vUpdateDivider, View.GONE)
        setVisibility(binding?.llChangePositions, View.VISIBLE)
        setVisibility(binding?.vChangePositionsDivider, View.VISIBLE)
    }

    /**
     * Used when the product list is empty and tableEntity.state is 0 or less. It matches
     * showOpenTableState except that change-positions is shown here and hidden there.
     */
    private fun showOccupiedState() {
        setVisibility(binding?.llConfirm, View.GONE)
        setVisibility(binding?.vCheckoutDivider, View.GONE)
        setVisibility(binding?.llCheckout, View.GONE)
        setVisibility(binding?.vSettleDivider, View.GONE)
        binding?.llSettle?.apply {
            setVisibility(this, View.VISIBLE)
            setSelectedState(this, true)
            setBackgroundDrawable(getUpDownBackground())
        }
        binding?.tvSettle?.setTextColor(getFirstTextColor())
        binding?.tvSettleSub?.setTextColor(getFirstTextColor())
        binding?.llClearTable?.apply {
            setVisibility(this, if (mainSettingEnabled) View.VISIBLE else View.GONE)
            setSelectedState(this, false)
            setBackgroundDrawable(getTenthStateBackground())
        }
        binding?.tvClearTable?.apply {
            text = getString(R.string.empty_table)
            setTextColor(getMainTextColor())
        }
        binding?.tvClearTableSub?.setTextColor(getMainTextColor())
        setVisibility(binding?.vClearTableDivider, View.GONE)
        setVisibility(binding?.llMore, View.GONE)
        setVisibility(binding?.vMoreDivider, View.GONE)
        setVisibility(binding?.llUpdate, View.VISIBLE)
        setVisibility(binding?.vUpdateDivider, View.VISIBLE)
        setVisibility(binding?.llChangePositions, View.VISIBLE)
        setVisibility(binding?.vChangePositionsDivider, View.VISIBLE)
    }

    /**
     * Layout for status 3: every button except change-positions is hidden. The tvConfirm label is
     * still rewritten while llConfirm stays hidden.
     */
    private fun showCancelledState() {
        setVisibility(binding?.llConfirm, View.GONE)
        setVisibility(binding?.vCheckoutDivider, View.GONE)
        setVisibility(binding?.llCheckout, View.GONE)
        setVisibility(binding?.vSettleDivider, View.GONE)
        setVisibility(binding?.llSettle, View.GONE)
        setBottomButtonsVisibility(View.GONE)
        setVisibility(binding?.llMore, View.GONE)
        setVisibility(binding?.vMoreDivider, View.GONE)
        setVisibility(binding?.llUpdate, View.GONE)
        setVisibility(binding?.vUpdateDivider, View.GONE)
        setVisibility(binding?.llChangePositions, View.VISIBLE)
        setVisibility(binding?.vChangePositionsDivider, View.VISIBLE)
        binding?.tvConfirm?.setText(R.string.pos_activity_settlement_dialog_cancel)
    }

    /**
     * Used when the product list is empty and tableEntity.state is above 0. Settle is selected
     * with the up-down style, Update is shown, clear-table is shown only with permission, and
     * change-positions and More are hidden.
     */
    private fun showOpenTableState() {
        setVisibility(binding?.llConfirm, View.GONE)
        setVisibility(binding?.vCheckoutDivider, View.GONE)
        setVisibility(binding?.llCheckout, View.GONE)
        setVisibility(binding?.vSettleDivider, View.GONE)
        binding?.llSettle?.apply {
            setVisibility(this, View.VISIBLE)
            setSelectedState(this, true)
            setBackgroundDrawable(getUpDownBackground())
        }
        binding?.tvSettle?.setTextColor(getFirstTextColor())
        binding?.tvSettleSub?.setTextColor(getFirstTextColor())
        binding?.llClearTable?.apply {
            setVisibility(this, if (mainSettingEnabled) View.VISIBLE else View.GONE)
            setSelectedState(this, false)
            setBackgroundDrawable(getTenthStateBackground())
        }
        binding?.tvClearTable?.apply {
            text = getString(R.string.empty_table)
            setTextColor(getMainTextColor())
        }
        binding?.tvClearTableSub?.setTextColor(getMainTextColor())
        setVisibility(binding?.vClearTableDivider, View.GONE)
        setVisibility(binding?.llMore, View.GONE)
        setVisibility(binding?.vMoreDivider, View.GONE)
        setVisibility(binding?.llUpdate, View.VISIBLE)
        setVisibility(binding?.vUpdateDivider, View.VISIBLE)
        setVisibility(binding?.llChangePositions, View.GONE)
        setVisibility(binding?.vChangePositionsDivider, View.GONE)
    }

    /**
     * 开始结账
     */
    private fun startCheckout() {
        // For status 10001, loading is turned on and the order is submitted with action 3;
        // handleLqkResponse turns loading off when the reply arrives. Any other status changes the
        // order to status 1 directly, with no loading state.
        tableListViewModel?.currentOrder()?.value?.let { order ->
            if (order.orderStatus == 10001) {
                tableListViewModel?.setLoading(true)
                tableListViewModel?.submitOrderAction(order, 3, object : StatusCallback {
                    override fun onStatusReceived(lqkResponse: LqkResponse) {
                        handleLqkResponse(lqkResponse)
                    }
                })
            } else {
                tableListViewModel?.changeStatus(order, 1)
            }
        }
    }

    /**
     * 处理LQK响应
     */
    private fun handleLqkResponse(response: LqkResponse) {

        // Loading is cleared first, whatever the outcome. This is harmless for the confirm path,
        // which never turned it on.
        tableListViewModel?.setLoading(false)

        // On failure the toast shows the server's message, or a fixed failure string when that
        // message is blank.
        if (!response.isResult) {
            ToastUtils.showText(
                if (StringUtils.isBlank(response.message)) RootApplication
                    .getApplication()
                    .getString(R.string.sync_auto_uplaod_fail)
                else
                    response.message
            )
        }

        // 不管成功与否都刷新餐台信息
        tableListViewModel?.selectedTableNumber()?.value?.let {
            // Refreshes only when a table number is selected. With no selection, the screen stays
            // as it was until another order is emitted.
            tableListViewModel?.refreshTable(it.tableId, it.numberId)
        }
    }

    /**
     * 根据订单状态更新界面
     */
    private fun updateOrderState(isEmpty: Boolean, order: TableOrderEntity) {
        // Status is checked first, and product emptiness matters only for the other statuses. For
        // a status other than 3, 4 or 10001: with no products and state 1, showOpenTableState
        // runs; with no products and state 0, showOccupiedState runs; with any product,
        // showEmptyTableState runs.
        when {
            order.orderStatus == 4 -> showClearTableState()

            order.orderStatus == 3 -> showCancelledState()

            order.orderStatus == 10001 -> showConfirmClearState(order)
            else -> {

                // 商品为空
                if (isEmpty) {
                    if ((order.tableEntity.state > 0)) {
                        showOpenTableState()
                    } else {
                        showOccupiedState()
                    }
                }

                // 商品不为空
                else {
                    showEmptyTableState()
                }
            }
        }
    }

    /**
     * 订单状态为 10001 时更新界面
     */
    private fun showConfirmClearState(order: TableOrderEntity) {
        // For status 10001, llConfirm shows the confirm_order_and_clear label, and checkout and
        // settle are hidden.
        setVisibility(binding?.llConfirm,View.VISIBLE)

        viewModel?.currentOrder()?.value

        binding?.tvConfirm?.setText(R.string.confirm_order_and_clear)

        setVisibility(binding?.vCheckoutDivider, View.GONE)
        setVisibility(binding?.llCheckout, View.GONE)
        setVisibility(binding?.vSettleDivider, View.GONE)
        setVisibility(binding?.llSettle, View.GONE)

        // The clear-table pair is shown only when the base list and every modify entry are empty
        // and the user has permission. For example, an empty base list with entries holding 0 and
        // 2 products hides it.
        if (order.baseProducts.isEmpty()) {

            var allEmpty = true
            // The loop does not stop at the first non-empty entry; the result is the same either
            // way.
            for (modifyEntry in order.modifyEntries) if (!modifyEntry.products.isEmpty()) {
                allEmpty = false
            }

            if (allEmpty) {
                setBottomButtonsVisibility(
                    if (mainSettingEnabled)
                        View.VISIBLE
                    else
                        View.GONE
                )
            } else {
                setBottomButtonsVisibility(View.GONE)
            }
        } else {
            setBottomButtonsVisibility(View.GONE)
        }

        setVisibility(binding?.llMore, View.GONE)
        setVisibility(binding?.vMoreDivider, View.GONE)
        setVisibility(binding?.llUpdate, View.GONE)
        setVisibility(binding?.vUpdateDivider, View.GONE)
        setVisibility(binding?.llChangePositions, View.VISIBLE)
        setVisibility(binding?.vChangePositionsDivider, View.VISIBLE)
    }

    private fun initRecyclers(binding: TableOrderInfoFragmentBinding) {
        // Both lists start empty and are filled by the first order the observer receives.
        initTableNumberRecycler(ArrayList(), binding)
        initOrderRecycler(ArrayList(), binding)
    }

    private fun initTableNumberRecycler(list: MutableList<TableNumberEntity2>, binding: TableOrderInfoFragmentBinding) {
        tableNumberAdapter = TableNumberAdapter(list)
        binding.rvTableNumber.layoutManager = LinearLayoutManager(requireActivity(), RecyclerView.HORIZONTAL, false)
        // When an item view is recycled away, it is passed to the hosting ActivityRoot's
        // deleteRootViewSkinViews. requireActivity throws if the fragment is no longer attached.
        tableNumberAttachListener = object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {

            }

            override fun onChildViewDetachedFromWindow(view: View) {
                if (requireActivity() is ActivityRoot) {
                    (requireActivity() as ActivityRoot).deleteRootViewSkinViews(view)
                }
            }
        }

        binding.rvTableNumber.addOnItemTouchListener(object : OnItemClickListener() {
            // A tap stores the item as the selected number in the view model, marks it in the
            // adapter and refreshes that table number. Non-TableNumberEntity2 items and null items
            // are ignored.
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {
                if (adapter != null) {
                    val item = adapter.getItem(position)
                    if (item != null && item is TableNumberEntity2) {
                        tableListViewModel?.selectedTableNumber()?.value = item
                        tableNumberAdapter?.selectItem(position, item)
                        tableListViewModel?.refreshTable(item.tableId, item.numberId)
                    }
                }
            }

            override fun onItemLongClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {

            }
        })
        // The listener is added before the adapter, so the first attached children are already
        // covered.
        binding.rvTableNumber.addOnChildAttachStateChangeListener(tableNumberAttachListener!!)
        binding.rvTableNumber.setAdapter(tableNumberAdapter)
    }

    private fun initOrderRecycler(list: MutableList<PendingFullOrderDetail.Product>, binding: TableOrderInfoFragmentBinding) {
        tableOrderAdapter = TableOrderAdapter(list)
        orderLayoutManager = LinearLayoutManager(requireActivity())
        binding.rlOrderInfo.layoutManager = orderLayoutManager
        // The header is inflated without a parent and bound through DataBindingUtil. Its two print
        // listeners are attached once here. It becomes row 0 ahead of the products.
        val headerItemView = View.inflate(requireActivity(), R.layout.table_order_header_item, null)
        headerBinding = DataBindingUtil.bind(headerItemView)
        headerBinding?.tvSettlePrint?.setOnClickListener(onSettleClickListener)
        headerBinding?.tvCheckoutPrint?.setOnClickListener(onCheckoutClickListener)
        tableOrderAdapter?.addHeaderView(headerItemView)
        orderAttachListener = object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {

            }

            override fun onChildViewDetachedFromWindow(view: View) {
                if (requireActivity() is ActivityRoot) {
                    (requireActivity() as ActivityRoot).deleteRootViewSkinViews(view)
                }
            }
        }

        binding.rlOrderInfo.addOnChildAttachStateChangeListener(orderAttachListener!!)

        binding.rlOrderInfo.setAdapter(tableOrderAdapter)
        binding.rlOrderInfo.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onItemLongClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {

            }

            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {
            }
        })
    }

    private fun buildOperatePopup(anchorView: View): PopupWindow {
        // Built on the first call, with that call's anchor captured; later calls reuse the same
        // popup, so Clear always anchors the confirm popup to the first anchor. rlClear's
        // visibility is fixed from mainSettingEnabled at build time.
        if (operatePopup == null) {
            operatePopup = PopupWindow(
                View.inflate(requireActivity(), R.layout.pos_table_operate, null).apply {
                    // Each item writes view-model state and dismisses the popup. Change-positions,
                    // Merge and Update write the same LiveData as the matching bottom-bar buttons.
                    findViewById<View>(R.id.rlChangePositions)!!.setOnClickListener { view ->
                        TrackViewHelper.trackViewOnClick(view)
                        tableListViewModel?.changePositionsLiveData()?.value = true
                        operatePopup?.dismiss()
                    }

                    findViewById<View>(R.id.rlMergeTable)!!.setOnClickListener { view ->
                        TrackViewHelper.trackViewOnClick(view)
                        tableListViewModel?.mergeTableLiveData()?.value = true
                        operatePopup?.dismiss()
                    }
                    findViewById<View>(R.id.rlUpdate)!!.setOnClickListener { view ->
                        TrackViewHelper.trackViewOnClick(view)
                        tableListViewModel?.moveModeLiveData()?.value = true
                        tableListViewModel?.pageState()?.value = 1
                        operatePopup?.dismiss()
                    }
                    findViewById<View>(R.id.rlSettlement)!!.setOnClickListener { view ->
                        TrackViewHelper.trackViewOnClick(view)
                        startCheckout()
                    }
                    val clear = findViewById<View>(R.id.rlClear)!!
                    if (!mainSettingEnabled) {
                        clear.visibility = View.GONE
                    }
                    clear.setOnClickListener { view ->
                        TrackViewHelper.trackViewOnClick(view)
                        showConfirmPopup(anchorView)
                        operatePopup?.dismiss()
                    }
                }, -2, -2,
                    // 设置宽度是WRAP_CONTENT
                true
            ).apply {
                // Same outside-tap dismissal setup as the confirm popup.
                setBackgroundDrawable(ColorDrawable())
                isOutsideTouchable = true
            }
        }
        return operatePopup!!
    }

    private fun showConfirmPopup(view: View) {
        // The popup drops below the anchor with no vertical offset. It is shifted left by 38dp
        // when More is visible, otherwise by 20dp.
        if (mainSettingEnabled) {
            val location = IntArray(2)
            view.getLocationOnScreen(location)

            val buildConfirmPopup = buildConfirmPopup()
            buildConfirmPopup.showAsDropDown(
                view,
                if (binding?.llMore?.visibility == View.VISIBLE)
                    DisplayUtil.toPx(RootApplication.getApplication().applicationContext, -38f)
                else
                    DisplayUtil.toPx(RootApplication.getApplication().applicationContext, -20f), 0
            )
        } else {
            ToastUtils.showText(getString(R.string.pos_no_access_mainSetting))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The permission is read once here; see hasMainSetting.
        hasMainSetting = RootApplication.getIxsaliaPreferenceManager().hasMainSettingPermission()
        mainSettingEnabled = hasMainSetting
        timeFormat = SimpleDateFormat(RootApplication.getAppResources().getString(R.string.pos_pos_SimpleDateFormatHHMMSS))
        // The cast requires the parent fragment to be a TableListDialog and throws otherwise.
        // Fetching the view model here makes it available before onCreateView starts observing.
        viewModel = (requireParentFragment() as TableListDialog).getViewModel2()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The order matters: the binding first, then the adapters and header, then the listeners,
        // and the observer last, because its callback uses everything before it.
        binding = DataBindingUtil.inflate(inflater, R.layout.table_order_info_fragment, container, false)
        binding?.apply {
            initRecyclers(this)
        }
        bindClickListeners()
        observeViewModel()
        return binding?.root
    }

    override fun onDestroy() {
        // This runs after onDestroyView, so removeObservers there could still reach the view model
        // through this field.
        timeFormat = null
        viewModel = null
        super.onDestroy()
    }

    override fun onDestroyView() {
        // Observers are removed first, while viewModel and viewLifecycleOwner are still valid.
        removeObservers()
        headerBinding = null
        // The popups' content views are passed to deleteRootViewSkinViews before the popups are
        // dropped. requireActivity throws if the fragment is already detached.
        operatePopup?.contentView
            ?.apply {
                if (requireActivity() is ActivityRoot) {
                    (requireActivity() as ActivityRoot).deleteRootViewSkinViews(this)
                }
            }
        confirmPopup?.contentView?.apply {
            if (requireActivity() is ActivityRoot) {
                (requireActivity() as ActivityRoot).deleteRootViewSkinViews(this)
            }
        }
        operatePopup = null
        confirmPopup = null
        // The skin views of both recycler views are released through SkinHelper while the binding
        // still exists.
        binding?.rvTableNumber?.apply {
            if (requireActivity() is ActivityRoot) {
                SkinHelper.releaseSkinViews(this, (requireActivity() as ActivityRoot))
            }
        }
        binding?.rlOrderInfo?.apply {
            if (requireActivity() is ActivityRoot) {
                SkinHelper.releaseSkinViews(this, (requireActivity() as ActivityRoot))
            }
        }
        // The same listener instances that were added are removed, then forgotten.
        tableNumberAttachListener?.let {
            binding?.rvTableNumber?.removeOnChildAttachStateChangeListener(it)
        }
        orderAttachListener?.let {
            binding?.rlOrderInfo?.removeOnChildAttachStateChangeListener(it)
        }
        tableNumberAttachListener = null
        orderAttachListener = null
        binding?.root?.apply {
            if (requireActivity() is ActivityRoot) {
                (requireActivity() as ActivityRoot).deleteRootViewSkinViews(this)
            }
        }
        tableNumberAdapter = null
        tableOrderAdapter = null
        orderLayoutManager = null
        // The binding is nulled last, because every step above reads it.
        binding = null
        super.onDestroyView()
    }

    private fun syncSelectedTableNumber(order: TableOrderEntity) {
        // With no adapter selection, the view model's selection decides. If it is null, the
        // adapter is cleared. If it belongs to this order's table, its numberId is searched in
        // tableNumberList: found at index i, that item is selected at i; not found, the view-model
        // selection is cleared as well. If it belongs to another table, it is passed with index
        // -1. With an adapter selection, the adapter is cleared only when the view-model selection
        // is null.
        val selectedItem = tableNumberAdapter?.selectedItem
        if (selectedItem == null) {
            val selectedTableNumber = tableListViewModel?.selectedTableNumber()?.value
            if (selectedTableNumber == null) {
                tableNumberAdapter?.setSelectedState(tableListViewModel?.selectedTableNumber()?.value, -1)
            } else {
                val tableNumberNo = tableListViewModel?.selectedTableNumber()?.value
                if (tableNumberNo?.tableId == order.tableEntity.tableId) {
                    var idx = -1
                    var selectedItem2: TableNumberEntity2? = null
                    var i = 0
                    // A linear scan keeps the last matching index. For example, numberIds [7, 9,
                    // 12] with 9 selected give idx 1.
                    order.tableNumberList.forEach { tableNumber ->
                        val no = tableNumber.numberId
                        val selectedTableNoNumber = tableListViewModel?.selectedTableNumber()?.value
                        if (selectedTableNoNumber != null && no == selectedTableNoNumber.numberId) {
                            idx = i
                            selectedItem2 = tableNumber
                        }
                        i++
                    }
                    if (idx < 0) {
                        tableListViewModel?.selectedTableNumber()?.value = null
                    }
                    tableNumberAdapter?.setSelectedState(selectedItem2, idx)
                } else {
                    tableNumberAdapter?.setSelectedState(tableListViewModel?.selectedTableNumber()?.value, -1)
                }
            }
        } else {
            val selectedTableNumber = tableListViewModel?.selectedTableNumber()?.value
            if (selectedTableNumber == null) {
                tableNumberAdapter?.setSelectedState(null, -1)
            }
        }
    }


    private fun updateHeaderVisibility(binding: TableOrderHeaderItemBinding, isTimingTable: Boolean) {
        // The elapsed-time, billing-time and hourly-rate rows are shown only for timed tables, and
        // all three together.
        if (isTimingTable){
            showHeaderItems(binding);
        }else{
            hideHeaderItems(binding);
        }
    }

    private fun showHeaderItems(binding: TableOrderHeaderItemBinding) {
        setVisibility(binding.layoutElapsedTime, View.VISIBLE);
        setVisibility(binding.layoutBillingTime, View.VISIBLE);
        setVisibility(binding.layoutHourlyRate, View.VISIBLE);
    }

    private fun hideHeaderItems(binding: TableOrderHeaderItemBinding) {
        setVisibility(binding.layoutElapsedTime, View.GONE);
        setVisibility(binding.layoutBillingTime, View.GONE);
        setVisibility(binding.layoutHourlyRate, View.GONE);
    }

    /**
     * Null views, which come from binding?., are ignored, and the view is written only when the
     * value changes.
     */
    private fun setVisibility(view: View?, visibility: Int) {
        if (view == null) {
            return
        }
        if (view.visibility != visibility) {
            view.visibility = visibility
        }
    }

    private fun setNoteText(view: View, textView: TextView, text: String?) {
        // When StringUtils.isBlank reports the text as blank, the text view is emptied and its
        // container hidden; otherwise the text is shown and the container made visible.
        if (!StringUtils.isBlank(text)) {
            textView.text = text
            view.visibility = View.VISIBLE;
        } else {
            textView.text = "";
            view.visibility = View.GONE;
        }
    }

    /**
     * Null views are ignored, and the selected state is written only when it changes.
     */
    private fun setSelectedState(view: View?, isSelected: Boolean) {
        if (view == null) {
            return
        }
        if (view.isSelected != isSelected) {
            view.isSelected = isSelected
        }
    }
}
