/*
 * Wraps the table-order network calls. Loading merged orders and fetchOrderDetails pass straight
 * through to PendingOrderConverter. postRefund builds its own request and reshapes the server
 * reply into an LqkDataResponse whose array lists the failures.
 */
package com.ixsalia.newopentable

import com.ixsalia.entity.TableMergeOrderInfoEntity
import com.ixsalia.newopentable.order.OpenTableRequestUtil
import com.ixsalia.newopentable.order.PendingOrderConverter
import com.ixsalia.pos.core.ServerUrls
import com.ixsalia.util.network.model.LqkDataResponse
import com.ixsalia.util.network.model.LqkResponse
import org.json.JSONArray
import org.json.JSONObject

class OpenTableNewsRemoteRepository {
    fun fetchMergeOrders(): LqkDataResponse<ArrayList<TableMergeOrderInfoEntity>> {
        return PendingOrderConverter.loadUserOrders()
    }

    /**
     * Passes the ids to PendingOrderConverter.requestOrderCancel and returns its response
     * unchanged.
     */
    fun fetchOrderDetails(orderIds: String): LqkDataResponse<JSONArray> {
        return PendingOrderConverter.requestOrderCancel(orderIds)
    }

    fun postRefund(orderIds: String): LqkDataResponse<JSONArray> {
        val par = OpenTableRequestUtil.buildRequestParams()
        par.put("order_id", orderIds)
        // Every refund request sends the same fixed reason text.
        par.put("reason", "商家退货")
        val response = OpenTableRequestUtil.sendRequest(par, ServerUrls.tableCancelUserOrder())
        return if (response.lqkResponse.isResult) {
            val resultJo = JSONObject(response.data)
            // An empty "fails" array means every order was refunded
            if (resultJo.getJSONArray("fails").length() == 0) {
                LqkDataResponse(LqkResponse(true, 0, ""), JSONArray())
            } else {
                // On a partial failure the server's own response is kept, and it is still marked
                // successful, so callers must check the errorList array to find the orders that
                // failed.
                LqkDataResponse(response.lqkResponse, resultJo.getJSONArray("errorList"))
            }
        } else {
            // A failed request keeps its own status and returns an empty array.
            LqkDataResponse(response.lqkResponse, JSONArray())
        }
    }
}
