package com.ixsalia.member.setting.sms

import android.content.Context
import com.ixsalia.network.NetworkClient
import com.ixsalia.pos.core.ServerUrls
import com.ixsalia.util.helpers.JsonUtils2
import com.ixsalia.util.network.ApiClient
import org.json.JSONObject

/**
 * Buys an SMS package for the shop (not in the first commit; written from its one caller, the SMS campaign's
 * SmsMarketingPresenter.purchaseSms): posts the purchase request (SmsRequest: quantity, order number, amount, pay
 * type, subject) with the shop's sign-in to the channel's SMS service and gives its decrypted reply (its "result"
 * and "nSMSQuantityLeft"), or null when none came.
 */
class SmsPurchaseClient(private val context: Context) {
    fun purchase(context: Context, request: SmsRequest): String? {
        val content = NetworkClient().encode(JSONObject(JsonUtils2.toJson3(request)))
        return ApiClient.postDecrypted(content, ServerUrls.instance.smsBase(), 1).ifEmpty { null }
    }
}
