/*
 * Loads merged per-table orders from TableMergeOrderRepository into LiveData and lets the screen
 * reject, confirm or print them. Each network action sets processing true inside viewModelScope,
 * clears it, and then reloads the list with auto-confirm off, so a reload never starts another
 * confirmation. Confirming fetches the ids the server accepted, keeps only those orders' products
 * for each table, and passes them to submitOrder. submitOrder turns them into a pending order and
 * prints it as a new order or as an edit of the table's existing one.
 */
package com.ixsalia.newopentable

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixsalia.basic.RootApplication
import com.ixsalia.db.LQKConfiguration
import com.ixsalia.diamond.R
import com.ixsalia.entity.NewScanOrderInfoProductEntity
import com.ixsalia.entity.TableMergeOrderInfoEntity
import com.ixsalia.newopentable.order.PendingOrderConverter
import com.ixsalia.opentable.OrderPrint
import com.ixsalia.pos.hold.PendingFullOrderDetail
import com.ixsalia.util.helpers.ToastUtils
import kotlinx.coroutines.launch
import org.json.JSONArray

class OpenTableNewsViewModel : ViewModel() {
    /**
     * Holds the latest table list and is replaced only by a successful load.
     */
    val tableOrders = MutableLiveData<ArrayList<TableMergeOrderInfoEntity>>()
    /**
     * Starts true, and after each successful load equals list.isEmpty(), so it stays true while
     * there is nothing to show.
     */
    val loading = MutableLiveData(true)
    /**
     * The private mutable backing lets only this class toggle the busy flag, while observers get
     * the read-only processing.
     */
    private val processingData = MutableLiveData(false)
    val processing: LiveData<Boolean> get() = processingData

    private val tableListRepository by lazy {
        TableMergeOrderRepository()
    }


    /**
     * Passes true, so a manual refresh can auto-confirm every fetched order when the configuration
     * allows it.
     */
    fun refresh() {
        loadTableOrders(true)
    }

    /**
     * Internal reloads pass false, which stops a confirm, reload, confirm loop.
     */
    fun loadTableOrders(isNeedAutoConfirm: Boolean) {
        processingData.value = true
        viewModelScope.launch {
            val result = tableListRepository.loadMergeOrders()
            // On failure the list and loading keep their current values.
            if (!result.lqkResponse.isSuccess) {
                processingData.value = false
                return@launch
            }
            val list = result.data as ArrayList<TableMergeOrderInfoEntity>
            tableOrders.value = list
            loading.value = list.isEmpty()
            processingData.value = false
            // confirmAllOrders reads tableOrders.value, so it has to run after the list was stored
            // above.
            if (isNeedAutoConfirm && list.isNotEmpty()) {
                confirmAllOrders()
            }
        }
    }

    /**
     * The refund covers every id in the table's orderIds string, and the list reloads whether or
     * not it succeeded.
     */
    fun rejectOrder(entity: TableMergeOrderInfoEntity) {
        processingData.value = true
        viewModelScope.launch {
            val result = tableListRepository.refundOrders(entity.orderIds)
            if (result.lqkResponse.isSuccess) {
                ToastUtils.showResource(R.string.reject_order_successful)
            } else {
                ToastUtils.showResource(R.string.reject_order_fail)
            }
            processingData.value = false
            loadTableOrders(false)
        }
    }

    fun confirmOrder(entity: TableMergeOrderInfoEntity) {
        processingData.value = true
        viewModelScope.launch {
            // The result data is a JSONArray of the order ids the server confirmed.
            val result = tableListRepository.fetchOrderDetails(entity.orderIds)
            if (result.lqkResponse.isSuccess) {
                val ardersConfirmed = HashSet<String>()
                val jsonArray = result.data as JSONArray
                for (i in 0 until jsonArray.length()) {
                    ardersConfirmed.add(jsonArray.getString(i))
                }
                // Within a successful response, errorCode 0 means every order was confirmed and
                // any other value means only some were.
                if (result.lqkResponse.errorCode == 0) {
                    ToastUtils.showResource(R.string.confirm_order_successful)
                } else {
                    ToastUtils.showResource(R.string.confirm_some_order_successful)
                }
                // Only products of confirmed ids go on. For example, if the table holds orders 11
                // and 12 and only "11" comes back, order 12's products are dropped.
                val products = entity.getProductsByOrders(ardersConfirmed)
                submitOrder(
                    products,
                    entity.orderNames,
                    entity.title,
                    entity.hasPendingOrder(),
                    entity.firstOrderId.toInt()
                )

            } else {
                ToastUtils.showResource(R.string.confirm_order_fail)
            }
            processingData.value = false
            loadTableOrders(false)
        }
    }

