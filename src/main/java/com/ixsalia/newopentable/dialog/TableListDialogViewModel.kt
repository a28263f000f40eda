package com.ixsalia.newopentable.dialog

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixsalia.basic.RootApplication
import com.ixsalia.db.entity.ProductEntity
import com.ixsalia.entity.AreaEntity
import com.ixsalia.entity.OrderDetailEntity
import com.ixsalia.entity.TableEntity
import com.ixsalia.entity.TableOrderEntity
import com.ixsalia.newopentable.SettlementCallBack
import com.ixsalia.newopentable.TableOrderCallback
import com.ixsalia.opentable.R
import com.ixsalia.pos.hold.PendingFullOrderDetail
import com.ixsalia.util.NetworkUtils
import com.ixsalia.util.network.result.CallbackResult
import com.ixsalia.util.network.result.ResultStatus
import com.ixsalia.util.toast.ToastHelper
import kotlinx.coroutines.launch

class TableListDialogViewModel(
    private val tableListDialogPresenter: TableListDialogPresenter,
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
    private val loading = MutableLiveData(false)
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
        editCallBack: (CallbackResult<PendingFullOrderDetail.EditResult>) -> Unit,
    ) {
        // Without a network the caller gets a failed result and nothing is sent
        if (!checkNetwork()) return editCallBack(
            CallbackResult(
                ResultStatus(
                    false,
                    0,
                    "",
                ),
                PendingFullOrderDetail.EditResult(),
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

}
