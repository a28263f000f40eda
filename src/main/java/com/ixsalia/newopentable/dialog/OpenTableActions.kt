/*
 * Declares the suspending calls the open-table dialog works through: loading areas and their
 * tables, checking a table's state, and opening, saving, loading or merging its order.
 */
package com.ixsalia.newopentable.dialog

import com.ixsalia.util.network.model.LqkDataResponse
import com.ixsalia.db.entity.PosActivityProductEntity
import com.ixsalia.db.entity.VipEntity
import com.ixsalia.entity.AreaEntity
import com.ixsalia.entity.TableEntity2
import com.ixsalia.entity.TableOrderEntity
import com.ixsalia.pos.hold.PendingFullOrderDetail
import com.ixsalia.util.network.ApiCall

/**
 * Suspending operations behind the open-table dialog. Every member returns an
 * LqkDataResponse pairing the outcome with its payload, except loadVip.
 */
interface OpenTableActions {
    suspend fun saveOrder(order: TableOrderEntity): LqkDataResponse<TableOrderEntity>
    suspend fun loadAreas(): LqkDataResponse<ArrayList<AreaEntity>>
    suspend fun loadTablesByArea(area: AreaEntity): LqkDataResponse<ArrayList<TableEntity2>>
    /**
     * The status payload is plain text, so the caller must interpret it.
     */
    suspend fun fetchTableStatus(posId: Long, tableId: Long): LqkDataResponse<String>
    /**
     * Activity products and discount details travel as JSON strings, and only discountInfoJson may
     * be null.
     */
    suspend fun submitOpenTableOrder(
        posId: Long,
        takeoutOrderId: Long,
        consumerName: String,
        phoneNumber: String,
        consumerAddress: String,
        orderRemark: String,
        openTableActivityProductsJson: String,
        discountInfoJson: String?,
        isCallQueue: Boolean,
    ): LqkDataResponse<TableOrderEntity>

    /**
     * A bare VipEntity comes back, so a null result carries no error code or message.
     */
    suspend fun loadVip(posId: Long, tableId: Long): VipEntity?
    suspend fun loadOpenOrder(posId: Long, orderId: Long): LqkDataResponse<TableOrderEntity>
    suspend fun verifyTableOpen(posId: Long, tableId: Long): LqkDataResponse<String>
    suspend fun queryTableInfo(posId: Long, tableId: Long): LqkDataResponse<String>
    /**
     * Takes the source order, the pending target order and the chosen products, and reports the
     * outcome as a ModifyEntry.
     */
    suspend fun mergePendingOrder(
        sourceOrder: TableOrderEntity,
        targetOrder: PendingFullOrderDetail,
        selectedProducts: ArrayList<PosActivityProductEntity>,
    ): LqkDataResponse<PendingFullOrderDetail.ModifyEntry>
}