    /**
     * Returns at once, without touching processing, unless auto-confirm is enabled in
     * LQKConfiguration.
     */
    fun confirmAllOrders() {
        if (!LQKConfiguration.getInstance().isAutoConfirm()) {
            return
        }
        processingData.value = true
        viewModelScope.launch {
            // comma-separated order ids of all listed tables
            val orderIds = StringBuilder()
            // Joins every table's orderIds with commas. Tables with "1,2" and "3" give "1,2,3",
            // and a null list gives an empty string that is still sent.
            tableOrders.value?.forEachIndexed { index, tableMergeOrderInfoEntity ->
                if (index > 0) {
                    orderIds.append(",")
                }
                orderIds.append(tableMergeOrderInfoEntity.orderIds)
            }
            val result = tableListRepository.fetchOrderDetails(orderIds.toString())
            if (result.lqkResponse.isSuccess) {
                val ardersConfirmed = HashSet<String>()
                val jsonArray = result.data as JSONArray
                for (i in 0 until jsonArray.length()) {
                    ardersConfirmed.add(jsonArray.getString(i))
                }
                tableOrders.value?.forEach {
                    val products = it.getProductsByOrders(ardersConfirmed)
                    // A table with none of its orders confirmed is skipped, so nothing is printed
                    // for it.
                    if (products.isNotEmpty()) {
                        submitOrder(
                            products,
                            it.orderNames,
                            it.title,
                            it.hasPendingOrder(),
                            it.firstOrderId.toInt()
                        )
                    }
                }
                // Shown for any successful response, because errorCode is not checked here.
                ToastUtils.showResource(R.string.confirm_order_successful)
            } else {
                ToastUtils.showResource(R.string.confirm_order_fail)
            }
            processingData.value = false
            loadTableOrders(false)
        }
    }

    /**
     * Prints a receipt from all of the table's products without any network call, and leaves
     * processing unchanged.
     */
    fun printReceipt(entity: TableMergeOrderInfoEntity) {
        viewModelScope.launch {
            val pendingFullOrderDetail = PendingOrderConverter.toPendingOrder(
                entity.products,
                entity.orderNames,
                entity.title
            )
            pendingFullOrderDetail.header.realPeople = entity.firstOrderId.toInt()
            // hasPendingOrder() true prints the receipt as a new order. Otherwise it prints as an
            // edit in which every converted product counts as modified.
            if (entity.hasPendingOrder()) {
                OrderPrint.createOrderToReceiptPrint(
                    RootApplication.getInstance2(),
                    pendingFullOrderDetail
                )
            } else {
                val modify = PendingFullOrderDetail.ModifyEntry()
                modify.products = pendingFullOrderDetail.baseProducts
                OrderPrint.editOrderToReceiptPrint(
                    RootApplication.getInstance2(),
                    pendingFullOrderDetail,
                    modify,
                    false,
                    2
                )
            }
        }
    }

    /**
     * Runs in its own launched coroutine, so the caller clears processing and reloads without
     * waiting for printing to finish.
     */
    fun submitOrder(
        productEntities: ArrayList<NewScanOrderInfoProductEntity>,
        notes: ArrayList<String>,
        tableTitle: String,
        isCreateOrder: Boolean,
        realPeople: Int
    ) {
        viewModelScope.launch {
            val pendingFullOrderDetail =
                PendingOrderConverter.toPendingOrder(productEntities, notes, tableTitle)
            pendingFullOrderDetail.header.realPeople = realPeople
            // Called with isCreateOrder set from hasPendingOrder().
            if (isCreateOrder) {
                OrderPrint.createOrderToPrint(
                    RootApplication.getInstance2(),
                    pendingFullOrderDetail,
                    false,
                    2
                )
            } else {
                // The edit lists every converted product as modified, so the whole set prints as
                // changes.
                val modify = PendingFullOrderDetail.ModifyEntry()
                modify.products = pendingFullOrderDetail.baseProducts
                OrderPrint.editOrderToPrint(
                    RootApplication.getInstance2(),
                    pendingFullOrderDetail,
                    modify,
                    false,
                    false,
                    2
                )
            }
        }
    }
}
