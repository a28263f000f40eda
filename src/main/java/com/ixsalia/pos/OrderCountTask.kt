/*
 * Counts reprintable orders from fromTime up to the time of the call that match an optional
 * filter. It posts the shop ID and login with the filter to the reprint-count URL. The count is
 * the length of the JSON array in the reply's message. Any failure returns 0.
 */
package com.ixsalia.pos

import app.jaldevia.TrackLogger
import com.ixsalia.basic.RootApplication
import com.ixsalia.pos.core.ServerUrls
import com.ixsalia.util.network.ApiClient
import org.json.JSONArray
import org.json.JSONObject

class OrderCountTask {
    suspend operator fun invoke(fromTime: Long, searchPhrase: String?): Int {
        val postJson = JSONObject()
        // Stays 0 when the reply is not a success or when any step throws.
        var response = 0
        try {
            postJson.put("shop_id", RootApplication.getIxsaliaPreferenceManager().getShopId())
            postJson.put("username", RootApplication.getIxsaliaPreferenceManager().getUserName())
            postJson.put("password", RootApplication.getIxsaliaPreferenceManager().getPassword())
            postJson.put("startTime", fromTime)
            // endTime is read at call time, so the window always ends at "now".
            postJson.put("endTime", System.currentTimeMillis())
            postJson.put("filter", searchPhrase ?: "")
            // The password is left out of the logged request
            val loggedJson = JSONObject(postJson.toString())
            loggedJson.remove("password")
            TrackLogger.trackImportantLog(
                "loadReprintOrderCount request",
                loggedJson.toString()
            )
            val orders =
                ApiClient.postEncryptedResponse(postJson.toString(), ServerUrls.rePrintOrderCount(), 1)
            TrackLogger.trackImportantLog(
                "loadReprintOrderCount response",
                orders.toString()
            )
            if (orders.isResult) {
                // The message must be a JSON array string; anything else throws and the count
                // stays 0.
                val ja = JSONArray(orders.message)
                response = ja.length()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            TrackLogger.logThrowable(e)
        }
        return response
    }
}
