/*
 * Exposes the OpenTableActions suspend operations by moving each call onto Dispatchers.IO and
 * handing it to one shared dao object, returning the dao's response unchanged. A caller suspends
 * until the delegated call finishes, and any exception thrown by the dao is rethrown to that
 * caller by withContext. The only state is the dao, so the methods can be called in any order.
 */
package com.ixsalia.newopentable.dialog

import com.ixsalia.db.entity.PosActivityProductEntity
import com.ixsalia.db.entity.VipEntity
import com.ixsalia.entity.AreaEntity
import com.ixsalia.entity.TableEntity2
import com.ixsalia.entity.TableOrderEntity
import com.ixsalia.pos.hold.PendingFullOrderDetail
import com.ixsalia.util.network.model.LqkDataResponse
import java.util.ArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs every [OpenTableDao] call off the main thread.
 * @see OpenTableDao
 */
class OpenTableRepository : OpenTableActions {

    /**
     * Created once per repository and used by every method. Its declared type is
     * OpenTableObserver, and the implementation is OpenTableRepository2.
     */
    private val dao: OpenTableObserver = OpenTableRepository2()

    override suspend fun queryTableInfo(fromOrderId: Long, toOrderId: Long): LqkDataResponse<String> {
        return withContext(Dispatchers.IO) {
            // The result is whatever mergeOrders returns for the two order ids, which are passed
            // in the same order.
            dao.mergeOrders(fromOrderId, toOrderId)
        }
    }

    override suspend fun loadVip(belongId: Long, partnerId: Long): VipEntity {
        return withContext(Dispatchers.IO) {
            dao.findMember(belongId, partnerId)
        }
    }


    override suspend fun verifyTableOpen(tableId: Long, tableNumberId: Long): LqkDataResponse<String> {
        return withContext(Dispatchers.IO) {
            dao.setOrderNumber(tableId, tableNumberId)
        }
    }

    override suspend fun loadOpenOrder(tableId: Long, tableNumberId: Long): LqkDataResponse<TableOrderEntity> {
        return withContext(Dispatchers.IO) {
            dao.getTableOrder(tableId, tableNumberId)
        }
    }

    override suspend fun loadAreas(): LqkDataResponse<ArrayList<AreaEntity>> {
        return withContext(Dispatchers.IO) {
            // areaList is read as a property, so that read also happens inside the IO block rather
            // than on the caller's thread.
            dao.areaList
        }
    }

    override suspend fun loadTablesByArea(area: AreaEntity): LqkDataResponse<ArrayList<TableEntity2>> {
        return withContext(Dispatchers.IO) {
            dao.getTablesInArea(area)
        }
    }

    override suspend fun saveOrder(tableOrderEntity: TableOrderEntity): LqkDataResponse<TableOrderEntity> {
        return withContext(Dispatchers.IO) {
            // The entity goes to getOrderDetail, and that response is returned as the saved order.
            dao.getOrderDetail(tableOrderEntity)
        }
    }

    override suspend fun submitOpenTableOrder(orderId: Long, tableId: Long, person: String, hourlyRate: String, billingStartTime: String, billingEndTime: String, orderState: String, orderNote: String?, isOrderStart: Boolean): LqkDataResponse<TableOrderEntity> {
        return withContext(Dispatchers.IO) {
            // All nine arguments are forwarded in the same order. A null orderNote is passed on as
            // null.
            dao.updateTableOrder(orderId, tableId, person, hourlyRate, billingStartTime, billingEndTime, orderState, orderNote, isOrderStart)
        }
    }

    override suspend fun mergePendingOrder(tableOrderEntity: TableOrderEntity, order: PendingFullOrderDetail, products: ArrayList<PosActivityProductEntity>): LqkDataResponse<PendingFullOrderDetail.ModifyEntry> {
        return withContext(Dispatchers.IO) {
            // The caller's products list object itself is passed on, so the dao sees any later
            // changes to it.
            dao.submitOrderModify(tableOrderEntity, order, products)
        }
    }

    override suspend fun fetchTableStatus(id: Long, newTableId: Long): LqkDataResponse<String> {
        return withContext(Dispatchers.IO) {
            // Returns the response of changeTable for the current id and newTableId.
            dao.changeTable(id, newTableId)
        }
    }

}
