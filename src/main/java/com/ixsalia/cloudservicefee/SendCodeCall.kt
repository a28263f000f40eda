/*
 * Posts a single phone field to the cloud-service send-code URL and returns the blocking
 * LqkResponse; BindPhonePresenter.sendCode runs it, and the code is entered later for
 * BindPhoneCall.
 */
package com.ixsalia.cloudservicefee

import com.ixsalia.network.NetworkClient
import com.ixsalia.pos.core.ServerUrls
import com.ixsalia.util.network.model.LqkResponse
import java.util.HashMap
import java.util.concurrent.Callable

class SendCodeCall(private val phone: String) : Callable<LqkResponse> {
    override fun call(): LqkResponse {
        val params = HashMap<String, Any?>()
        params["phone"] = phone
        val networkClient = NetworkClient()
        return networkClient.post(networkClient.toJson(params), ServerUrls.cloudServiceSendCode(), 1)
    }
}
