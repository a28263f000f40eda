/*
 * Drives one online payment order through the server. onStart posts the order off the main thread
 * to request a QR code. That reply, and the replies that reach the pay and query callbacks
 * (onSuccess, onFailure, onCancel), are turned into numeric codes such as 4, -1, 7, -6, 10000,
 * 40004, 90002 and 90003. Each code is sent as an Android Message to one of the handlers inherited
 * from PayTask. The handle methods then log, show toasts, report through callback, and start or
 * stop the shared OrderStatusPoller. Callbacks whose order number differs from payParams' are
 * dropped, and msg.arg1 carries a timestamp back to notifyResult.
 */
package app.pay;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.bpartnercharge.ShopDao;
import com.ixsalia.entity.OnlinePayEntity;
import com.ixsalia.network.NetworkClient;
import com.ixsalia.payment.R;
import com.ixsalia.pos.AmountFormatter;
import com.ixsalia.pos.core.ServerUrls;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.HttpUtil;
import com.ixsalia.util.NetworkUtils;
import com.ixsalia.util.PayHelper;
import com.ixsalia.util.PayResult;
import com.ixsalia.util.helpers.NumberParser;
import com.ixsalia.util.helpers.StringUtils;
import com.ixsalia.util.helpers.ToastUtils;
import com.ixsalia.util.log.Logger2;
import com.ixsalia.util.network.HttpClient2;
import com.ixsalia.util.numeral.JsonUtil;

import app.jaldevia.ToastHelper;
import app.jaldevia.TrackLogger;
import app.pay.notify.OrderStatusPoller;
import app.pay.notify.PayResultNotifier;
import app.task.TaskExecutor;

import java.util.HashMap;

/**
 * 包括2个含义
 * 1.请求服务器生成二维码;
 * 2.对服务器发起查询;
 */
public class QrPayHandler extends PayTask {
    /**
     * Receives every outcome of this task through notifyResult, dismiss and confirm, and holds the
     * busy, paused, cancelled and active flags the handlers check.
     */
    private PosSettlement callback;
    /**
     * The shared singleton poller; onPrepare and startQrcodeStatusPolling re-init and start it,
     * and handleStatus stops it through OrderStatusPoller.INSTANCE, which is the same object.
     */
    private OrderStatusPoller poller;
    private Context context;

    /**
     * The arguments go to PayTask first; payParams is read from there, while context and callback
     * are also kept here.
     */
    public QrPayHandler(Context context, PosSettlement callback, OnlinePayEntity payParams) {
        super(context, callback, payParams);
        this.callback = callback;
        this.context = context;
        poller = OrderStatusPoller.INSTANCE;
    }

    /**
     * Maps a pay-status poll reply to a code on paymentHandler. An empty body gives 4 and "-1"
     * gives -1. JSON with a result key gives 10000 when result is "true", otherwise 40004, and
     * orderNo is added as out_trade_no so later checks can match it against payParams. Any other
     * body gives 7 if it equals "100000", else 4.
     */
    @Override
    public void onFailure(String statusCode, String orderNo, long timeStamp) {
        TrackLogger.INSTANCE.logDebugText("onBarcodeQueryComplete", statusCode + " " + orderNo + " " + timeStamp + " " + (payParams != null ? payParams.getOrderNo() : " null "));
        ToastHelper.showMessage(R.string.pay_log_tag_polling, R.string.pay_log_msg_received_pay_status_response);
        // A reply whose orderNo is non-null and differs from payParams' order is ignored, so a
        // reply for another order can't change this one; a null orderNo skips the check.
        if (payParams != null && orderNo != null && !orderNo.equals(payParams.getOrderNo())) {
            //不是同一个订单的回调，忽略
            ToastHelper.showMessage(R.string.pay_log_tag_polling, R.string.pay_log_msg_pay_status_order_mismatch_ignore);
            return;
        }

        Message msg = paymentHandler.obtainMessage();
        // The long timestamp is narrowed to int; handlers read it back from arg1 and pass it to
        // notifyResult.
        msg.arg1 = (int) timeStamp;
        if ("".equals(statusCode)) {
            msg.what = 4;
        } else if ("-1".equals(statusCode)) {
            msg.what = -1;
        } else {
            HashMap<String, Object> resultMap = JsonUtil.jsonToMap(statusCode);
            //返回不为空
            if (resultMap.containsKey("result")) {
                // Only a value whose string form is exactly "true" counts as success, whatever
                // type the JSON parser produced.
                if (resultMap.get("result").toString().equals("true")) {
                    msg.what = 10000;
                } else {
                    msg.what = 40004;
                }
                resultMap.put("out_trade_no", orderNo);
                msg.obj = resultMap;
            } else if ("100000".equals(statusCode)) {
                msg.what = 7;
            } else {
                msg.what = 4;
            }
        }
        paymentHandler.sendMessage(msg);
    }

