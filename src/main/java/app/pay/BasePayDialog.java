package app.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import com.ixsalia.entity.OnlinePayEntity;
import com.ixsalia.payment.R;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.util.PayHelper;
import com.ixsalia.util.log.Logger2;

import app.pay.notify.OrderStatusPoller;

/**
 * The online pay dialog's base: the pay panes of its layout (barcode, account, QR code, processing,
 * result) with their two buttons, the pay entity and the pay task that reports back through
 * {@link PosSettlement}. Results reach {@link #showResult} on the main thread.
 */
public abstract class BasePayDialog<T> extends Dialog implements PosSettlement {

    /** The owner's view of the pay state: status changes, the QR image, the order number. */
    public interface PayStatusListener {
        void onPayStatusChanged(long payStatus, boolean isSecondPayment);

        void onQrImageChanged(Bitmap bitmap);

        void setOrderNo(String orderNo);

        String getOrderNo();
    }

    /** Picks another pay type when the cashier leaves this one. */
    public interface PayTypeSelector {
    }

    protected final Activity mActivity;
    protected final Context mContext;
    protected final View mView;
    protected OnlinePayEntity<T> onlinePayEntity;
    protected PayTypeSelector payTypeSelector;
    protected PayTask payTask;
    protected PayStatusListener payStatusListener;
    protected PayQrImage qrImage;
    protected CharSequence amountText;
    /** Set once a 90002/90003 result took over the result pane; later results leave it alone. */
    protected boolean resultHandled;
    protected int mBarcodeRetryCount;

    protected View ll_barcode_prepare;
    protected View rl_account_prepare;
    protected View ll_qrcode_prepare;
    protected View ll_processing;
    protected View ll_result;
    protected View qrLayout;
    protected View v_account_icon;
    protected TextView btn_left;
    protected TextView btn_right;
    protected TextView titleView;
    protected TextView tv_amount;
    protected TextView tv_account_amount;
    protected TextView tv_wechat_hint;
    protected TextView tv_alipay_hint;

    private volatile boolean cancelled;
    private volatile boolean paused;
    private volatile boolean busy;
    private volatile boolean submitting;
    private volatile int state;

    public BasePayDialog(Activity activity, int layoutId, OnlinePayEntity<T> payEntity, PayTypeSelector selector) {
        super(activity);
        mActivity = activity;
        mContext = activity;
        onlinePayEntity = payEntity;
        payTypeSelector = selector;
        mView = LayoutInflater.from(activity).inflate(layoutId, null);
        setContentView(mView);
        ll_barcode_prepare = mView.findViewById(R.id.ll_barcode_prepare);
        rl_account_prepare = mView.findViewById(R.id.rl_account_prepare);
        ll_qrcode_prepare = mView.findViewById(R.id.ll_qrcode_prepare);
        ll_processing = mView.findViewById(R.id.ll_processing);
        ll_result = mView.findViewById(R.id.ll_result);
        qrLayout = mView.findViewById(R.id.ll_qr_layout);
        v_account_icon = mView.findViewById(R.id.v_account_icon);
        btn_left = mView.findViewById(R.id.btn_left);
        btn_right = mView.findViewById(R.id.btn_right);
        titleView = mView.findViewById(R.id.tv_title);
        tv_amount = mView.findViewById(R.id.tv_amount);
        tv_account_amount = mView.findViewById(R.id.tv_account_amount);
        tv_wechat_hint = mView.findViewById(R.id.tv_wechat_hint);
        tv_alipay_hint = mView.findViewById(R.id.tv_alipay_hint);
        payIconView = mView.findViewById(R.id.v_pay_icon);
        resultAmountView = mView.findViewById(R.id.tv_result_amount);
    }

    /** Closes the dialog: the payment is dropped and its late results are ignored. */
    protected View.OnClickListener closeListener = v -> {
        TrackViewHelper.trackViewOnClick(v);
        cancelPay();
    };

    /** Back to the barcode pane for another try of the same order. */
    protected View.OnClickListener retryListener = v -> {
        TrackViewHelper.trackViewOnClick(v);
        restartPayment();
        showBarcodePrepare();
    };

