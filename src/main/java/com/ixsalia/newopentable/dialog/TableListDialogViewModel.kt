package com.ixsalia.newopentable.dialog

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixsalia.basic.RootApplication
import com.ixsalia.db.entity.ProductEntity
import com.ixsalia.entity.AreaEntity
import com.ixsalia.pos.hold.PendingFullOrderDetail as OrderDetailEntity
import com.ixsalia.entity.TableEntity2 as TableEntity
import com.ixsalia.entity.TableOrderEntity
import com.ixsalia.entity.TableNumberEntity2
import com.ixsalia.newopentable.StatusCallback as SettlementCallBack
import com.ixsalia.newopentable.TableOrderCallback
import com.ixsalia.opentable.R
import com.ixsalia.pos.hold.PendingFullOrderDetail
import com.ixsalia.util.NetworkUtils
import com.ixsalia.util.network.model.LqkDataResponse as CallbackResult
import com.ixsalia.util.network.model.LqkResponse as ResultStatus
import com.ixsalia.util.helpers.ToastUtils as ToastHelper
import kotlinx.coroutines.launch

class TableListDialogViewModel(
    val tableListDialogPresenter: TableListDialogPresenter,
    val listener: TableOrderCallback?,
) : ViewModel() {
    /**
     * Only set by init(), so reading it before init() runs throws
     * UninitializedPropertyAccessException.
     */
    lateinit var applicationContext: Context

    val tableList = MutableLiveData<ArrayList<TableEntity>>()

    val areaList = MutableLiveData<ArrayList<AreaEntity>>()
    val areaEntity = MutableLiveData<AreaEntity>()
    val tableEntity = MutableLiveData<TableEntity>()
    val selectedTable = MutableLiveData<TableEntity>()

    val detailEntity = MutableLiveData<OrderDetailEntity>()
    /**
     * Nullable because loadOrders clears it to null before each load.
     */
    val orderEntity = MutableLiveData<TableOrderEntity?>()

    val pendingFlag = MutableLiveData(false)
    val successFlag = MutableLiveData(false)
    val loading = MutableLiveData(false)
    /**
     * Read-only view of the loading flag; setLoading is the only outside writer.
     */
    val loadingLiveData: LiveData<Boolean>
        get() = loading

    /**
     * Null means no result yet for the load in progress; loadOrders resets it.
     */
    val callResult = MutableLiveData<Boolean?>()
    val count = MutableLiveData(0)
    private val visibleFlag = MutableLiveData(true)
    val confirmFlag = MutableLiveData<Boolean>()

    /**
     * SOURCE retention keeps this annotation out of compiled code, so it cannot be read at
     * runtime.
     */
    @Retention(AnnotationRetention.SOURCE)
    @Target(AnnotationTarget.CLASS, AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.TYPE)
    annotation class FragmentType {
        companion object
    }

    fun loadAreas(forceRefresh: Boolean) {
        if (!checkNetwork()) return
        loading.value = true
        // Launched in viewModelScope, so the work is cancelled when the view model is cleared.
        viewModelScope.launch {
            LoadAreasAction(
                this@TableListDialogViewModel,
                forceRefresh,
            )
        }
    }

    fun setLoading(isLoading: Boolean) {
        loading.value = isLoading
    }

    /**
     * Shows a toast when offline and returns false; callers return early on false.
     */
    fun checkNetwork(): Boolean {
        if (!NetworkUtils.isNetworkAvailable(RootApplication.getApplication())) {
            ToastHelper.show(R.string.pos_report_export_mail_no_network)
            return false
        }
        return true
    }

    fun loadOrder(orderEntity: TableOrderEntity) {
        if (!checkNetwork()) return
        loading.value = true
        viewModelScope.launch {
            LoadOrderAction(
                this@TableListDialogViewModel,
                orderEntity,
            )
        }
    }

    /**
     * Does nothing when no listener was supplied.
     */
    fun notifyListener(tableOrderEntity: TableOrderEntity) {
        listener?.onTableOrderChanged(tableOrderEntity)
    }

    fun init() {
        applicationContext = RootApplication.getApplication().applicationContext
        // A selected area that is still held means areas were loaded before, so they are not force
        // refreshed and that area is selected again.
        val forceRefresh = areaEntity.value == null
        loadAreas(forceRefresh)
        if (!forceRefresh) {
            // Safe to unwrap, since forceRefresh is false only when the value is non-null.
            selectArea(areaEntity.value!!)
        }
    }

    fun loadTables(areaId: Long, orderId: Long) {
        if (!checkNetwork()) return
        loading.value = true
        viewModelScope.launch {
            LoadTablesAction(
                this@TableListDialogViewModel,
                areaId,
                orderId,
            )
        }
    }

    fun loadOrders(areaId: Long, lastVersion: Long = 0) {
        if (!checkNetwork()) return
        loading.value = true
        // Cleared before launching so observers do not see the previous area's order or result
        // while the new load runs.
        orderEntity.value = null
        callResult.value = null
        viewModelScope.launch {
            LoadOrdersAction(
                this@TableListDialogViewModel,
                areaId,
                lastVersion,
            )
        }
    }

    fun loadAreaTables(area: AreaEntity, areaId: Long, orderId: Long) {
        if (!checkNetwork()) return
        loading.value = true
        viewModelScope.launch {
            LoadAreaTablesAction(
                this@TableListDialogViewModel,
                area,
                areaId,
                orderId,
            )
        }
    }

    fun selectArea(area: AreaEntity) {
        if (!checkNetwork()) return
        loading.value = true
        viewModelScope.launch {
            SelectAreaAction(
                this@TableListDialogViewModel,
                area,
            )
        }
    }

    fun moveTable(tableOrderEntity: TableOrderEntity, moveTableEntity: TableEntity) {
        if (!checkNetwork()) return
        loading.value = true
        viewModelScope.launch {
            MoveTableAction(
                this@TableListDialogViewModel,
                tableOrderEntity,
                moveTableEntity,
            )
        }
    }

    fun setSettlementState(
        tableOrderEntity: TableOrderEntity,
        state: Int,
    ) {
        // Mutates the caller's entity in place before the listener sees it; with no listener only
        // the state changes.
        tableOrderEntity.tableOrderSettlementState = state
        listener?.onSettlementStateChanged(tableOrderEntity)
    }

    fun settleOrder(
        tableOrderEntity: TableOrderEntity,
        action: Int,
        settlementCallBack: SettlementCallBack,
    ) {
        // Unlike the other loaders, this one starts without a network check.
        loading.value = true
        viewModelScope.launch {
            SettleOrderAction(
                this@TableListDialogViewModel,
                tableOrderEntity,
                action,
                settlementCallBack,
            )
        }
    }

    fun editOrder(
        order: PendingFullOrderDetail,
        products: ArrayList<ProductEntity>,
        editCallBack: (CallbackResult<PendingFullOrderDetail.ModifyEntry>) -> Unit,
    ) {
        // Without a network the caller gets a failed result and nothing is sent
        if (!checkNetwork()) return editCallBack(
            CallbackResult(
                ResultStatus(
                    false,
                    0,
                    "",
                ),
                PendingFullOrderDetail.ModifyEntry(),
            ),
        )
        // Only reached when the network check passed.
        loading.value = true
        viewModelScope.launch {
            EditOrderAction(
                this@TableListDialogViewModel,
                order,
                products,
                editCallBack,
            )
        }
    }

    fun saveWorkHours(
        id: Long,
        type: Long,
        person: String,
        hourlyRate: String,
        billingStartTime: String,
        billingEndTime: String,
        year: String?,
    ) {
        if (!checkNetwork()) return
        loading.value = true
        viewModelScope.launch {
            SaveWorkHoursAction(
                this@TableListDialogViewModel,
                id,
                type,
                person,
                hourlyRate,
                billingStartTime,
                billingEndTime,
                year,
            )
        }
    }

    fun refreshAreas() {
        if (!checkNetwork()) return
        loading.value = true
        viewModelScope.launch {
            RefreshAreasAction(
                this@TableListDialogViewModel,
            )
        }
    }


    // ---- The table list dialog (TableListDialog) and its panes read the same state under these names ----
    val areas = areaList
    val tables = tableList
    val selectedArea = areaEntity
    /** The selected table's current order (null while none is loaded) */
    val pendingOrder = orderEntity
    /** The dialog's pane: 0 empty, 1 table info (open a table), 2 order info, 3 move, 4 merge */
    val mode = MutableLiveData(0)
    val tableReset = MutableLiveData(false)
    val tableNumbers = MutableLiveData<List<TableNumberEntity2>>()
    val tableNumber = MutableLiveData<TableNumberEntity2?>()
    val mergeTableNumber = MutableLiveData<TableNumberEntity2?>()
    val isReloadRequested = MutableLiveData(false)
    val isMoveTable = MutableLiveData<Boolean>()
    val isMergeTable = MutableLiveData<Boolean>()
    val moveSourceTable = MutableLiveData<TableEntity?>()
    val mergeSourceTable = MutableLiveData<TableEntity?>()

    private fun launchLoading(block: suspend () -> Unit) {
        if (!checkNetwork()) return
        loading.value = true
        viewModelScope.launch { block() }
    }

    /** A new showing: nothing selected, the empty pane, the areas and the first area's tables loaded again. */
    fun resetState() {
        mode.value = 0
        moveSourceTable.value = null
        mergeSourceTable.value = null
        tableNumber.value = null
        mergeTableNumber.value = null
        orderEntity.value = null
        areaEntity.value = null
        launchLoading { LoadAreasAction(this, true) }
    }

    fun selectAreaItem(area: AreaEntity) = launchLoading { SelectAreaAction(this, area) }

    /** The area's tables again (after a move or merge). */
    fun loadTables(area: AreaEntity, oldTableId: Long, oldNumberId: Long) =
        launchLoading { LoadAreaTablesAction(this, area, area.areaID, 0L) }

    /**
     * A table picked in the grid: its current order is loaded; a free table (no order) shows the table info pane
     * to open it, a table with an order shows the order's pane.
     */
    fun openTable(tableId: Long) = launchLoading {
        val table = selectedTable.value?.takeIf { it.tableId == tableId } ?: TableEntity(tableId)
        val response = tableListDialogPresenter.loadOpenOrder(tableId, 0L)
        setLoading(false)
        if (!response.lqkResponse.isResult) {
            ToastHelper.showText(response.lqkResponse.message)
            return@launchLoading
        }
        val order = response.data
        if (order.id > 0) {
            orderEntity.value = order
            tableNumbers.value = order.tableNumberList
            mode.value = 2
        } else {
            // A free table: its info pane fills a new order for it (isOrdered null)
            tableEntity.value = order.tableEntity.takeIf { it.tableId > 0 } ?: table
            isOrderedLiveData.value = null
            orderEntity.value = TableOrderEntity(tableEntity = tableEntity.value!!)
            mode.value = 1
        }
    }

    /** The selected table's order again (after a screen it opened changed it). */
    fun refreshOrders() {
        selectedTable.value?.let { openTable(it.tableId) }
    }

    /** The order numbers (several orders on one table) of a table. */
    fun selectTableNumber(tableId: Long, numberId: Long = 0L) = launchLoading {
        val response = tableListDialogPresenter.loadOpenOrder(tableId, numberId)
        setLoading(false)
        tableNumbers.value = if (response.lqkResponse.isResult) response.data.tableNumberList else ArrayList()
    }

    /**
     * Opens the table on the server with the people, fee, billing times and note given; the opened order becomes
     * the current one and the listener takes it for ordering (the main screen loads it into the cart).
     */
    fun createOrder(order: TableOrderEntity) = launchLoading {
        val response = tableListDialogPresenter.saveOrder(order)
        setLoading(false)
        if (!response.lqkResponse.isResult) {
            ToastHelper.showText(response.lqkResponse.message)
            return@launchLoading
        }
        orderEntity.value = response.data
        (listener as? com.ixsalia.newopentable.TableOperationCallback)?.onTableOpen(response.data)
        (listener as? com.ixsalia.newopentable.TableOperationCallback)?.onTableTransfer(response.data)
    }

    /** Adds the dishes of order (products) to the current table order on the server. */
    fun submitOrder(
        order: PendingFullOrderDetail,
        products: ArrayList<com.ixsalia.db.entity.PosActivityProductEntity>,
        editCallBack: (CallbackResult<PendingFullOrderDetail.ModifyEntry>) -> Unit,
    ) = editOrder(order, ArrayList<ProductEntity>(products), editCallBack)

    /** Gives a table's opened order back (the table is free again). */
    fun releaseTable(tableId: Long, orderId: Long, callBack: (ResultStatus) -> Unit) = launchLoading {
        val response = tableListDialogPresenter.verifyTableOpen(tableId, orderId)
        setLoading(false)
        callBack(response.lqkResponse)
    }

    // ---- The dialog's panes (Table{Info,OrderInfo,Message,Merge}Fragment) read the same state under these names ----
    val orderLiveData = orderEntity
    val tableOrderEntity = orderEntity
    fun currentOrder() = orderEntity
    /** The table info pane's case: null a table to open, false opened without dishes, true an order to edit */
    val isOrderedLiveData = MutableLiveData<Boolean?>()
    val tableLiveData = tableEntity
    val pendingStateLiveData = mode
    fun pageState() = mode
    fun moveModeLiveData() = isMoveTable
    /** Change positions (move the order to another table) */
    fun changePositionsLiveData() = isMoveTable
    fun mergeTableLiveData() = isMergeTable
    val mergeTableEntity = mergeSourceTable
    val tableNumberList = tableNumbers
    val selectedTableNumber = tableNumber
    fun selectedTableNumber() = tableNumber

    fun saveOrder(id: Long, tableId: Long, person: String, hourlyRate: String, billingStartTime: String,
                  billingEndTime: String, orderNote: String) =
        saveWorkHours(id, tableId, person, hourlyRate, billingStartTime, billingEndTime, orderNote)

    /** Settle: the listener takes the order (the main screen loads it into the cart for settlement). */
    fun settleOrder(order: TableOrderEntity) {
        (listener as? com.ixsalia.newopentable.TableOperationCallback)?.onTableClose(order)
    }

    fun submitOrderAction(order: TableOrderEntity, state: Int, callBack: SettlementCallBack) = settleOrder(order, state, callBack)

    fun changeStatus(order: TableOrderEntity, state: Int) = setSettlementState(order, state)

    /** Another order (table number) of the table becomes the current one. */
    fun switchTable(tableId: Long, numberId: Long) = launchLoading {
        val response = tableListDialogPresenter.loadOpenOrder(tableId, numberId)
        setLoading(false)
        if (response.lqkResponse.isResult) {
            orderEntity.value = response.data
        } else {
            ToastHelper.showText(response.lqkResponse.message)
        }
    }

    fun refreshTable(tableId: Long, numberId: Long) = switchTable(tableId, numberId)

    /** Clears the table: its current order is given back, the grid shows the table free again. */
    fun clearTable() {
        val order = orderEntity.value ?: return
        releaseTable(order.tableEntity.tableId, order.id) { response ->
            if (response.isResult) {
                orderEntity.value = null
                mode.value = 0
                areaEntity.value?.let { selectAreaItem(it) }
            } else {
                ToastHelper.showText(response.message)
            }
        }
    }

    /** Merges the source table's order (its number picked) into the current order. */
    fun mergeTables(order: TableOrderEntity, tableNumber: TableNumberEntity2, table: TableEntity) = launchLoading {
        val response = tableListDialogPresenter.queryTableInfo(tableNumber.id, order.id)
        setLoading(false)
        if (response.lqkResponse.isResult) {
            isMergeTable.value = false
        } else {
            ToastHelper.showText(response.lqkResponse.message)
        }
    }
}
