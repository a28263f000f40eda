/*
 * Forms the base for one online payment attempt. It holds the order entity and the process-wide
 * OrderStatusPoller, and startPay makes sure a request id exists, registers the order and timeout
 * with PayResultNotifier and the poller, and then calls onPrepare. Three PayCallbacks and four
 * Handlers only forward to abstract hooks, so subclasses decide what success, timeout, cancel and
 * each message mean. recordLog writes a pay-status row for the order inside a database
 * transaction, and recordDetail stores a close reason for an order.
 */
package app.pay;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ixsalia.entity.OnlinePayEntity;
import com.ixsalia.entity.VipTempEntity;
import com.ixsalia.payment.R;
import com.ixsalia.util.PayHelper;
import com.ixsalia.util.PayResult;
import com.ixsalia.util.log.Logger2;

import app.pay.notify.OrderStatusPoller;
import app.pay.notify.PayResultNotifier;
import app.pay.PayCallback;
import app.pos.order.OrderSettlementHelper;
import app.pos.order.SettlementDocBuilder;
import app.pos.order.SettlementSettingEntity;
import app.jaldevia.PaymentProcessLog;
import app.jaldevia.TrackLogger;
import app.jaldevia.ToastHelper;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * 描述  支付任务
 */
public abstract class PayTask {

    protected OnlinePayEntity payParams;
    /**
     * This is the OrderStatusPoller singleton, so release on any task stops polling for whichever
     * task started it.
     */
    private OrderStatusPoller payManager;
    /**
     * 控制请求处于发送状态，无法发送下一个请求
     */
    public AtomicBoolean inProgress = new AtomicBoolean(false);

    public PayTask(Context context, PosSettlement globalPosSettlement, OnlinePayEntity payParams) {
        this.payParams = payParams;
        // Creates the settlement setting entity that recordLog and recordDetail later read back
        // through getSettingEntity.
        SettlementDocBuilder.INSTANCE.createSettingEntity();
        payManager = OrderStatusPoller.INSTANCE;
    }

    public void setPayParams(OnlinePayEntity payParams) {
        this.payParams = payParams;
    }

    public void release() {
        payManager.stop();
    }


    /**
     * 启动支付线程
     *
     * @param map       请求参数，缺少 request_id 时自动生成
     * @param apiPath   接口地址
     */
    public void startPay(Context context, HashMap<String, String> map, String apiPath, long timeoutMillis) {
        // A null map is allowed; in that case the logged request number is null as well.
        if (map != null) {
            if (TextUtils.isEmpty(map.get("request_id"))) {
                map.put("request_id", PayHelper.instance.generateRequestId());
            }
        }
        PaymentProcessLog.INSTANCE.setRequestNo(map == null ? null : map.get("request_id"));
        ToastHelper.showMessage(R.string.pay_log_tag_request, R.string.pay_log_msg_initiate_pay_request);
        // The notifier and the scheduled timeout both report through successCallback, whose
        // onResult goes to onFailure.
        PayResultNotifier.INSTANCE.setCallback(successCallback);
        PayResultNotifier.INSTANCE.setOrderNo(payParams.getOrderNo());
        PayResultNotifier.INSTANCE.setTimeoutMillis(timeoutMillis);
        ToastHelper.showMessage(R.string.pay_log_tag_request, R.string.pay_log_msg_waiting_server_accept);
        // The timeout is scheduled before the poller restarts, so a request that never returns is
        // still reported.
        payManager.scheduleTimeout(successCallback, payParams.getOrderNo(), timeoutMillis);
        payManager.restart(context, map, apiPath, timeoutMillis, pendingCallback);

        // onPrepare runs after polling has restarted and receives the same poller.
        onPrepare(payParams.getOrderNo(), payManager);
    }

    public abstract void onPrepare(String orderNo, OrderStatusPoller poller);

    public abstract void onStart();

    public abstract PayResult buildResult(boolean hint);

