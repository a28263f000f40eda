package com.ixsalia.pos.industry.weiorder.advertisement

import com.ixsalia.basic.RootApplication
import com.ixsalia.pos.domain.config.DomainManager
import com.ixsalia.util.network.ApiClient
import com.ixsalia.util.network.model.ApiResponse
import org.json.JSONObject

/**
 * The server calls of the receipt advert registration: is the phone number usable, bind it to the shop, and the
 * shop's registration status (errorCode 100003 registered, 100004 not registered, as RegisterPresenterImpl reads
 * them). Each posts the signed-in account and the shop id, as the app's other server calls do. The addresses are
 * named nowhere in the first commit: they are the plain names of the three calls under the online domain.
 */
class AdvertisementRegisteredDataSource {

    fun checkPhone(phone: String): ApiResponse = post("advertisement/check-phone", phone)

    fun bindPhone(phone: String): ApiResponse = post("advertisement/bind-phone", phone)

    fun checkStatus(): ApiResponse = post("advertisement/check-status", null)

    private fun post(path: String, phone: String?): ApiResponse {
        val manager = RootApplication.getIxsaliaPreferenceManager()
        val json = JSONObject()
            .put("username", manager.getUsername())
            .put("password", manager.getPassword())
            .put("shop_id", manager.getShopId())
        if (phone != null) {
            json.put("phone", phone)
        }
        return ApiClient.postEncryptedResponse(json.toString(), DomainManager.getOnlineDomain() + path, 1)
    }
}