    /**
     * Same mapping as onFailure, applied to QR-code status replies, but posted to refreshHandler
     * and without the "100000" case, so any JSON lacking result becomes 4.
     */
    @Override
    public void onCancel(String statusCode, String orderNo, long timeStamp) {
        TrackLogger.INSTANCE.logDebugText("onQrcodePayQueryComplete", statusCode + " " + orderNo + " " + timeStamp + " " + (payParams != null ? payParams.getOrderNo() : " null "));
        ToastHelper.showMessage(R.string.pay_log_tag_polling, R.string.pay_log_msg_received_qrcode_status_response);
        if (payParams != null && orderNo != null && !orderNo.equals(payParams.getOrderNo())) {
            //不是同一个订单的回调，忽略
            ToastHelper.showMessage(R.string.pay_log_tag_polling, R.string.pay_log_msg_qrcode_status_order_mismatch_ignore);
            return;
        }
        Message msg = refreshHandler.obtainMessage();
        msg.arg1 = (int) timeStamp;
        if ("".equals(statusCode)) {
            msg.what = 4;
        } else if ("-1".equals(statusCode)) {
            msg.what = -1;
        } else {
            HashMap<String, Object> resultMap = JsonUtil.jsonToMap(statusCode);
            //返回不为空
            if (resultMap.containsKey("result")) {
                if (resultMap.get("result").toString().equals("true")) {
                    msg.what = 10000;
                } else {
                    msg.what = 40004;
                }
                resultMap.put("out_trade_no", orderNo);
                msg.obj = resultMap;
            } else {
                msg.what = 4;
            }
        }

        refreshHandler.sendMessage(msg);
    }

    /**
     * Acts on QR-code status codes. For 10000 the data field decides: "0" means waiting for a scan
     * and only logs. "-1" and unknown values fail, release and dismiss. "1" releases, dismisses
     * and confirms only when out_trade_no equals payParams' order number. A reply with no data key
     * does nothing.
     */
    @Override
    public void handleRefresh(Message msg) {
        int timeStamp = msg.arg1;
        switch (msg.what) {
            case 10000: {

                @SuppressWarnings("unchecked") HashMap<String, Object> resultMap = (HashMap<String, Object>) msg.obj;
                //status:
//                -1 二维码有误
//                0  用户还未扫码
//                1  用户支付成功
                if (resultMap.containsKey("data")) {
                    // data is compared through String.valueOf, so a numeric 0 and the text "0"
                    // both match; a null data value becomes "null" and falls to the unknown-data
                    // branch.
                    if ("0".equals(String.valueOf(resultMap.get("data")))) {
                        ToastHelper.showMessage(R.string.pay_log_tag_result, R.string.pay_log_msg_qrcode_request_accepted_wait_scan);
                        recordLog(0, context.getString(R.string.pay_status_paying));
                    } else if ("-1".equals(String.valueOf(resultMap.get("data")))) {
                        ToastHelper.showMessage(R.string.pay_log_tag_result, R.string.pay_log_msg_qrcode_request_failed);
                        recordLog(-1, context.getString(R.string.pay_status_fail));
                        ToastUtils.getInstance().showText(context.getString(R.string.pay_status_fail));
                        release();
                        callback.dismiss();
                    } else if ("1".equals(String.valueOf(resultMap.get("data")))) {
                        if (resultMap.containsKey("out_trade_no")) {
                            String orderNO = String.valueOf(resultMap.get("out_trade_no"));
                            // A "1" for a different order number is dropped with no call on
                            // callback.
                            if (payParams.getOrderNo().equals(orderNO)) {
                                ToastHelper.showMessage(R.string.pay_log_tag_result, R.string.pay_log_msg_qrcode_pay_success);
                                //二维码支付成功以后,外部界面需要做一些处理
                                release();
                                callback.dismiss();
                                callback.confirm(orderNO);
                            }
                        }
                    } else {
                        ToastHelper.showMessage(R.string.pay_log_tag_result, R.string.pay_log_msg_qrcode_request_unknown_data);
                        recordLog(-1, context.getString(R.string.pay_status_fail));
                        ToastUtils.getInstance().showText(context.getString(R.string.pay_status_fail));
                        release();
                        callback.dismiss();
                    }
                }
            }
            break;
            // A server error here only logs and toasts; unlike 40004 it does not call
            // notifyResult.
            case 4:
                ToastHelper.showMessage(R.string.pay_log_tag_result, R.string.pay_log_msg_qrcode_request_server_error);
                recordLog(-4, context.getString(R.string.pay_status_lqk_server_error));
                ToastUtils.getInstance().showText(context.getString(R.string.pos_query_server_is_error));
                break;
            case 40004:
                ToastHelper.showMessage(R.string.pay_log_tag_result, R.string.pay_log_msg_qrcode_request_parse_failed);
                recordLog(-1, context.getString(R.string.pay_status_fail));
                callback.notifyResult(40004, null, null, timeStamp);
                break;
            case 5:
                ToastHelper.showMessage(R.string.pay_log_tag_result, R.string.pay_log_msg_qrcode_request_empty_order);
                recordLog(-4, context.getString(R.string.pay_status_lqk_server_error));
                ToastUtils.getInstance().showText(context.getString(R.string.pos_query_order_is_null));
                break;
            // A network failure is recorded with status 0 and the timeout text, not as a failure.
            case -1:
                ToastHelper.showMessage(R.string.pay_log_tag_result, R.string.pay_log_msg_qrcode_request_network_error);
                recordLog(0, context.getString(R.string.pay_status_timeout));
                ToastUtils.getInstance().showText(context.getString(R.string.pos_can_not_use_normally));
                break;
        }
    }