    protected View.OnClickListener wechatAuthListener = v -> {
        TrackViewHelper.trackViewOnClick(v);
        openCertification(0);
    };

    protected View.OnClickListener alipayAuthListener = v -> {
        TrackViewHelper.trackViewOnClick(v);
        openCertification(1);
    };

    /** The online pay account needs certification: WeChat's by default. */
    protected View.OnClickListener onlineAuthListener = wechatAuthListener;

    private void openCertification(int status) {
        if (mActivity instanceof ComponentActivity) {
            new AlipayWechatCertificationDialog((ComponentActivity) mActivity, shown -> kotlin.Unit.INSTANCE)
                    .refreshCertification(status);
        }
    }

    public void initPayEntity(OnlinePayEntity<T> payEntity) {
        onlinePayEntity = payEntity;
        if (payTask != null) {
            payTask.setPayParams(payEntity);
        }
    }

    /** Stops the running round and clears its states, so the same order can be paid again. */
    public void restartPayment() {
        if (payTask != null) {
            payTask.release();
        }
        resetPayState();
        resultHandled = false;
    }

    public void resetPayState() {
        cancelled = false;
        paused = false;
        busy = false;
        submitting = false;
        state = 0;
    }

    /** The QR code pane: the task asks the server for a code the customer scans. */
    public void showQrEntry() {
        ll_barcode_prepare.setVisibility(View.GONE);
        rl_account_prepare.setVisibility(View.GONE);
        ll_qrcode_prepare.setVisibility(View.VISIBLE);
        ll_processing.setVisibility(View.GONE);
        ll_result.setVisibility(View.GONE);
        updateWindowSize(true);
        if (payTask == null) {
            payTask = new QrPayHandler(mContext, this, onlinePayEntity);
        } else {
            payTask.setPayParams(onlinePayEntity);
        }
        payTask.onStart();
    }

