/*
 * Makes blocking encrypted POST requests for the package purchase flow: listing packages, creating
 * a payment URL, querying trade status, and fetching shop settings. Each request body is a JSON
 * object with the stored username and password plus request fields, sent through
 * ApiClient.postEncryptedResponse. Results are wrapped in ApiDataResponse, pairing the raw
 * ApiResponse with parsed data that stays empty when the call fails, so callers must check the raw
 * response to tell failure from an empty result.
 */
package com.ixsalia.pos.acceleration

import com.ixsalia.basic.RootApplication
import com.ixsalia.main.PosControl
import com.ixsalia.pos.core.ServerUrls
import com.ixsalia.util.helpers.StringUtils
import com.ixsalia.util.network.ApiClient
import com.ixsalia.util.network.model.ApiDataResponse
import com.ixsalia.util.network.model.ApiResponse
import com.ixsalia.util.numeral.JsonUtil

import java.util.ArrayList
import java.util.HashMap

import org.json.JSONException
import org.json.JSONObject

class AccelerationRemoteDataSource : AccelerationRemoteApi {

    override fun getPackages(): ApiDataResponse<ArrayList<AccelerationPackageEntity>> {
        val json = JSONObject()
        // A JSONException is only logged; the request is still sent with whatever fields were put
        // before it.
        try {
            json.put("username", RootApplication.getIxsaliaPreferenceManager().getUsername())
            json.put("password", RootApplication.getIxsaliaPreferenceManager().getPassword())
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val postData = json.toString()
        val response: ApiResponse = ApiClient.postEncryptedResponse(postData,
                ServerUrls.cloudServiceVipFee(), 1)
        val packages = arrayListOf<AccelerationPackageEntity>()
        // On a failed result the list stays empty, and the failure is visible only through the
        // wrapped response.
        if (response.isResult) {
            // Each element of the message's JSON array becomes a key-value map; a null list also
            // leaves packages empty.
            val list = JsonUtil.jsonArrayToObjectMaps(response.message)
            if (list != null) {
                for (map in list) {
                    // Values are read with toString, so a missing key becomes the text "null" and
                    // the outcome depends on how the StringUtils parser handles it.
                    packages.add(AccelerationPackageEntity(
                            StringUtils.parseLong(map["id"].toString()),
                            StringUtils.parseInt(map["unit"].toString()),
                            StringUtils.parseInt(map["quantity"].toString()),
                            StringUtils.toDouble(map["amount"].toString()),
                            StringUtils.toDouble(map["origin"].toString()),
                            StringUtils.toBoolean(map["is_special_price"].toString())))
                }
            }
        }
        return ApiDataResponse(response, packages)
    }

    /**
     * Unlike the other calls, no JSON is built here; the stored shop id is handed to PosControl.
     */
    override fun getShopSetting(): ApiResponse {
        return PosControl.requestShopSetting(RootApplication.getIxsaliaPreferenceManager().shopId)
    }

    /**
     * The same orderNo sent here as trade_no is what queryTradeStatus later sends to look up this
     * payment.
     */
    override fun requestPayUrl(entity: AccelerationPackageEntity, orderNo: String): ApiDataResponse<String> {
        val json = JSONObject()
        try {
            json.put("username", RootApplication.getIxsaliaPreferenceManager().username)
            json.put("password", RootApplication.getIxsaliaPreferenceManager().password)
            json.put("fee_id", entity.id)
            json.put("amount", entity.amount)
            json.put("trade_no", orderNo)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val postData = json.toString()
        val response = ApiClient.postEncryptedResponse(postData, ServerUrls.cloudServiceVipQrcode(), 1)
        // map stays null when the call fails, which leaves payUrl as an empty string.
        var map: HashMap<String, Any>? = null
        if (response.isResult) {
            map = JsonUtil.jsonToMap(response.message)
        }
        var payUrl = ""
        if (map != null) {
            // If pay_url is absent, this yields the text "null" rather than an empty string.
            payUrl = map["pay_url"].toString()
        }
        return ApiDataResponse(response, payUrl)
    }

    override fun queryTradeStatus(orderNo: String): ApiDataResponse<String> {
        val json = JSONObject()
        try {
            json.put("username", RootApplication.getIxsaliaPreferenceManager().username)
            json.put("password", RootApplication.getIxsaliaPreferenceManager().password)
            json.put("trade_no", orderNo)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val postData = json.toString()
        val response = ApiClient.postEncryptedResponse(postData, ServerUrls.cloudServiceVipQuery(), 1)
        var map: HashMap<String, Any>? = null
        if (response.isResult) {
            map = JsonUtil.jsonToMap(response.message)
        }
        // Here payUrl holds the trade_status value; it is empty on failure and "null" if the key
        // is missing.
        var payUrl = ""
        if (map != null) {
            payUrl = map["trade_status"].toString()
        }
        return ApiDataResponse(response, payUrl)
    }
}
