/*
 * Posts the phone number, verification code and useBindPhoneLogin flag as one JSON body to
 * ServerUrls.cloudServiceVerifyPhone() and returns the server's LqkResponse; call() blocks, so
 * BindPhonePresenter runs it through Observable.fromCallable.
 */
package com.ixsalia.cloudservicefee

import com.ixsalia.network.NetworkClient
import com.ixsalia.pos.core.ServerUrls
import com.ixsalia.util.network.model.LqkResponse
import java.util.HashMap
import java.util.concurrent.Callable

class BindPhoneCall(private val phone: String, private val code: String, private val useBindPhoneLogin: Boolean) : Callable<LqkResponse> {
    override fun call(): LqkResponse {
        val params = HashMap<String, Any?>()
        params["phone"] = phone
        params["code"] = code
        params["useBindPhoneLogin"] = useBindPhoneLogin
        val networkClient = NetworkClient()
        return networkClient.post(networkClient.toJson(params), ServerUrls.cloudServiceVerifyPhone(), 1)
    }
}
