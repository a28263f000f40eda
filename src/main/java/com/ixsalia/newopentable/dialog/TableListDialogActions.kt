package com.ixsalia.newopentable.dialog

import com.ixsalia.db.entity.PosActivityProductEntity
import com.ixsalia.db.entity.ProductEntity
import com.ixsalia.entity.AreaEntity
import com.ixsalia.entity.TableEntity2
import com.ixsalia.entity.TableOrderEntity
import com.ixsalia.newopentable.StatusCallback
import com.ixsalia.pos.hold.PendingFullOrderDetail
import com.ixsalia.util.helpers.StringUtils
import com.ixsalia.util.helpers.ToastUtils
import com.ixsalia.util.network.model.LqkDataResponse
import com.ixsalia.util.network.model.LqkResponse

/*
 * The table list view model's loaders, each run in its scope with the loading flag on: they ask the server through
 * the view model's presenter, publish what comes back in the view model and turn the flag off. A refusal shows the
 * server's message.
 */

private fun <T> TableListDialogViewModel.done(response: LqkDataResponse<T>): T? {
    setLoading(false)
    if (!response.lqkResponse.isResult) {
        ToastUtils.showText(response.lqkResponse.message)
        return null
    }
    return response.data
}

/** The shop's areas; the first is selected when none is, and its tables are loaded. */
suspend fun LoadAreasAction(vm: TableListDialogViewModel, forceRefresh: Boolean) {
    val areas = vm.done(vm.tableListDialogPresenter.loadAreas()) ?: return
    if (forceRefresh || vm.areaList.value == null) {
        vm.areaList.value = areas
    }
    val area = vm.areaEntity.value ?: areas.firstOrNull() ?: return
    vm.areaEntity.value = area
    LoadAreaTablesAction(vm, area, area.areaID, 0L)
}

suspend fun RefreshAreasAction(vm: TableListDialogViewModel) = LoadAreasAction(vm, true)

suspend fun SelectAreaAction(vm: TableListDialogViewModel, area: AreaEntity) =
    LoadAreaTablesAction(vm, area, area.areaID, 0L)

/** The tables of an area; orderId, when set, selects the table that holds that order. */
suspend fun LoadAreaTablesAction(vm: TableListDialogViewModel, area: AreaEntity, areaId: Long, orderId: Long) {
    vm.setLoading(true)
    val tables = vm.done(vm.tableListDialogPresenter.loadTablesByArea(area)) ?: return
    vm.tableList.value = tables
    if (orderId > 0) {
        vm.pendingOrder.value?.takeIf { it.id == orderId }?.let { order ->
            tables.firstOrNull { it.tableId == order.tableEntity.tableId }?.let { vm.selectedTable.value = it }
        }
    }
}

suspend fun LoadTablesAction(vm: TableListDialogViewModel, areaId: Long, orderId: Long) {
    val area = vm.areaList.value?.firstOrNull { it.areaID == areaId } ?: AreaEntity(areaId, "")
    LoadAreaTablesAction(vm, area, areaId, orderId)
}

suspend fun LoadOrdersAction(vm: TableListDialogViewModel, areaId: Long, lastVersion: Long) =
    LoadTablesAction(vm, areaId, 0L)

/** A table's current order (the table's own data when it holds none). */
suspend fun LoadOrderAction(vm: TableListDialogViewModel, order: TableOrderEntity) {
    val loaded = vm.done(vm.tableListDialogPresenter.loadOpenOrder(order.tableEntity.tableId, order.id)) ?: return
    vm.orderEntity.value = loaded
    vm.notifyListener(loaded)
}

/** Moves an order to another table. */
suspend fun MoveTableAction(vm: TableListDialogViewModel, order: TableOrderEntity, table: TableEntity2) {
    vm.done(vm.tableListDialogPresenter.fetchTableStatus(order.id, table.tableId)) ?: return
    vm.callResult.value = true
    vm.isMoveTable.value = false
}

/** Sets an order's state (action) on the server and tells the caller. */
suspend fun SettleOrderAction(vm: TableListDialogViewModel, order: TableOrderEntity, action: Int, callBack: StatusCallback) {
    val response = vm.tableListDialogPresenter.submitOpenTableOrder(
        order.id, order.tableEntity.tableId, "", "", "", "", action.toString(), null, false,
    )
    vm.setLoading(false)
    callBack.onStatusReceived(response.lqkResponse)
}

/** Adds the dishes to the current table order. */
suspend fun EditOrderAction(
    vm: TableListDialogViewModel,
    order: PendingFullOrderDetail,
    products: ArrayList<ProductEntity>,
    editCallBack: (LqkDataResponse<PendingFullOrderDetail.ModifyEntry>) -> Unit,
) {
    val table = vm.orderEntity.value ?: TableOrderEntity()
    val response = vm.tableListDialogPresenter.mergePendingOrder(
        table, order, ArrayList(products.filterIsInstance<PosActivityProductEntity>()),
    )
    vm.setLoading(false)
    editCallBack(response)
}

/** Saves an opened order's people, fee, billing times and note. */
suspend fun SaveWorkHoursAction(
    vm: TableListDialogViewModel, id: Long, type: Long, person: String, hourlyRate: String,
    billingStartTime: String, billingEndTime: String, year: String?,
) {
    vm.done(
        vm.tableListDialogPresenter.submitOpenTableOrder(
            id, type, person, hourlyRate, billingStartTime, billingEndTime, "", year, false,
        ),
    ) ?: return
    vm.successFlag.value = true
}
