package com.ixsalia.newopentable

import com.ixsalia.entity.AreaEntity
import com.ixsalia.entity.TableOrderEntity
import com.ixsalia.newopentable.order.OpenTableRequestUtil
import com.ixsalia.newopentable.order.PendingOrderConverter
import com.ixsalia.util.network.model.LqkDataResponse
import org.json.JSONObject

/**
 * The new open table's order requests under the name that the settlement, print and platform
 * screens call them by: the request base, a table's order and the areas come from
 * OpenTableRequestUtil and PendingOrderConverter.
 */
object OrderDetailGlobals {

    @JvmStatic
    fun buildBaseJsonV1(): JSONObject = OpenTableRequestUtil.buildBaseJsonV1()

    @JvmStatic
    fun loadTableOrder(tableId: Long, orderId: Long): LqkDataResponse<TableOrderEntity> =
        PendingOrderConverter.loadTableOrder(tableId, orderId)

    @JvmStatic
    fun loadTableAreas(): LqkDataResponse<ArrayList<AreaEntity>> = PendingOrderConverter.loadTableAreas()

    /** Before settling a table's order: returned items carry no price, meal-set items no member price. */
    @JvmStatic
    fun prepareOrder(order: TableOrderEntity) {
        PendingOrderConverter.clearZeroQtyPrices(order)
    }
}
