/*
 * Builds the JSON bodies that the table screens send, and posts them in one of two ways, logging
 * each request and its reply under a shared millisecond tag. The v2 base carries the shop id under
 * both "shopId" and "shop_id", while the v1 base adds a fixed "platform" value.
 * postEncryptedRequest wraps the whole JSON in one encrypted form field and returns the client's
 * LqkResponse as it is. postScanRequest sends the JSON as plain text and parses the reply itself
 * into an LqkDataResponse. Most of the remaining functions are one-line aliases over these four.
 */
package com.ixsalia.newopentable.order

import app.jaldevia.TrackLogger
import app.stats.LogUploader
import com.ixsalia.basic.RootApplication
import com.ixsalia.util.StringUtils
import com.ixsalia.util.network.ApiClient
import com.ixsalia.util.network2.ResponseParser
import com.ixsalia.util.network.model.LqkDataResponse
import com.ixsalia.util.network.model.LqkResponse
import org.json.JSONObject

object OpenTableRequestUtil {

    fun buildBaseJsonV2(): JSONObject {
        return JSONObject().apply {
            put("version", 2)
            put("shopId", RootApplication.getIxsaliaPreferenceManager().shopId)
            // The same shop id goes under both key spellings here, while the v1 base writes only
            // shop_id.
            put("shop_id", RootApplication.getIxsaliaPreferenceManager().shopId)
            put("deviceID", LogUploader.getDeviceId())
        }
    }

    fun buildBaseJsonV1(): JSONObject {
        return JSONObject().apply {
            put("version", 1)
            put("platform", "app")
            put("shop_id", RootApplication.getIxsaliaPreferenceManager().shopId)
            put("deviceID", LogUploader.getDeviceId())
        }
    }

    fun postEncryptedRequest(jsonObject: JSONObject, url: String): LqkResponse {
        val map = HashMap<String, String>()
        // The whole JSON is serialised and encrypted into the single ixsalia_encrypt field, and
        // platform travels as plain text beside it.
        map["ixsalia_encrypt"] = ResponseParser.encrypt(jsonObject.toString(), 1)
        map["platform"] = "app"

        // startTime only tags the Request and Response log lines so they can be paired; no
        // duration is computed from it.
        val startTime = System.currentTimeMillis()
        TrackLogger.trackInfoLog("Request-$startTime $url", jsonObject)

        val result = ApiClient.postMapForResult(map, url, 1)

        TrackLogger.trackInfoLog("Response-$startTime $url", result)

        return result
    }

    fun postScanRequest(jsonObject: JSONObject, url: String): LqkDataResponse<String> {
        val startTime = System.currentTimeMillis()
        TrackLogger.trackInfoLog("Request-Scan-$startTime $url", jsonObject)

        val jsonString = jsonObject.toString()
        val result = ApiClient.postDecrypted(jsonString, url, 1)

        TrackLogger.trackInfoLog("Response-$startTime $url", result)

        // Any failure here, such as a missing key or a reply that is not JSON, becomes a failed
        // response with msg_no 0, the exception message or a fixed fallback text, and empty data,
        // so callers never receive the exception.
        return try {
            val json = JSONObject(result)
            val lqkResponse = LqkResponse(
                json.getBoolean("result"),
                StringUtils.toInt(json.getString("msg_no")),
                json.getString("message")
            )
            LqkDataResponse(lqkResponse, json.getString("data"))
        } catch (e: Exception) {
            val errorMsg = e.message ?: "未知异常"
            LqkDataResponse(LqkResponse(false, 0, errorMsg), "")
        }
    }

    // The names the table screens call these requests by: the v2 request base with an encrypted
    // post, and the v1 base with a scan-order post whose reply carries its data.
    fun baseParams(): JSONObject = buildBaseJsonV2()

    fun createParams(): JSONObject = buildBaseJsonV2()

    fun newRequestParams(): JSONObject = buildBaseJsonV2()

    fun newParams(): JSONObject = buildBaseJsonV2()

    fun createRequestParams(): JSONObject = buildBaseJsonV1()

    fun buildRequestParams(): JSONObject = buildBaseJsonV1()

    fun buildBaseMap(): HashMap<String, Any> {
        val map = HashMap<String, Any>()
        val base = buildBaseJsonV2()
        // Copies each key of the v2 base into a mutable map, which callers can extend before
        // requestWithToken turns it back into JSON.
        base.keys().forEach { key -> map[key] = base.get(key) }
        return map
    }

    fun post(params: JSONObject, url: String): LqkResponse = postEncryptedRequest(params, url)

    fun request(params: JSONObject, url: String): LqkResponse = postEncryptedRequest(params, url)

    fun postRequest(params: JSONObject, url: String): LqkResponse = postEncryptedRequest(params, url)

    /**
     * Wraps the map in a JSONObject and sends it down the same encrypted path as post.
     */
    fun requestWithToken(params: Map<String, Any>, url: String): LqkResponse = postEncryptedRequest(JSONObject(params), url)

    fun requestData(params: JSONObject, url: String): LqkDataResponse<String> = postScanRequest(params, url)

    fun sendRequest(params: JSONObject, url: String): LqkDataResponse<String> = postScanRequest(params, url)

    object RequestParamsFactory {
        @JvmStatic
        fun create(): JSONObject = buildBaseJsonV1()
    }
}