    /** The settle message is being sent: the buttons wait until {@link #updateState}. */
    public void setLoading(boolean loading) {
        submitting = loading;
        ll_processing.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    public boolean isSubmitting() {
        return submitting;
    }

    /** A result is settled only for the order this dialog is paying. */
    public boolean validateOrder(String orderNo) {
        return orderNo != null && onlinePayEntity != null && orderNo.equals(onlinePayEntity.getOrderNo());
    }

    public void updateState() {
        btn_left.setEnabled(!submitting);
        btn_right.setEnabled(!submitting);
    }

    public void setReady(boolean ready) {
        state = ready ? 1 : 0;
    }

    /** Shows (true) or hides the result pane. */
    public void setVisibleState(boolean visible) {
        ll_result.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Only results of the pay type this dialog is paying with are shown. */
    public boolean shouldHandleResult(int payType) {
        return onlinePayEntity != null && payType == (int) onlinePayEntity.getPayment();
    }

    public void updateStatusText(int status, String message, String extData) {
        Logger2.debug("BasePayDialog", status + " | " + message + " | " + extData);
    }

    /** The account failed verification: its message and the button to certify it. */
    public void showRetry(String extData, String message, boolean isWechat) {
        TextView hint = isWechat ? tv_wechat_hint : tv_alipay_hint;
        hint.setText(message == null ? "" : message);
        ((TextView) ll_result.findViewById(R.id.tv_result)).setText(R.string.pos_alipay_pay_fails);
        btn_left.setVisibility(View.GONE);
        btn_right.setVisibility(View.VISIBLE);
        btn_right.setOnClickListener(isWechat ? wechatAuthListener : alipayAuthListener);
        btn_right.setText(R.string.wechat_authentication);
    }

    /** The cashier says the money arrived: the pay state of the order is asked again. */
    public void retryPay(long payType) {
        onlinePayEntity.setPayment(payType);
        if (payTask == null) {
            payTask = new QrPayHandler(mContext, this, onlinePayEntity);
        }
        payTask.onPrepare(onlinePayEntity.getOrderNo(), OrderStatusPoller.INSTANCE);
    }

    public boolean isAlipay() {
        return onlinePayEntity != null && PayHelper.INSTANCE.getPayType((int) onlinePayEntity.getPayment()) == 1;
    }

    /** Shows (true) or hides the QR code pane beside the pay panes. */
    protected void updateWindowSize(boolean showQr) {
        ll_qrcode_prepare.setVisibility(showQr ? View.VISIBLE : View.GONE);
    }

    @Override
    public void show() {
        initViews();
        super.show();
    }

    @Override
    public void dismiss() {
        onDetach();
        super.dismiss();
    }

    // PosSettlement: what the pay task reports.

    @Override
    public boolean isActive() {
        return isShowing() && !cancelled;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    @Override
    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    @Override
    public void setState(int state) {
        this.state = state;
    }

    @Override
    public void notifyResult(int resultCode, String message, String extData, int payType) {
        mActivity.runOnUiThread(() -> showResult(resultCode, message, extData, payType));
    }

    protected void onShowDialog() {
    }

    public void showBarcodePrepare() {
        showPage(0);
    }

    protected void onDetach() {
    }

    protected void initViews() {
    }

    public abstract void showResult(int status, String message, String extData, int payType);

    // The scan-code dialog's (app/pay/OnlinePayDialog) pay icon, result amount and trackers.
    protected View payIconView;
    protected TextView resultAmountView;
    protected final PayTypeTracker payTypeTracker = new PayTypeTracker();
    protected final PayEventTracker payEventTracker = new PayEventTracker();

    /** Shows one pay pane (0 scan the customer's code, 1 the QR code, 2 the account) and hides the others. */
    protected void showPage(int page) {
        ll_barcode_prepare.setVisibility(page == 0 ? View.VISIBLE : View.GONE);
        ll_qrcode_prepare.setVisibility(page == 1 ? View.VISIBLE : View.GONE);
        rl_account_prepare.setVisibility(page == 2 ? View.VISIBLE : View.GONE);
        ll_processing.setVisibility(View.GONE);
        ll_result.setVisibility(View.GONE);
    }

    /** Writes a step of the payment to the pay task's log. */
    protected void logStage(int stage) {
        if (payTask != null) {
            payTask.recordLog(0, mContext.getString(stage));
        }
    }

    /** The payment is cancelled (the close button, a cancelled result): the dialog closes. */
    protected void cancelPay() {
        restartPayment();
        cancelled = true;
        dismiss();
    }

    /** Shows the pane's hint; the scan-code dialog shows how to scan the customer's code. */
    public void updateHint() {
    }

    /**
     * 付款码收款：收银台已扫到顾客的付款码，本单的条码支付请求带上它（auth_code），在后台线程发出；
     * 结果按本单的支付方式回到 showResult（支付任务把支付方式放在 startPay 的最后一个参数里带回）。
     */
    public void payWithBarcode(String authCode) {
        if (payTask == null) {
            payTask = new QrPayHandler(mContext, this, onlinePayEntity);
        } else {
            payTask.setPayParams(onlinePayEntity);
        }
        java.util.HashMap<String, String> params = PayHelper.instance.buildPayParams(onlinePayEntity.getOrderNo(),
                onlinePayEntity.getTotalAmount(), onlinePayEntity.getUseType(),
                PayHelper.instance.getPayType((int) onlinePayEntity.getPayment()), authCode, false, false);
        PayTask task = payTask;
        long payment = onlinePayEntity.getPayment();
        io.reactivex.schedulers.Schedulers.io().scheduleDirect(() -> task.startPay(mContext, params,
                com.ixsalia.pos.core.ServerUrls.instance.wxserviceBarcodePay(), payment));
    }

    /** Records which pay type a payment is made with (a "PayType" track event). */
    protected static class PayTypeTracker {
        public void track(long payment, boolean secondPayment) {
            try {
                com.ixsalia.track.TrackManager.INSTANCE.track("PayType", new org.json.JSONObject()
                        .put("payment", payment).put("second_payment", secondPayment));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** Records a payment's start with its order, amount, shop and way of paying (a "PayEvent" track event). */
    protected static class PayEventTracker {
        public void track(java.util.Map<String, String> params) {
            com.ixsalia.track.TrackManager.INSTANCE.track("PayEvent", new org.json.JSONObject(params));
        }
    }
}