    /**
     * Starts QR-code status polling on the shared poller, with failureCallback as its listener,
     * unless callback is no longer active; init comes before start on every call.
     */
    public void startQrcodeStatusPolling(HashMap<String, String> params) {
        if (!callback.isActive()) {
            return;
        }
        ToastHelper.showMessage(R.string.pay_log_tag_polling, R.string.pay_log_msg_start_qrcode_status_polling);
        poller.init(context, params, failureCallback, CommonUtil.getBarcodePayStateUrl(), payParams.getPayment());
        poller.start();
    }

    /**
     * Maps a pay-request reply to a code on statusHandler. Plain bodies: "" and "-1" both give 4,
     * "100000" gives 7 and "-17" gives -6. JSON with result "true" gives 10000. Otherwise msg_no
     * picks the code: "-6" gives 90002 and "-19" gives 90003, each carrying a PayResult under
     * VERIFY_NOT_PASSED; "-17" gives -6; anything else gives 40004. JSON without result gives 4.
     */
    @Override
    public void onSuccess(String response, String orderNo, long timeStamp) {
        TrackLogger.INSTANCE.logDebugText("onBarcodePayComplete", response + " " + orderNo + " " + timeStamp + " " + (payParams != null ? payParams.getOrderNo() : " null "));
        ToastHelper.showMessage(R.string.pay_log_tag_network_request, R.string.pay_log_msg_received_pay_request_response);
        if (payParams != null && orderNo != null && !orderNo.equals(payParams.getOrderNo())) {
            //不是同一个订单的回调，忽略
            ToastHelper.showMessage(R.string.pay_log_tag_network_request, R.string.pay_log_msg_pay_request_order_mismatch_ignore);
            return;
        }
        Message msg = statusHandler.obtainMessage();
        msg.arg1 = (int) timeStamp;
        if ("".equals(response)) {
            msg.what = 4;
            statusHandler.sendMessage(msg);
        } else if ("-1".equals(response)) {
            msg.what = 4;
            statusHandler.sendMessage(msg);
        } else if ("100000".equals(response)) {
            msg.what = 7;
            statusHandler.sendMessage(msg);
        } else if ("-17".equals(response)) {
            msg.what = -6;
            statusHandler.sendMessage(msg);
        } else {
            HashMap<String, Object> resultMap = JsonUtil.jsonToMap(response);
            //返回不为空
            if (resultMap.containsKey("result")) {
                if (resultMap.get("result").toString().equals("true")) {
                    msg.what = 10000;
                } else if (resultMap.get("msg_no").toString().equals("-6")) {
                    // buildResult makes a blocking HTTP post, so this callback waits for it before
                    // sending; true selects the wechat endpoint for msg_no "-6", and false selects
                    // the alipay one for "-19".
                    resultMap.put("VERIFY_NOT_PASSED", buildResult(true));
                    msg.what = 90002;
                } else if (resultMap.get("msg_no").toString().equals("-19")) {
                    resultMap.put("VERIFY_NOT_PASSED", buildResult(false));
                    msg.what = 90003;
                } else if (resultMap.get("msg_no").toString().equals("-17")) {
                    msg.what = -6;
                } else {
                    msg.what = 40004;
                }
                // out_trade_no is added to every JSON reply that has result, so handleStatus can
                // compare it with payParams' order number.
                resultMap.put("out_trade_no", orderNo);
                msg.obj = resultMap;
            } else {
                msg.what = 4;
            }
            statusHandler.sendMessage(msg);
        }
    }

