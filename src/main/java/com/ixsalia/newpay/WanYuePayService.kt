/*
 * Runs one payment through a backend in two steps, each a POST through ApiClient.postDecrypted on
 * the IO dispatcher with the request and reply written to TrackLogger. fetchPayResult adds the QR
 * text and order number to the caller's JSON and sends it to the create URL. fetchPayInfo then
 * sends only the order number to the query URL. Both read the reply's "result" flag and "info"
 * text into an LqkResponse. saveResult checks the create reply and is true only for the not-paid,
 * code-0 result that a successful create gives.
 */
package com.ixsalia.newpay

import app.jaldevia.TrackLogger
import com.ixsalia.pos.core.ServerUrls
import com.ixsalia.util.helpers.StringUtils
import com.ixsalia.util.network.ApiClient
import com.ixsalia.util.network.model.ApiResponse
import com.ixsalia.util.network.model.LqkResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

class WanYuePayService : PayDataSource() {
    /**
     * When true, failed requests report error code 0 instead of -1.
     */
    private val zeroErrorCode = false
    override suspend fun fetchPayResult(
        content: String,
        qrcodeText: String,
        orderNo: String
    ): LqkResponse = withContext(Dispatchers.IO) {
        // JSONObject(content) is outside the try, so content that is not valid JSON throws to the
        // caller instead of becoming an error response.
        val jSONObject = JSONObject(content)
        // put replaces any existing "qrcode_text" or "orderNo" key already in content.
        jSONObject.put("qrcode_text", qrcodeText)
        jSONObject.put("orderNo", orderNo)
        val postJson = jSONObject.toString()
        val result =
            ApiClient.postDecrypted(postJson, ServerUrls.wanyueCreate(), 1)
        TrackLogger.trackInfoLog(
            "WanYuePay",
            "请求地址 ${ServerUrls.wanyueCreate()}请求参数 $postJson 返回结果 $result"
        )
        try {
            val jSONObjectTmp = JSONObject(result)
            val resultCode = jSONObjectTmp.optBoolean("result")
            val msgNo = jSONObjectTmp.optInt("msg_no")
            val message = jSONObjectTmp.optString("info")
            if (resultCode) {
                // A successful create is returned as not-yet-paid with code 0, for which
                // saveResult starts the polling; only fetchPayInfo reports success.
                return@withContext LqkResponse(false, 0, message)
            } else {
                // resultCode is false here, so a refused create gives (false, -1, info).
                return@withContext LqkResponse(resultCode, -1, message)
            }
        } catch (e: Exception) {
            // A reply that is not parseable JSON lands here; with zeroErrorCode false the code is
            // -1.
            TrackLogger.logThrowable(e)
            val errorCode = if (zeroErrorCode) 0 else -1
            return@withContext LqkResponse(false, errorCode, e.message ?: "")
        }
    }

    override suspend fun saveResult(response: ApiResponse): Boolean {
        // For example, (false, 0) is true, while (true, 1) and (false, -1) are both false.
        return !response.isResult && response.errorCode == 0
    }

    override suspend fun fetchPayInfo(orderNo: String): LqkResponse =
        withContext(Dispatchers.IO) {
            val jSONObject = JSONObject()
            jSONObject.put("orderNo", orderNo)
            val postJson = jSONObject.toString()
            val result =
                ApiClient.postDecrypted(postJson, ServerUrls.wanyueQuery(), 1)
            TrackLogger.trackInfoLog(
                "WanYuePay",
                "请求地址 ${ServerUrls.wanyueQuery()}请求参数 $orderNo 返回结果 $result"
            )
            try {
                val jSONObjectTmp = JSONObject(result)
                val resultCode = jSONObjectTmp.optBoolean("result")
                val msgNo = jSONObjectTmp.optInt("msg_no")
                val message = jSONObjectTmp.optString("info")
                if (resultCode) {
                    // On success "info" holds a nested JSON string; a missing "status" or
                    // "amount_real" makes getString throw, which the catch below turns into an
                    // error response.
                    val jSONObjectResult = JSONObject(message)

                    val status = StringUtils.parseInt(jSONObjectResult.getString("status"))
                    // Status 1 is still pending (false, 0), 2 is paid (true, 1, amount), 4 maps to
                    // -10, and any other value maps to -1.
                    when (status) {
                        1 -> return@withContext LqkResponse(false, 0, message)
                        2 -> {
                            // amount_real is given in cents
                            val amount_real = StringUtils.parseLong(jSONObjectResult.getString("amount_real")).toDouble() / 100.0
                            return@withContext LqkResponse(true, 1, amount_real.toString())
                        }
                        4 -> return@withContext LqkResponse(false, -10, message)
                        else -> return@withContext LqkResponse(false, -1, message)
                    }
                } else {
                    // Unlike fetchPayResult, a refused query returns an empty message, not the
                    // "info" text.
                    return@withContext LqkResponse(resultCode, -1, "")
                }
            } catch (e: Exception) {
                // Here the exception is only printed and is not passed to TrackLogger.
                e.printStackTrace()
                val errorCode = if (zeroErrorCode) 0 else -1
                return@withContext LqkResponse(false, errorCode, e.message ?: "")
            }
        }
}
