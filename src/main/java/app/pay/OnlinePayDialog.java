/*
 * Runs the scan-code payment dialog on top of BasePayDialog. show() sets the title, clears
 * resultHandled and calls updatePayView, which builds or reuses the pay task for payment type 9,
 * stops the shared status poller, and then either rebuilds the pay screen or, while a request is
 * still in flight, only shows a pending toast. The pay task reports back through showResult: it
 * filters by payment type, switches to the result pane and sets the icon, text and buttons for
 * each result code. confirm hands the final result to the order's Handler as a message.
 */
package app.pay;

import android.app.Activity;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.entity.OnlinePayEntity;
import com.ixsalia.payment.R;
import com.ixsalia.pos.core.ServerUrls;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.dialog.MessageDialog;
import com.ixsalia.util.helpers.StringUtils;
import com.ixsalia.util.helpers.ToastUtils;
import com.ixsalia.util.log.Logger2;

import app.theme.ThemeHelper;

import java.util.HashMap;

/**
 * 扫码支付对话框
 */
public class OnlinePayDialog extends BasePayDialog {
    /**
     * Looked up once in the constructor; updateHint later fills it with the scan hint, rendered
     * from HTML.
     */
    TextView hintTextView = null;

    /**
     * @param activity   mainActivity
     * @param onlinePay  需要支付的订单Entity。
     * @param selectTool
     */
    public OnlinePayDialog(Activity activity, OnlinePayEntity onlinePay, BasePayDialog.PayTypeSelector selectTool) {
        // The base class receives the layout id, and mView, which the next line searches, must be
        // ready once super returns.
        super(activity, R.layout.dialog_online_sweep_code_pay, onlinePay, selectTool);
        hintTextView = (TextView) mView.findViewById(R.id.tv_scan_customer_payment_code_hint);
    }

    /**
     * 隐藏支付界面，显示结果界面
     */
    private void resetViews() {
        // Every preparation and processing pane is hidden so that only the result pane is left on
        // screen.
        qrLayout.setVisibility(View.GONE);
        ll_qrcode_prepare.setVisibility(View.GONE);
        ll_barcode_prepare.setVisibility(View.GONE);
        ll_processing.setVisibility(View.GONE);
        rl_account_prepare.setVisibility(View.GONE);

        ll_result.setVisibility(View.VISIBLE);
        ll_result.findViewById(R.id.tv_qrcode_warning).setVisibility(View.GONE);
    }

    /**
     * Reusing the existing task keeps its inProgress flag, which updatePayView reads to decide
     * whether the screen may be rebuilt; only a new task gets a fresh QrPayHandler.
     */
    private void initPayTask() {
        if (payTask != null) {
            payTask.setPayParams(onlinePayEntity);
        } else {
            payTask = new QrPayHandler(mActivity, this, onlinePayEntity);
        }
    }

    /**
     * 更新显示
     */
    protected void onResume() {
        // Resuming redraws the whole pay view, with the same in-flight check that show() goes
        // through.
        updatePayView();
    }