    /**
     * Handles the reply to the QR-code request. 4 and a failed request are reported as 90001, -1
     * is toasted and reported as -1, and 10000 hands the map to handleQrcodeGenerated.
     */
    @Override
    public void handleError(Message msg) {
        int timeStamp = msg.arg1;
        // Cleared before the switch, so every code, including one with no case here, ends the
        // in-progress state that onStart's runnable sets.
        inProgress.set(false);
        switch (msg.what) {
            case 4:
                callback.notifyResult(90001, null, null, timeStamp);
                break;
            case -1:
                ToastUtils.getInstance().showResource(R.string.pos_can_not_use_normally);
                callback.notifyResult(-1, null, null, timeStamp);
                break;
            case 10000: {
                @SuppressWarnings("unchecked") HashMap<String, Object> resultMap = (HashMap<String, Object>) msg.obj;
                handleQrcodeGenerated(resultMap);
            }
            break;
            case 40004: {
                @SuppressWarnings("unchecked") HashMap<String, Object> resultMap = (HashMap<String, Object>) msg.obj;
                // The server's message is used when present and not blank; otherwise the
                // failed_to_get_qr_code text is both toasted and passed to notifyResult.
                if (resultMap.containsKey("message")) {
                    String localResultMsg = String.valueOf(resultMap.get("message"));
                    if (StringUtils.isBlank(localResultMsg)) {
                        ToastUtils.getInstance().showResource(R.string.failed_to_get_qr_code);
                        callback.notifyResult(90001, context.getString(R.string.failed_to_get_qr_code), null, timeStamp);
                    } else {
                        ToastUtils.getInstance().showText(localResultMsg);
                        callback.notifyResult(90001, localResultMsg, null, timeStamp);
                    }
                } else {
                    ToastUtils.getInstance().showResource(R.string.failed_to_get_qr_code);
                    callback.notifyResult(90001, context.getString(R.string.failed_to_get_qr_code), null, timeStamp);
                }
            }
            break;
        }
    }

