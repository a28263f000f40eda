/*
 * Asks the server for a recharge's payment status by posting fee_id, trade_no and amount to the
 * cloud-service query URL; trade_no must be the value CreateRechargeCall sent, which the presenter
 * gets back from the view.
 */
package com.ixsalia.cloudservicefee

import com.ixsalia.network.NetworkClient
import com.ixsalia.pos.core.ServerUrls
import com.ixsalia.pos.model.entity.CloudServiceFee
import com.ixsalia.util.network.model.LqkResponse
import java.util.HashMap
import java.util.concurrent.Callable

class QueryPayStatusCall(private val fee: CloudServiceFee, private val rechargeNo: String) : Callable<LqkResponse> {
    override fun call(): LqkResponse {
        val params = HashMap<String, Any?>()
        params["fee_id"] = fee.id
        params["trade_no"] = rechargeNo
        params["amount"] = fee.amount
        val networkClient = NetworkClient()
        return networkClient.post(networkClient.toJson(params), ServerUrls.cloudServiceQuery(), 1)
    }
}