    /**
     * 更新显示
     */
    protected void updatePayView() {
        OnlinePayEntity payEntity = onlinePayEntity;
        Logger2.instance.logFormat("支付类型：", "" + payEntity.getPayment());
        logStage(R.string.pay_log_stage_open_dialog);
        setLoading(false);
        // Only payment type 9 gets a pay task from here; other types reset the pay state and leave
        // payTask as it was, which may still be null.
        if (payEntity.getPayment() == 9) {
            initPayTask();
            ServerUrls.instance.wxserviceBarcodePay();
            ServerUrls.instance.wxserviceReverse();
            showPage(0);
        } else {
            resetPayState();
        }

        // release stops the shared poller first; inProgress is a separate flag, so a request still
        // marked as running sends control to the else branch and the current screen stays as it
        // is.
        if (payTask != null) {
            payTask.release();
        }
        if (payTask == null || !payTask.inProgress.get()) {
            initViews();
            updateHint();
            // payTask can still be null here for types other than 9, so the pending log is written
            // only when a task exists.
            if (payTask != null) {
                payTask.recordLog(0, mActivity.getString(R.string.pay_status_pending));
            }
            payTypeTracker.track(payEntity.getPayment(), payEntity.isSecondPayment());
            
            // The event records the order number, total amount, shop id and the fixed pay type
            // "bar_code" for this dialog.
            HashMap<String, String> params = new HashMap<>();
            params.put("out_trade_no", payEntity.getOrderNo());
            params.put("total_amount", payEntity.getTotalAmount());
            // The preference store is opened only to read the shop id and is closed once the event
            // is tracked.
            PreferenceManager2 preferenceManager = new PreferenceManager2(mActivity);
            params.put("shop_id", preferenceManager.getShopId());
            params.put("pay_type", "bar_code");
            payEventTracker.track(params);
            preferenceManager.close();

            // Any payment that isAlipay rejects gets the WeChat icon.
            payIconView.setBackground(isAlipay() ? mActivity.getResources().getDrawable(R.drawable.icon_account_alipay_pay) : mActivity.getResources().getDrawable(R.drawable.icon_account_wechat_pay));
            qrImage = new PayQrImage(mActivity, payEntity.getHandler());

            // The amount is formatted into pay_amount, and that same amount substring is then
            // highlighted at size 18 in red. With a total of "12.50", only "12.50" inside the
            // sentence is emphasised, and the text goes to both the pay pane and the result pane.
            amountText = StringUtils.highlight(String.format(mActivity.getString(R.string.pay_amount), payEntity.getTotalAmount()),
                    payEntity.getTotalAmount(), 18,
                    mActivity.getResources().getColor(R.color.red_color_10500));
            tv_amount.setText(amountText);
            resultAmountView.setText(amountText);
        } else {
            ToastUtils.instance.showResource(R.string.pay_status_pending_result);
        }
    }