    /**
     * Handles pay-status poll codes. Failures (data "-1", unknown data, 4, -1 and 40004) clear
     * busy, call release and call notifyResult only when the payment wasn't cancelled. data "1"
     * for the matching order reports 10000 with the order number. data "0" only logs and changes
     * no state.
     */
    @Override
    public void handleResult(Message message) {
        int timeStamp = message.arg1;
        switch (message.what) {
            case 10000: {

                @SuppressWarnings("unchecked") HashMap<String, Object> resultMap = (HashMap<String, Object>) message.obj;
                //status:
//                -1 二维码有误
//                0  用户还未扫码
//                1  用户支付成功
                if (resultMap.containsKey("data")) {
                    if ("0".equals(String.valueOf(resultMap.get("data")))) {
                        ToastHelper.showMessage(R.string.pay_log_tag_result, R.string.pay_log_msg_server_accepted_qrcode_query_request);
                        recordLog(0, context.getString(R.string.pay_status_paying));
                    } else if ("-1".equals(String.valueOf(resultMap.get("data")))) {
                        ToastHelper.showMessage(R.string.pay_log_tag_result, R.string.pay_log_msg_qrcode_query_failed);
                        recordLog(-1, context.getString(R.string.pay_status_fail));
                        callback.setBusy(false);
                        // A cancelled payment still clears busy and is released, but gets no
                        // notifyResult.
                        if (!callback.isCancelled()) {
                            callback.notifyResult(40004, null, null, timeStamp);
                        }
                        release();
                    } else if ("1".equals(String.valueOf(resultMap.get("data")))) {
                        if (resultMap.containsKey("out_trade_no")) {
                            String orderNO = String.valueOf(resultMap.get("out_trade_no"));
                            if (payParams.getOrderNo().equals(orderNO)) {
                                ToastHelper.showMessage(R.string.pay_log_tag_result, R.string.pay_log_msg_qrcode_query_success);
                                //二维码支付成功以后,外部界面需要做一些处理
                                callback.notifyResult(10000, null, orderNO, timeStamp);
                                callback.setBusy(false);
                                release();
                            }
                        }
                    } else {
                        ToastHelper.showMessage(R.string.pay_log_tag_result, R.string.pay_log_msg_qrcode_query_unknown_data);
                        recordLog(-1, context.getString(R.string.pay_status_fail));
                        callback.setBusy(false);
                        if (!callback.isCancelled()) {
                            callback.notifyResult(40004, null, null, timeStamp);
                        }
                        release();
                    }
                }
            }
            break;
            case 4:
                ToastHelper.showMessage(R.string.pay_log_tag_result, R.string.pay_log_msg_pay_query_server_error);
                recordLog(-4, context.getString(R.string.pay_status_lqk_server_error));
                if (!callback.isCancelled()) {
                    callback.notifyResult(4, null, null, timeStamp);
                }
                callback.setBusy(false);
                release();
                break;
            case -1:
                ToastHelper.showMessage(R.string.pay_log_tag_result, R.string.pay_log_msg_pay_query_network_error);
                recordLog(0, context.getString(R.string.pay_status_timeout));
                if (!callback.isCancelled()) {
                    callback.notifyResult(-1, null, null, timeStamp);
                }
                callback.setBusy(false);
                release();
                break;
            case 40004:
                ToastHelper.showMessage(R.string.pay_log_tag_result, R.string.pay_log_msg_qrcode_query_parse_failed);
                recordLog(-1, context.getString(R.string.pay_status_fail));
                callback.setBusy(false);
                if (!callback.isCancelled()) {
                    callback.notifyResult(40004, null, null, timeStamp);
                }
                release();
                break;
        }
    }

    /**
     * Posts the shop id, read from the local database, to ServerUrls' wechatApplyResult URL when
     * isWecahatPay is true and to alipayApplyResult otherwise, on the calling thread. A non-blank
     * reply is returned as a successful PayResult holding the raw text. A blank reply or any
     * exception (logged) gives PayResult(false, 0, "").
     */
    @Override
    public PayResult buildResult(boolean isWecahatPay) {
        try {
            HashMap<String, Object> paramsMap = new HashMap<>(1);
            paramsMap.put("shop_id", RootApplication.getDbHelper().vipUpdateLqkConfig());
            NetworkClient httpClientImpl = new NetworkClient();
            final String request = httpClientImpl.buildRequestBody(paramsMap);
            final String response = HttpClient2.INSTANCE.postDecrypted(request, isWecahatPay ? ServerUrls.instance.wechatApplyResult() : ServerUrls.instance.alipayApplyResult(), 1);
            if (!StringUtils.isBlank(response)) {
                return new PayResult(true, 0, response);
            }
        } catch (Exception e) {
            TrackLogger.INSTANCE.logThrowable(e);
        }
        return new PayResult(false, 0, "");
    }

