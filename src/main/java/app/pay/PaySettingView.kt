package app.pay

import android.content.Context
import com.ixsalia.util.network.HttpClient2
import org.json.JSONObject
import java.util.HashMap

/**
 * Asks the server once for an order's pay status and hands the reply to the callback on the
 * calling thread: "" when the server gave no answer, "-1" when the request failed.
 */
abstract class PaySettingView {
    fun requestOrderStatus(context: Context, hmParas: HashMap<String, String>, url: String, timeoutMillis: Long, callback: PayCallback) {
        val reply = try {
            HttpClient2.postDecrypted(JSONObject(hmParas as Map<*, *>).toString(), url, 1)
        } catch (e: Exception) {
            "-1"
        }
        callback.onResult(reply, hmParas["out_trade_no"] ?: "", timeoutMillis)
    }
}