    /**
     * Handed to the poller on restart; each result it reports is routed to onSuccess.
     */
    public PayCallback pendingCallback = new PayCallback() {

        @Override
        public void onResult(String orderNo, String barcode, long payType) {
            onSuccess(orderNo, barcode, payType);
        }
    };

    public abstract void onSuccess(String orderNo, String barcode, long payType);

    /**
     * These no-argument Handlers bind to the Looper of the thread that builds the task, so a
     * PayTask must be created on a thread that has one, usually the main thread.
     */
    Handler statusHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            handleStatus(msg);
        }
    };

    public abstract void handleStatus(Message msg);

    PayCallback successCallback = new PayCallback() {

        @Override
        public void onResult(String orderNo, String requestId, long payType) {
            onFailure(orderNo, requestId, payType);
        }
    };

    public abstract void onFailure(String orderNo, String requestId, long payType);

    Handler paymentHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            handleResult(msg);
        }
    };

    public abstract void handleResult(Message msg);

    PayCallback failureCallback = new PayCallback() {

        @Override
        public void onResult(String orderNo, String requestId, long payType) {
            onCancel(orderNo, requestId, payType);
        }
    };

    public abstract void onCancel(String orderNo, String requestId, long payType);

    Handler refreshHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            handleRefresh(msg);
        }
    };

    public abstract void handleRefresh(Message msg);

    Handler resultHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            handleError(msg);
        }
    };

    public abstract void handleError(Message msg);

    public void recordLog(int tag, String info) {
        TrackLogger.INSTANCE.trackReadyPayStatus(payParams.toString(), tag, info);
        // Nothing is stored for an entity-less order; only the tracker call above runs.
        if (payParams.getEntity() != null) {
            long start = System.currentTimeMillis();
            try {
                // 会员类型的支付记录支付时间和具体支付方式
                if (payParams.getEntityType() == 0 && payParams.getEntity() != null
                        && payParams.getEntity() instanceof VipTempEntity) {
                    VipTempEntity vipTempEntity = (VipTempEntity) payParams.getEntity();
                    JSONObject object = new JSONObject();
                    object.put("time", String.valueOf(vipTempEntity.getStartTime()));
                    object.put("info", info);
                    info = object.toString();
                    vipTempEntity.setSpecificPayTypeID(payParams.getPayment());
                }
                String inspector2 = info;
                SettlementSettingEntity entity = SettlementDocBuilder.INSTANCE.getSettingEntity();
                // A row is inserted only when isOnlinePayStatusExists, given the order number and
                // 1, finds none, so repeated calls do not add duplicates.
                if (!SettlementDocBuilder.INSTANCE.isOnlinePayStatusExists(payParams.toDbEntity().getOrderNo(), 1, entity)) {
                    try {
                        entity.getDatabase().beginTransaction();
                        SettlementDocBuilder.INSTANCE.savePayStatus(payParams.toDbEntity(),
                                tag, inspector2, System.currentTimeMillis(), entity);
                        entity.getDatabase().setTransactionSuccessful();
                    } catch (Exception e) {
                        // On failure the transaction ends without being marked successful, so
                        // SQLite rolls the insert back.
                        TrackLogger.INSTANCE.logThrowable(e);
                    } finally {
                        entity.getDatabase().endTransaction();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The elapsed time covers the JSON wrapping and the database work, and it is logged
            // even when they throw.
            long spendTime = System.currentTimeMillis() - start;
            Logger2.instance.log("生成表的时间差", (Object) (" " + spendTime + " "));

        }
    }

    /**
     * Failures are only logged, so callers keep running when the close reason cannot be written.
     */
    protected void recordDetail(String orderID, String message) {
        try {
            SettlementSettingEntity entity = SettlementDocBuilder.INSTANCE.getSettingEntity();
            OrderSettlementHelper.INSTANCE.updateOrderCloseReason(orderID, message, false, entity.getShopID(), entity.getDatabase());
        } catch (Exception e) {
            TrackLogger.INSTANCE.logThrowable(e);
        }
    }
}
