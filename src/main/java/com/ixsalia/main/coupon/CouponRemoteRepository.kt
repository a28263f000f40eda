/*
 * Builds JSON requests for the coupon query and the store verification from the user name,
 * password and shop id held in PreferenceManager2. Each request is logged without the password,
 * posted through ApiClient.postEncryptedResponse, and its reply is wrapped in an LqkDataResponse.
 * Both methods block the calling thread; CouponPresenterImpl runs them on the io scheduler.
 */
package com.ixsalia.main.coupon

import com.ixsalia.basic.RootApplication
import com.ixsalia.db.shop.PreferenceManager2
import com.ixsalia.main.hycoupon.entity.CouponInfoEntity
import com.ixsalia.pos.core.ServerUrls
import com.ixsalia.util.helpers.JsonUtils2
import com.ixsalia.util.network.ApiClient
import com.ixsalia.util.network.model.LqkDataResponse
import com.ixsalia.util.network.model.LqkResponse
import app.jaldevia.TrackLogger
import org.json.JSONException
import org.json.JSONObject

class CouponRemoteRepository : CouponRepository {
    private val logTag: String = "HyCouponRepository"
    private val useRemote: Boolean = true


    /**
     * Returns the raw response paired with a CouponInfoEntity. When the request fails or parsing
     * gives null, a default-constructed entity is returned rather than null, so callers can read
     * it without a null check.
     */
    fun queryCoupon(couponCode: String): LqkDataResponse<CouponInfoEntity> {
        var jsonObject = JSONObject()
        // A JSONException only prints its trace, keeps the keys put before it and skips
        // preferences.close.
        try {
            val preferences = PreferenceManager2(RootApplication.getInstance2())
            jsonObject.put("username", preferences.getUserName())
            jsonObject.put("password", preferences.getPassword())
            jsonObject.put("shop_id", preferences.getShopId())
            jsonObject.put(
                "version", 1
            )
            jsonObject.put("code", couponCode)
            preferences.close()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // the password is kept out of the log
        val loggedObject = JSONObject(jsonObject.toString())
        // The copy comes from reparsing the serialized string, so removing the key leaves the
        // jsonObject that gets sent unchanged.
        loggedObject.remove("password")
        TrackLogger.trackInfoLog(logTag, "request " + ServerUrls.instance.hyCouponQuery() + ";" + loggedObject.toString())
        val response: LqkResponse = if (useRemote) {
            ApiClient.postEncryptedResponse(
                jsonObject.toString(), ServerUrls.instance.hyCouponQuery(), 1
            )
        } else {
            LqkResponse(
                true,
                0,
                "{" +
                        "    \"couponCode\": \"1727688356384JX4JyMl7fOlhIRgZLaV\"," +
                        "    \"storeId\": 12345," +
                        "    \"status\": 0," +
                        "    \"type\": {" +
                        "      \"type\": 1," +
                        "      \"fullPrice\": 100," +
                        "      \"remission\": null," +
                        "      \"discount\": 8," +
                        "      \"discountPrice\": 200," +
                        "      \"describe\": \"满100元 打8折\"" +
                        "    }," +
                        "    \"maintitle\": \"主标题\"," +
                        "    \"subtitle\": \"\"," +
                        "    \"startDate\": \"2024-10-30\"," +
                        "    \"expireDate\": \"2024-11-30\"" +
                        "  }"
            )
        }
        TrackLogger.trackInfoLog(logTag, "response " + response)
        var entity = if (response.isResult) {
            JsonUtils2.fromJson<CouponInfoEntity>(
                response.message,
                CouponInfoEntity::class.java
            ) ?: CouponInfoEntity()
        } else {
            CouponInfoEntity()
        }
        return LqkDataResponse(
            response, entity
        )
    }

    /**
     * Sends the same fields as queryCoupon plus storeId, and returns the response message unparsed
     * as the payload.
     */
    fun verifyCouponForStore(couponCode: String, storeId: Int): LqkDataResponse<String> {
        var jsonObject = JSONObject()
        // A JSONException is handled as in queryCoupon: trace printed, close skipped.
        try {
            val preferences = PreferenceManager2(RootApplication.getInstance2())
            jsonObject.put("username", preferences.getUserName())
            jsonObject.put("password", preferences.getPassword())
            jsonObject.put("shop_id", preferences.getShopId())
            jsonObject.put(
                "version", 1
            )
            jsonObject.put("code", couponCode)
            jsonObject.put("storeId", storeId)
            preferences.close()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // the password is kept out of the log
        val loggedObject = JSONObject(jsonObject.toString())
        loggedObject.remove("password")
        TrackLogger.trackInfoLog(logTag, "request " + ServerUrls.instance.hyCouponVerify() + ";" + loggedObject.toString())
        val response: LqkResponse = if (useRemote) {
            ApiClient.postEncryptedResponse(
                jsonObject.toString(), ServerUrls.instance.hyCouponVerify(), 1
            )
        } else {
            LqkResponse(
                true,
                0,
                ""
            )
        }
        TrackLogger.trackInfoLog(logTag, "response " + response)
        // The payload is the same string as lqkResponse.message; callers read only isResult and
        // message.
        return LqkDataResponse(
            response, response.message
        )
    }

}
