/*
 * Talks to the server about paying a platform fee: one call lists the payment plans for a platform
 * and the other places an order for a chosen plan and gets its payment link. Both run on the IO
 * dispatcher, send the shop id, platform name and device id as JSON through a decrypting POST, log
 * request and response, and wrap the outcome in a result flag, message number and message. Every
 * failure path returns an empty value (empty list or two empty strings), so callers never get
 * null.
 */
package com.ixsalia.thirdpay

import app.jaldevia.TrackLogger
import app.stats.LogUploader
import com.google.gson.Gson
import com.ixsalia.basic.RootApplication
import com.ixsalia.pos.core.ServerUrls
import com.ixsalia.util.StringUtils
import com.ixsalia.util.network.ApiClient
import com.ixsalia.util.network.model.LqkDataResponse
import com.ixsalia.util.network.model.LqkResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * 付款数据仓库
 */
class PaymentRepository() {

    /**
     * 获取付款方案
     * @param type
     * type 平台类型，meituan(美团)，eleme(饿了么)，jd(京东)
     * @return 请求结果及付款方案列表
     */
    suspend fun fetchPaymentPlans(type: Int): LqkDataResponse<ArrayList<PaymentPlan>> = withContext(Dispatchers.IO) {
        // The Int type is sent as a name through typeName, e.g. 2 becomes "eleme".
        val jsonRequest = JSONObject()
        jsonRequest.put("shop_id", RootApplication.getIxsaliaPreferenceManager().shopId)
        jsonRequest.put("type", type.typeName())
        jsonRequest.put("deviceID", LogUploader.getDeviceId())
        val responseStr = ApiClient.postDecrypted(jsonRequest.toString(), ServerUrls.platformFeeList(), 1)
        TrackLogger.trackInfoLog("getPaymentPlans", "request:$jsonRequest | response:$responseStr")
        val paymentPlans = ArrayList<PaymentPlan>()
        // No response at all is reported as failure with message number 0 and the empty list.
        if (StringUtils.isEmpty(responseStr)) return@withContext LqkDataResponse(LqkResponse(false, 0, ""), paymentPlans)
        try {
            val jsonResponse = JSONObject(responseStr)
            // A missing "result", "msg_no" or "message" key throws a JSONException, which the
            // catch below turns into the same failure as an empty response.
            val result = jsonResponse.getBoolean("result")
            val msgNo = StringUtils.toInt(jsonResponse.getString("msg_no"))
            val msg = jsonResponse.getString("message")
            if (result) {
                // getString also returns a JSON array value as its text, which Gson then parses as
                // the plan list using the token type.
                val data = jsonResponse.getString("data")
                val gson = Gson()
                return@withContext LqkDataResponse(LqkResponse(true, msgNo, msg), gson.fromJson<ArrayList<PaymentPlan>>(data, PaymentPlanListType().type))
            } else {
                return@withContext LqkDataResponse(LqkResponse(false, msgNo, msg), paymentPlans)
            }
        } catch (e: Exception) {
            TrackLogger.logThrowable(e)
        }
        // Reached only when parsing threw.
        return@withContext LqkDataResponse(LqkResponse(false, 0, ""), paymentPlans)
    }

    /**
     * 下单付款
     * @param item
     * 选中的付款方式
     * @return 请求结果及订单号、支付链接
     */
    suspend fun fetchPaymentQr(item: PaymentPlan, type: Int): LqkDataResponse<Pair<String, String>> = withContext(Dispatchers.IO) {
        val jsonRequest = JSONObject()
        jsonRequest.put("shop_id", RootApplication.getIxsaliaPreferenceManager().shopId)
        jsonRequest.put("type", type.typeName())
        jsonRequest.put("deviceID", LogUploader.getDeviceId())
        // The chosen plan's fee type, year and amount identify what is being ordered.
        jsonRequest.put("feeType", item.feeType)
        jsonRequest.put("year", item.year)
        jsonRequest.put("amount", item.amount)
        val responseStr = ApiClient.postDecrypted(jsonRequest.toString(), ServerUrls.platformFeeCreate(), 1)
        TrackLogger.trackInfoLog("getPaymentQr", "request:$jsonRequest | response:$responseStr")
        if (StringUtils.isEmpty(responseStr)) return@withContext LqkDataResponse(LqkResponse(false, 0, ""), Pair("", ""))
        try {
            val jsonResponse = JSONObject(responseStr)
            val result = jsonResponse.getBoolean("result")
            val msgNo = StringUtils.toInt(jsonResponse.getString("msg_no"))
            val msg = jsonResponse.getString("message")
            if (result) {
                val data = jsonResponse.getJSONObject("data")
                // On success the pair is (order number, payment link); both keys must be present
                // or the catch returns failure.
                return@withContext LqkDataResponse(LqkResponse(true, msgNo, msg), Pair(data.getString("order_no"), data.getString("link")))
            } else {
                return@withContext LqkDataResponse(LqkResponse(false, msgNo, msg), Pair("", ""))
            }
        } catch (e: Exception) {
            TrackLogger.logThrowable(e)
            return@withContext LqkDataResponse(LqkResponse(false, 0, ""), Pair("", ""))
        }
    }

    /**
     * Member extension, so it is only usable inside this repository; any code other than 1, 2 or 3
     * is sent to the server as the literal "未知".
     */
    fun Int.typeName(): String = when (this) {
        1 -> "meituan"
        2 -> "eleme"
        3 -> "jd"
        else -> "未知"
    }


}