    /**
     * Handles pay-request codes. Nothing runs once the payment is cancelled. Most branches clear
     * busy and report through notifyResult. Code 7 and data "0" start polling through onPrepare.
     * -6 and a matching success stop the shared poller.
     */
    @Override
    public void handleStatus(Message message) {
        int timeStamp = message.arg1;
        if (callback.isCancelled()) {
            return;
        }
        // The pause flag swallows only this one message and is cleared, so the next message is
        // handled normally.
        if (callback.isPaused()) {
            callback.setPaused(false);
            return;
        }
        String errorMessage;
        switch (message.what) {
            case -1:
                ToastHelper.showMessage(R.string.pay_log_tag_result, R.string.pay_log_msg_pay_request_network_error);
                recordLog(0, context.getString(R.string.pay_status_timeout));
                callback.notifyResult(-1, null, null, timeStamp);
                callback.setBusy(false);
                break;
            case 4:
                ToastHelper.showMessage(R.string.pay_log_tag_result, R.string.pay_log_msg_pay_request_server_error);
                recordLog(-4, context.getString(R.string.pay_status_lqk_server_error));
                callback.notifyResult(4, null, null, timeStamp);
                callback.setBusy(false);
                break;
            case -6: {
                @SuppressWarnings("unchecked") HashMap<String, Object> resultMap = (HashMap<String, Object>) message.obj;
                callback.setBusy(false);
                callback.notifyResult(-6, null, null, timeStamp);
                OrderStatusPoller.INSTANCE.stop();
            }
            break;
            case 7:
                // The request timed out, so its outcome is checked by polling through onPrepare;
                // callers still receive 4 and busy is cleared while polling runs.
                ToastHelper.showMessage(R.string.pay_log_tag_result, R.string.pay_log_msg_pay_request_timeout_switch_to_polling);
                recordLog(-4, context.getString(R.string.pay_status_paying));
                onPrepare(payParams.getOrderNo(), poller);
                callback.notifyResult(4, null, null, timeStamp);
                callback.setBusy(false);
                break;
            case 10000: {
                @SuppressWarnings("unchecked") HashMap<String, Object> resultMap = (HashMap<String, Object>) message.obj;
                //status:
//                -1 二维码有误
//                0  用户还未扫码
//                1  用户支付成功
                if (resultMap.containsKey("data")) {
                    // data "0" means the server accepted the request; polling starts and no result
                    // is reported yet.
                    if ("0".equals(String.valueOf(resultMap.get("data")))) {
                        ToastHelper.showMessage(R.string.pay_log_tag_result, R.string.pay_log_msg_server_accepted_pay_request_start_polling);
                        recordLog(0, context.getString(R.string.pay_status_paying));
                        onPrepare(payParams.getOrderNo(), poller);
                    } else if ("-1".equals(String.valueOf(resultMap.get("data")))) {
                        ToastHelper.showMessage(R.string.pay_log_tag_result, R.string.pay_log_msg_pay_request_failed);
                        recordLog(-1, context.getString(R.string.pay_status_fail));
                        errorMessage = resultMap.get("message") != null ? resultMap.get("message").toString() : "";
                        callback.setBusy(false);
                        // The fixed pay_status_fail text is passed, not the server's message.
                        callback.notifyResult(40004, context.getString(R.string.pay_status_fail), null, timeStamp);
                    } else if ("1".equals(String.valueOf(resultMap.get("data")))) {
                        if (resultMap.containsKey("out_trade_no")) {
                            String orderNO = String.valueOf(resultMap.get("out_trade_no"));
                            // A success for another order number does nothing, and busy stays set.
                            if (payParams.getOrderNo().equals(orderNO)) {
                                ToastHelper.showMessage(R.string.pay_log_tag_result, R.string.pay_log_msg_pay_success);
                                callback.setBusy(false);
                                callback.notifyResult(10000, null, orderNO, timeStamp);
                                OrderStatusPoller.INSTANCE.stop();
                            }
                        }
                    } else {
                        ToastHelper.showMessage(R.string.pay_log_tag_result, R.string.pay_log_msg_pay_request_unknown_data);
                        recordLog(-1, context.getString(R.string.pay_status_fail));
                        callback.setBusy(false);
                        callback.notifyResult(40004, context.getString(R.string.pay_status_fail), null, timeStamp);
                    }
                }
            }
            break;
            case 40004:
                ToastHelper.showMessage(R.string.pay_log_tag_result, R.string.pay_log_msg_pay_request_parse_failed);
                recordLog(-1, context.getString(R.string.pay_status_fail));
                // Declared without braces, so this variable's scope runs to the end of the switch;
                // a later case declaring resultMap would clash with it, which is why the 90002 and
                // 90003 cases use resultMap0.
                @SuppressWarnings("unchecked") HashMap<String, Object> resultMap = (HashMap<String, Object>) message.obj;
                errorMessage = resultMap.get("message") != null ? resultMap.get("message").toString() : "";
                callback.setBusy(false);
                // A missing or blank message falls back to the pay_status_fail text.
                callback.notifyResult(40004, StringUtils.isBlank(errorMessage) ? context.getString(R.string.pay_status_fail) : errorMessage, null, timeStamp);
                break;
            // 90002 and 90003 differ only in the code passed on. The third argument is the
            // PayResult data from buildResult when that request succeeded, else null. The second
            // is the server message, if present.
            case 90002: {
                recordLog(-1, context.getString(R.string.account_verify_failed));
                @SuppressWarnings("unchecked") HashMap<String, Object> resultMap0 = (HashMap<String, Object>) message.obj;
                String verifyAppInfoResult = null;
                if (resultMap0.containsKey("VERIFY_NOT_PASSED")) {
                    if (resultMap0.get("VERIFY_NOT_PASSED") instanceof PayResult) {
                        PayResult payResult = (PayResult) (resultMap0.get("VERIFY_NOT_PASSED"));
                        if (payResult != null && payResult.success) {
                            verifyAppInfoResult = payResult.data;
                        }
                    }
                }
                callback.setBusy(false);
                callback.notifyResult(90002, resultMap0 != null && resultMap0.containsKey("message") ? resultMap0.get("message").toString() : null, verifyAppInfoResult, timeStamp);
            }
            break;
            case 90003: {
                recordLog(-1, context.getString(R.string.account_verify_failed));
                @SuppressWarnings("unchecked") HashMap<String, Object> resultMap0 = (HashMap<String, Object>) message.obj;
                String verifyAppInfoResult = null;
                if (resultMap0.containsKey("VERIFY_NOT_PASSED")) {
                    if (resultMap0.get("VERIFY_NOT_PASSED") instanceof PayResult) {
                        PayResult payResult = (PayResult) (resultMap0.get("VERIFY_NOT_PASSED"));
                        if (payResult != null && payResult.success) {
                            verifyAppInfoResult = payResult.data;
                        }
                    }
                }
                callback.setBusy(false);
                callback.notifyResult(90003, resultMap0 != null && resultMap0.containsKey("message") ? resultMap0.get("message").toString() : null, verifyAppInfoResult, timeStamp);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Runs for a successful QR-code request. It reads the code text from data and the formatted
     * amount stored under total_amount_pay. It then points PayResultNotifier at failureCallback
     * and this order, starts QR-code status polling, and reports 90000 with the code text, passing
     * the payment value in the timestamp slot.
     */
    private void handleQrcodeGenerated(HashMap<String, Object> resultMap) {
        String qrcode = (String) resultMap.get("data");
        String payAmount = (String) resultMap.get("total_amount_pay");
        // Without the amount the method only logs and returns, so no 90000 is reported and no
        // polling starts.
        if (payAmount == null) {
            CommonUtil.logDebug("等待用户扫描二维码的时候，没有传入支付金额");
            return;
        }
        ToastHelper.showMessage(R.string.pay_log_tag_result, R.string.pay_log_msg_get_qrcode_success_start_polling);
        PayResultNotifier.INSTANCE.setCallback(failureCallback);
        PayResultNotifier.INSTANCE.setOrderNo(payParams.getOrderNo());
        PayResultNotifier.INSTANCE.setTimeoutMillis((int) payParams.getPayment());
        // The amount is rebuilt from the parsed total with 2 decimals, the same way onStart
        // formats what it sends.
        startQrcodeStatusPolling(PayHelper.instance.buildPayParams(payParams.getOrderNo(), AmountFormatter.format(NumberParser.instance.parseObjectDouble(payParams.getTotalAmount()), 2), payParams.getUseType(), PayHelper.instance.getPayType((int) payParams.getPayment())));
        callback.notifyResult(90000, qrcode, null, (int) payParams.getPayment());
    }

    /**
     * Starts pay-status polling for orderNo on the given poller, with successCallback as its
     * listener, unless callback is no longer active. handleStatus enters it after code 7 or after
     * an accepted request with data "0".
     */
    @Override
    public void onPrepare(String orderNo, OrderStatusPoller poller) {
        Logger2.INSTANCE.debug("startBarcodeQueryOrder", orderNo);
        if (!callback.isActive()) {
            return;
        }
        TrackLogger.INSTANCE.logDebugText("startBarcodeQueryOrder", orderNo);
        ToastHelper.showMessage(R.string.pay_log_tag_polling, R.string.pay_log_msg_start_pay_status_polling);
        // The amount here is payParams' total as given, not reformatted to 2 decimals as in
        // handleQrcodeGenerated.
        HashMap<String, String> params = PayHelper.instance.buildPayParams(orderNo, payParams.getTotalAmount(), payParams.getUseType(), PayHelper.instance.getPayType((int) payParams.getPayment()));
        // This uses successCallback and the barcode status URL, not the QR-code ones used by
        // startQrcodeStatusPolling.
        poller.init(context, params, successCallback, CommonUtil.getBarcodePayStateUrl(), payParams.getPayment());
        // Both polling paths use CommonUtil.getBarcodePayStateUrl(); they differ in the callback
        // passed to init and in the amount format.
        poller.start();
    }

    /**
     * Sets state 1 on callback and runs the QR-code request on TaskExecutor, because the runnable
     * makes a blocking HTTP post. The runnable sets inProgress, validates the amount, checks the
     * network, posts the order to onlinePayQrcode and sends exactly one message with the outcome
     * code to resultHandler.
     */
    @Override
    public void onStart() {
        callback.setState(1);
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                inProgress.set(true);

                double price = NumberParser.instance.parseObjectDouble(payParams.getTotalAmount());

                Message msg = resultHandler.obtainMessage();
                // Amounts outside 0.01 to 100000000 give code 0 and no request. For example, 0.005
                // is rejected, 0.01 and 100000000 pass, and 100000000.5 is rejected.
                if (price < 0.01 || price > 100000000) {
                    msg.what = 0;
                    resultHandler.sendMessage(msg);
                } else {
                    if (!NetworkUtils.isNetworkAvailable(context)) { // 没有网络

                        // arg1 is never set on this path or on the "" and "-1" paths, so it stays
                        // 0 in the obtained message.
                        msg.what = -1;
                        resultHandler.sendMessage(msg);
                        return;
                    }

                    ShopDao shopdao = null;

                    try {
                        shopdao = new ShopDao(context);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ShopDao.ShopData s = shopdao.findShopData();
                    String shopName = s.name;
                    if (!TextUtils.isEmpty(s.name)) {
                        shopName = s.name;
                    } else {
                        shopName = "";
                    }

                    if (shopName == null || "".equals(shopName)) {
                        shopName = context.getString(R.string.nus_noti_title);
                    }
                    // This formatted amount is sent to the server and also stored in the reply map
                    // for handleQrcodeGenerated.
                    String payMoneyString = AmountFormatter.format(price, 2);

                    HashMap<String, String> params = PayHelper.instance.buildPayParams(payParams.getOrderNo(),
                            payMoneyString, payParams.getUseType(), PayHelper.instance.getPayType((int) payParams.getPayment()),
                            true, false);

                    // An entity type of 1 adds business_type vip_recharge to the request.
                    if (payParams.getEntityType() == 1) {
                        params.put("business_type", "vip_recharge");
                    }

                    // Blocking POST on the worker thread; "" and "-1" bodies are treated as plain
                    // status values before any JSON parse.
                    final String resultMsg = HttpUtil.postForm(ServerUrls.instance.onlinePayQrcode(), params).getBody();
                    if ("".equals(resultMsg)) {
                        msg.what = 4;
                        resultHandler.sendMessage(msg);
                    } else if ("-1".equals(resultMsg)) {
                        msg.what = -1;
                        resultHandler.sendMessage(msg);
                    } else {
                        HashMap<String, Object> resultMap = JsonUtil.jsonToMap(resultMsg);
                        // Here arg1 holds the payment value, not a timestamp, so a handler reading
                        // arg1 as a timestamp gets this value.
                        msg.arg1 = (int) payParams.getPayment();
                        //返回不为空
                        if (resultMap.containsKey("result")) {
                            if (resultMap.get("result").toString().equals("true")) {
                                msg.what = 10000;
                            } else {
                                msg.what = 40004;
                            }
                            // handleQrcodeGenerated reads this key and returns early when it is
                            // absent.
                            resultMap.put("total_amount_pay", payMoneyString);
                            msg.obj = resultMap;
                        } else {
                            msg.what = 4;
                        }
                        resultHandler.sendMessage(msg);
                    }
                }

            }
        };

        // 必须异步调用
        TaskExecutor.getInstance().execute(payRunnable);
    }
}
