/*
 * Drives a refund through the server in up to three stages and reports through callback objects.
 * refund and refundWithCallback run a PaymentStatusTask. A pending answer, code 203 with a
 * message, fires onCancel and hands over to submitRefundTask, which polls an OrderStatusPoller
 * every 10 seconds. Polling stops on onSuccess, on onError, or on onResult with flag true.
 * refundWithFallback first runs an OrderStatusTask and starts the refund only when that returns
 * code 40004. postSignedRequest posts a map as JSON on an IO thread and parses status and info on
 * the main thread.
 */
package app.pay.refund

import android.annotation.SuppressLint
import android.text.TextUtils
import app.pay2.PollScheduler
import com.ixsalia.print.util.ThreadUtil
import com.ixsalia.pos.core.ServerUrls
import com.ixsalia.util.network.HttpClient2
import com.ixsalia.util.network.model.LqkResponse
import io.reactivex.Maybe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.json.JSONException
import org.json.JSONObject
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit

/**
 * 支付退款服务
 */
class PayRefundService {

    fun refundWithCallback(payRefundEntity: PayRefundEntity, mode: Int, onlinePayCallBack: ExtendedResponseCallback, requestPayCallBack: FlaggedResponseCallback) {
        val orderNo = payRefundEntity.orderNo
        val refundOrderNo = payRefundEntity.refundOrderNo
        val amount = payRefundEntity.amount
        val payTypeId = payRefundEntity.payTypeId
        val orderSource = payRefundEntity.orderSource
        val useType = payRefundEntity.useType

        // mode is passed to PaymentStatusTask unchanged, and refund always passes 0. Only a
        // non-empty message together with errorCode 203 counts as pending; for example, 203 with
        // an empty message goes to onSuccess.
        PaymentStatusTask(orderNo, refundOrderNo, amount, payTypeId, orderSource, useType, mode, object : ExtendedResponseCallback {
            override fun onSuccess(response: LqkResponse) {
                if (!TextUtils.isEmpty(response.message) && RefundParamsBuilder.isPendingResponse(response)) {
                    // onCancel is fired first, and the final outcome then arrives later through
                    // requestPayCallBack from the poller started on the next line.
                    onlinePayCallBack.onCancel(response)
                    submitRefundTask(payRefundEntity.orderNo, payRefundEntity.refundOrderNo, payRefundEntity.payTypeId,
                            payRefundEntity.orderSource, payRefundEntity.useType, requestPayCallBack)
                } else {
                    onlinePayCallBack.onSuccess(response)
                }
            }

            override fun onError(response: LqkResponse) {
                onlinePayCallBack.onError(response)
            }

            override fun onCancel(response: LqkResponse) {
                super.onCancel(response)
            }
        }).execute()
    }

    fun refund(payRefundEntity: PayRefundEntity, onlinePayCallBack: ExtendedResponseCallback, requestPayCallBack: FlaggedResponseCallback) {
        refundWithCallback(payRefundEntity, 0, onlinePayCallBack, requestPayCallBack)
    }

    fun submitRefundTask(orderNo: String, refundOrderNo: String, payTypeId: Int, orderSource: Int, useType: Int, requestPayCallBack: FlaggedResponseCallback) {
        // Each call creates a new scheduler, which the listener below captures. Each refund
        // therefore polls on its own and cancels only its own schedule.
        val pollScheduler = PollScheduler()
        val task = OrderStatusPoller(orderNo, refundOrderNo, payTypeId, orderSource, useType)
        task.setListener(object : FlaggedResponseCallback {
            override fun onSuccess(response: LqkResponse) {
                ThreadUtil.runOnMainThread {
                    pollScheduler.cancel()
                    requestPayCallBack.onSuccess(response)
                }
            }

            override fun onError(response: LqkResponse) {
                ThreadUtil.runOnMainThread {
                    pollScheduler.cancel()
                    requestPayCallBack.onError(response)
                }
            }

            // With flag false the result is still forwarded but polling continues, so onResult can
            // fire many times for one refund.
            override fun onResult(response: LqkResponse, flag: Boolean) {
                ThreadUtil.runOnMainThread {
                    if (flag) pollScheduler.cancel()
                    requestPayCallBack.onResult(response, flag)
                }
            }
        })
        pollScheduler.setPeriod(TimeUnit.SECONDS.toMillis(10L))
        pollScheduler.schedule(task)
    }

    fun refundWithFallback(payRefundEntity: PayRefundEntity, onlinePayCallBack: ExtendedResponseCallback, requestPayCallBack: FlaggedResponseCallback) {
        val orderNo = payRefundEntity.orderNo
        val refundOrderNo = payRefundEntity.refundOrderNo
        val payTypeId = payRefundEntity.payTypeId
        val orderSource = payRefundEntity.orderSource
        val useType = payRefundEntity.useType

        // Only onError is switched to the main thread here; onSuccess and onResult run on whatever
        // thread the task calls them on.
        val task = OrderStatusTask(orderNo, refundOrderNo, payTypeId, orderSource, useType)
        task.setListener(object : FlaggedResponseCallback {
            override fun onSuccess(response: LqkResponse) {
                // Code 40004 starts a full refund through refund with mode 0, whose results reach
                // the same two callbacks; any other success response is final.
                if (RefundParamsBuilder.isCode40004Response(response)) {
                    refund(payRefundEntity, onlinePayCallBack, requestPayCallBack)
                } else {
                    onlinePayCallBack.onSuccess(response)
                }
            }

            override fun onError(response: LqkResponse) {
                ThreadUtil.runOnMainThread {
                    requestPayCallBack.onError(response)
                }
            }

            override fun onResult(response: LqkResponse, flag: Boolean) {
                requestPayCallBack.onResult(response, flag)
            }
        })
        task.execute()
    }

    /**
     * The Disposable from subscribe is not kept, so nothing can cancel the request once it starts;
     * the annotation only silences the lint check about that.
     */
    @SuppressLint("CheckResult")
    fun postSignedRequest(map: HashMap<String, String>, method: String, payType: Int, callBack: BaseResponseCallback) {
        Maybe.fromCallable(Callable<String> {
            var responseData = ""
            val entries = map.entries.iterator()
            val param = JSONObject()
            while (entries.hasNext()) {
                val mEntry = entries.next()
                // Entries with a null key are skipped, and a value that JSONObject rejects is
                // logged and left out of the body.
                if (mEntry.key != null) {
                    try {
                        param.put(mEntry.key, mEntry.value)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }
            try {
                val content = param.toString()
                // The request goes to the client order prefix plus method. A null reply or any
                // exception leaves responseData empty, so the Maybe still emits an empty string
                // rather than an error.
                val response = HttpClient2.postDecrypted(content, ServerUrls.clientOrderPrefix() + method, 1)
                if (response != null) {
                    responseData = response
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            responseData
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer<String> { response ->
            var isOk = false
            var msg = ""
            try {
                // isOk is true only when status is exactly the string "true". An empty body or
                // invalid JSON leaves isOk false and msg empty.
                if (response.length > 0) {
                    val json = JSONObject(response)
                    isOk = json.getString("status") == "true"
                    if (!TextUtils.isEmpty(json.optString("info"))) {
                        msg = json.optString("info")
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            callBack.onError(LqkResponse(isOk, payType, msg))
        }, Consumer<Throwable> {
            callBack.onSuccess(LqkResponse(false, 0, ""))
        })
    }
}
