/*
 * Listens on the message system for a payment-success push and reports it through the shared
 * callback when the push names the current order. Callers set orderNo, callback and timeoutMillis,
 * and the listeners read them when a message arrives, not when they are registered. register adds
 * exactly one listener, chosen by brand at that first call.
 */
package app.pay.notify

import app.pay.brand.BrandManage
import app.jaldevia.PaymentProcessLog
import app.jaldevia.TrackLogger
import app.pay.PayCallback
import com.ixsalia.util.message.request.RequestMessageManager
import com.ixsalia.util.newmessage.MessageSystemFacade

object PayResultNotifier {

    @Volatile
    private var registered = false
    var orderNo: String? = null
    var callback: PayCallback? = null
    var timeoutMillis: Long = 0L

    /**
     * 注册到消息系统。重复调用安全。
     */
    @Synchronized
    fun register() {
        // The flag together with @Synchronized lets only the first call add a listener, and the
        // brand is checked only at that point.
        if (registered) return
        registered = true

        val config = BrandManage.getInstance()
        if (config.isLtcBrand) {
            MessageSystemFacade.getMessageSystem().addCallback(LtcPaySuccessListener())
        } else {
            MessageSystemFacade.getMessageSystem().addCallback(PaySuccessCallbackListener())
        }
    }

    /**
     * PAY_SUCCESS_CALLBACK 消息监听器
     */
    private class PaySuccessCallbackListener : RequestMessageManager.MessageCallback {

        override fun matches(type: String): Boolean {
            return "PAY_SUCCESS_CALLBACK" == type
        }

        override fun onMessage(content: String, msgId: String) {
            TrackLogger.trackInfoLog("PAY_SUCCESS_CALLBACK", "$content $timeoutMillis $orderNo")

            // With no order number set, the message is ignored. Otherwise, matching is a plain
            // substring test on the raw content, not a comparison of a parsed field.
            orderNo?.let { orderNo ->
                if (content.contains(orderNo)) {
                    PaymentProcessLog.appendLog("收到支付消息推送", "支付已完成")
                    // The callback receives this fixed success body instead of the pushed content.
                    val simulatedResponse =
                        "{\"message\":\"请求成功\",\"msg_no\":1,\"result\":true,\"data\":\"1\"}"
                    callback?.onResult(simulatedResponse, orderNo, timeoutMillis)
                } else {
                    TrackLogger.trackInfoLog(
                        "PAY_SUCCESS_CALLBACK",
                        "$orderNo 不一致"
                    )
                    PaymentProcessLog.appendLog("收到支付消息推送", "支付消息订单不一致")
                }
            }
        }
    }

    /**
     * LTC_PAY_SUCCESS 消息监听器
     */
    private class LtcPaySuccessListener : RequestMessageManager.MessageCallback {

        override fun matches(type: String): Boolean {
            return "LTC_PAY_SUCCESS" == type
        }

        override fun onMessage(content: String, msgId: String) {
            TrackLogger.trackInfoLog("LTC_PAY_SUCCESS", content)

            orderNo?.let { orderNo ->
                if (content.contains(orderNo)) {
                    PaymentProcessLog.appendLog("收到支付消息推送", "支付已完成")
                    // Unlike the other listener, this one passes the raw pushed content through as
                    // the result.
                    callback?.onResult(content, orderNo, timeoutMillis)
                } else {
                    TrackLogger.trackInfoLog(
                        "LTC_PAY_SUCCESS",
                        "$orderNo 不一致"
                    )
                    PaymentProcessLog.appendLog("收到支付消息推送", "支付消息订单不一致")
                }
            }
        }
    }
}