    /**
     * <返回支付结果><br/>
     *
     * @param resultCode 结果码
     * @param msg1       提示信息
     * @param msg2       结果信息
     */
    @Override
    public synchronized void showResult(int resultCode, String msg1, final String msg2, final int payment) {
        View resultLayout = ll_result; // the base's result pane and buttons, under this version's names
        TextView leftButton = btn_left, rightButton = btn_right;

        Logger2.instance.log("OnlinePayDialog", (Object) ("showResult | " + payment + " | " + onlinePayEntity.getPayment()));

        // The status text is updated before the payment filter, so even results that are later
        // ignored change it.
        updateStatusText(resultCode, msg1, msg2);

        // Results for a payment type this dialog is not handling are logged and dropped without
        // touching the views.
        if (!shouldHandleResult(payment)) {
            Logger2.instance.log("OnlinePayDialog", (Object) "不处理");
            return;
        }

        // resultHandled is set only by the 90002 and 90003 branches and is cleared again in
        // show(), so after one of those results, later results are ignored until the dialog is
        // reopened.
        if (resultHandled) {
            return;
        }
        // Switching to the result pane before the switch means every code, including -6 and
        // unknown ones, leaves the pay panes hidden.
        resetViews();

        switch (resultCode) {
            // Cancellation stops the shared poller before the base class cancels the pay flow.
            case -6:
                payTask.release();
                cancelPay();
                break;
            // Codes -1, 4, 6, 40001 and 40002 all ask whether the money arrived: the left button
            // retries through retryListener and the right one calls retryPay with this payment
            // type. Code -1 also opens a MessageDialog first.
            case -1:
                new MessageDialog(mActivity).show();
                ((ImageView) resultLayout.findViewById(R.id.v_result_icon)).setBackgroundResource(R.drawable.icon_warning);
                ((TextView) resultLayout.findViewById(R.id.tv_result)).setText(R.string.pos_alipay_is_paid);
                leftButton.setOnClickListener(retryListener);
                leftButton.setText(R.string.money_did_not_receive);
                leftButton.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setOnClickListener(v -> {
                    TrackViewHelper.trackViewOnClick(v);
                    retryPay((long) payment);
                });
                rightButton.setText(R.string.money_has_been_received);
                rightButton.setTextColor(mActivity.getResources().getColor(R.color.red_color_10500));
                break;
            case 4: {
                ((ImageView) resultLayout.findViewById(R.id.v_result_icon)).setBackgroundResource(R.drawable.icon_warning);

                ((TextView) resultLayout.findViewById(R.id.tv_result)).setText(R.string.pos_alipay_is_paid);
                leftButton.setOnClickListener(retryListener);
                leftButton.setText(R.string.money_did_not_receive);
                leftButton.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setOnClickListener(v -> {
                    TrackViewHelper.trackViewOnClick(v);
                    retryPay((long) payment);
                });
                rightButton.setText(R.string.money_has_been_received);
                rightButton.setTextColor(mActivity.getResources().getColor(R.color.red_color_10500));
                break;
            }
            case 6: {
                ((ImageView) resultLayout.findViewById(R.id.v_result_icon)).setBackgroundResource(R.drawable.icon_warning);
                ((TextView) resultLayout.findViewById(R.id.tv_result)).setText(R.string.pos_alipay_is_paid);
                leftButton.setOnClickListener(retryListener);
                leftButton.setText(R.string.money_did_not_receive);
                leftButton.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setOnClickListener(v -> {
                    TrackViewHelper.trackViewOnClick(v);
                    retryPay((long) payment);
                });
                rightButton.setText(R.string.money_has_been_received);
                rightButton.setTextColor(mActivity.getResources().getColor(R.color.red_color_10500));
                ToastUtils.instance.showText("我自定义的消息");
                break;
            }

            // Success confirms at once with msg2. The sure button calls confirm again with the
            // same value, and confirm's own active and order checks decide whether that second
            // call sends anything.
            case 10000:{
                ((ImageView) resultLayout.findViewById(R.id.v_result_icon)).setBackgroundResource(R.drawable.icon_success);
                ((TextView) resultLayout.findViewById(R.id.tv_result)).setText(R.string.pos_alipay_pay_complete);
                leftButton.setText(R.string.pos_product_dialog_sure);
                leftButton.setOnClickListener(v -> {
                    TrackViewHelper.trackViewOnClick(v);
                    confirm(msg2);
                });
                rightButton.setVisibility(View.GONE);
                confirm(msg2);
                break;
            }

            // With a non-empty msg2 the auth result view takes over. Otherwise msg1, or empty
            // text, goes to authMessageView, and msg1, or the generic failure text, to tv_result.
            case 90002:
                resultHandled = true;
                if (!StringUtils.isBlank(msg2)) {
                    showRetry(msg2, msg1, true);
                } else {
                    if (!StringUtils.isBlank(msg1)) {
                        ((TextView) resultLayout.findViewById(R.id.tv_result))
                                .setText(msg1);
                        tv_wechat_hint.setText(msg1);
                    } else {
                        ((TextView) resultLayout.findViewById(R.id.tv_result))
                                .setText(R.string.pos_alipay_pay_fails);
                        tv_wechat_hint.setText("");
                    }
                    ((ImageView) resultLayout.findViewById(R.id.v_result_icon)).setBackgroundResource(R.drawable.icon_error);
                    leftButton.setVisibility(View.GONE);
                    rightButton.setVisibility(View.VISIBLE);
                    rightButton.setOnClickListener(wechatAuthListener);
                    rightButton.setText(R.string.wechat_authentication);
                    rightButton.setTextColor(mActivity.getResources().getColor(R.color.red_color_10500));
                }
                break;
            // Mirrors 90002 for Alipay: it uses the Alipay hint view and alipayAuthListener, and
            // passes false to showRetry.
            case 90003:
                resultHandled = true;
                if (!StringUtils.isBlank(msg2)) {
                    showRetry(msg2, msg1, false);
                } else {
                    if (!StringUtils.isBlank(msg1)) {
                        tv_alipay_hint.setText(msg1);
                        ((TextView) resultLayout.findViewById(R.id.tv_result)).setText(msg1);
                    } else {
                        tv_alipay_hint.setText("");
                        ((TextView) resultLayout.findViewById(R.id.tv_result)).setText(R.string.pos_alipay_pay_fails);
                    }
                    ((ImageView) resultLayout.findViewById(R.id.v_result_icon)).setBackgroundResource(R.drawable.icon_error);
                    leftButton.setVisibility(View.GONE);
                    rightButton.setVisibility(View.VISIBLE);
                    rightButton.setOnClickListener(alipayAuthListener);
                    rightButton.setText(R.string.wechat_authentication);
                    rightButton.setTextColor(mActivity.getResources().getColor(R.color.red_color_10500));
                }

                break;
            // msg1 is shown verbatim here with no fallback text, and a single authorisation button
            // is offered.
            case 20001:
                ((ImageView) resultLayout.findViewById(R.id.v_result_icon)).setBackgroundResource(R.drawable.icon_warning);
                ((TextView) resultLayout.findViewById(R.id.tv_result)).setText(msg1);
                leftButton.setText(R.string.online_pay_auth);
                leftButton.setOnClickListener(onlineAuthListener);
                leftButton.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.GONE);
                break;
            case 40001:
            case 40002:
                ((ImageView) resultLayout.findViewById(R.id.v_result_icon)).setBackgroundResource(R.drawable.icon_warning);
                ((TextView) resultLayout.findViewById(R.id.tv_result)).setText(msg1);
                leftButton.setOnClickListener(retryListener);
                leftButton.setText(R.string.money_did_not_receive);
                leftButton.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setOnClickListener(v -> {
                    TrackViewHelper.trackViewOnClick(v);
                    retryPay((long) payment);
                });
                rightButton.setText(R.string.money_has_been_received);
                rightButton.setTextColor(mActivity.getResources().getColor(R.color.red_color_10500));
                break;
            // A blank msg1 falls back to the generic failure text, for example null or "  " shows
            // pos_alipay_pay_fails; only a retry button is offered.
            case 40004:
                ((ImageView) resultLayout.findViewById(R.id.v_result_icon)).setBackgroundResource(R.drawable.icon_error);
                ((TextView) resultLayout.findViewById(R.id.tv_result)).setText(
                        StringUtils.isBlank(msg1) ? mActivity.getString(R.string.pos_alipay_pay_fails) : msg1);
                leftButton.setVisibility(View.GONE);
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setOnClickListener(retryListener);
                rightButton.setText(R.string.pay_retry);
                rightButton.setTextColor(mActivity.getResources().getColor(R.color.red_color_10500));
                break;
            // Other codes keep the result pane from resetViews with whatever icon, text and
            // buttons it already had.
            default:
                break;
        }
    }

    /**
     * 确认支付结果，并把结果发送给订单的Handler
     *
     * @param result
     */
    @Override
    public void confirm(String result) {
        // Pay state is reset and polling is stopped before the checks, so both happen even when
        // the dialog is inactive or the order fails validation.
        resetPayState();
        if (payTask != null) {
            payTask.release();
        }
        if (!isActive() || !validateOrder(result)) {
            return;
        }
        // Loading stays on after the message is sent, because the order's Handler takes over from
        // here.
        setLoading(true);
        Message msg = new Message();
        msg.what = 1;
        msg.obj = result;
        // what=1 marks a confirmed result, obj carries the result string, and arg1 carries the
        // payment type chosen in this dialog.
        msg.arg1 = (int) onlinePayEntity.getPayment();// 选择的支付方式
        onlinePayEntity.getHandler().sendMessage(msg);
    }

    protected void onReset() {

    }

    protected void onDismiss() {

    }

    @Override
    public void show() {
        // super.show() runs first so the title set next is not overwritten, and clearing
        // resultHandled lets a reopened dialog accept a new result.
        super.show();
        titleView.setText(R.string.pos_sweep_code_payment);
        titleView.setTextColor(ThemeHelper.getThemedColor(mActivity, R.color.pay_blue_color));
        resultHandled = false;
        updatePayView();
    }


    /**
     * 显示扫码提示信息。
     */
    @Override
    public void updateHint() {
        // The base hint is applied first, then the scan hint text, which carries HTML markup.
        super.updateHint();
        hintTextView.setText(Html.fromHtml(mActivity.getString(R.string.scan_customer_payment_code_hint)));
    }
}
