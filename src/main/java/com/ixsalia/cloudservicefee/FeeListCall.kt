/*
 * Fetches the fee options by posting an empty parameter map, serialised by NetworkClient.toJson,
 * to the cloud-service fee URL; call() blocks until the LqkResponse returns.
 */
package com.ixsalia.cloudservicefee

import com.ixsalia.network.NetworkClient
import com.ixsalia.pos.core.ServerUrls
import com.ixsalia.util.network.model.LqkResponse
import java.util.HashMap
import java.util.concurrent.Callable

class FeeListCall : Callable<LqkResponse> {
    override fun call(): LqkResponse {
        val params = HashMap<String, Any?>()
        val networkClient = NetworkClient()
        return networkClient.post(networkClient.toJson(params), ServerUrls.cloudServiceFee(), 1)
    }
}
