/*
 * Shows a full-screen dialog that asks the server for an Alipay payment QR code for buying SMS
 * messages, and draws the code once the server answers. The constructor binds the views, shows the
 * amount due (total minus discount) and starts requestPayQrCode. That method posts the order from
 * a TaskExecutor worker and turns the server reply into a Message code. messageHandler is created
 * with the dialog, receives that Message on the constructing thread's looper, and either renders
 * the QR code or shows a toast. The cancel text only dismisses the dialog and does not stop a
 * request already running.
 */
package com.ixsalia.member.setting.sms;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.ixsalia.basic.RootApplication;
import com.ixsalia.payment.R;
import com.ixsalia.pos.core.ServerUrls;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ProgressBarCircularIndeterminate;
import com.ixsalia.ui.dialog.BaseDialog;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.HttpUtil;
import com.ixsalia.util.NetworkUtils;
import com.ixsalia.util.barcode.qrcode.QrCodeHelper;
import com.ixsalia.util.helpers.NumberFormatter;
import com.ixsalia.util.helpers.ToastUtils;
import com.ixsalia.util.numeral.JsonUtil;
import com.ixsalia.util.numeral.SpanUtil;
import app.theme.ThemeHelper;
import app.task.TaskExecutor;

import java.util.Date;
import java.util.HashMap;

/**
 * 支付宝扫码支付 dialog
 */
public class AlipayQrCodeDialog extends BaseDialog {

    private Context context;
    private TextView actualPayView;
    private TextView cancelView;
    private TextView titleView;
    private ImageView qrCodeView;
    private ProgressBarCircularIndeterminate progressBar;

    /**
     * Both price strings must parse as doubles: Double.valueOf throws NumberFormatException on
     * non-numeric text and NullPointerException on null. initViews must run first because
     * setActualPayText and requestPayQrCode use the views it binds. For example, total "10" and
     * discount "2" give 8.0, which NumberFormatter formats and which is used both as the shown
     * amount and as total_amount.
     */
    public AlipayQrCodeDialog(Context context, String totalPrice, String quantity, String discount) {
        super(context, R.layout.qrcode_pay_dialog, R.style.dialog_fullscreenTranslucent);
        this.context = context;
        initViews();
        setActualPayText(NumberFormatter.instance.formatNumber(Double.valueOf(totalPrice) - Double.valueOf(discount), false), discount);
        setCancelListener();
        // 请求支付宝生成的二维码
        requestPayQrCode(
                NumberFormatter.instance.formatNumber(Double.valueOf(totalPrice) - Double.valueOf(discount), false),
                quantity);
    }

    /**
     * Builds one HTML line: the label, then the amount in the caveat colour followed by the money
     * unit, then the discount as "(reduce + discount + unit)" in the same colour. The resource
     * texts are concatenated into the String.format pattern, so a literal percent sign in any of
     * them would be read as a format specifier. Only %1$s (amount) and %2$s (discount) are filled.
     */
    private void setActualPayText(String actualPayment, String discount) {
        String reduction = context.getString(R.string.reduce);
        String uniteYuan = context.getString(R.string.money_unit);
        String html = context.getString(R.string.dual_screen_alipay_qrcode_actual_pay)
                + "<font color=\""
                + SpanUtil.HexColor.fromColor(ThemeHelper.getThemedColor(getContext().getApplicationContext(), R.color.caveat_text_color)).toString()
                + "\">%1$s</font>" + context.getString(R.string.money_unit)
                + "<font color=\""
                + SpanUtil.HexColor.fromColor(ThemeHelper.getThemedColor(getContext().getApplicationContext(), R.color.caveat_text_color)).toString()
                + "\">(" + reduction + "%2$s" + uniteYuan + ")" + "</font>";
        actualPayView.setText(Html.fromHtml(String.format(html, actualPayment, discount)));
    }

    /**
     * 初始化UI组件
     */
    private void initViews() {
        actualPayView = (TextView) mView.findViewById(R.id.tv_pay_actual);
        titleView = (TextView) mView.findViewById(R.id.title);
        titleView.setText(R.string.alipay_scan_qrcode);

        cancelView = (TextView) mView.findViewById(R.id.tv_cancel);
        progressBar = (ProgressBarCircularIndeterminate) mView.findViewById(R.id.ivPreProgress);
        qrCodeView = (ImageView) findViewById(R.id.iv_qrcode);
    }

    /**
     * 关闭二维码支付窗口
     */
    private void setCancelListener() {
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
			/*统计点击事件*/
                TrackViewHelper.trackViewOnClick(v);
                AlipayQrCodeDialog.this.dismiss();
            }
        });
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the dialog, so the
     * worker's results reach the views on that thread. Only code 10000 hides the spinner; every
     * other code leaves it showing and only toasts. Codes without a case are ignored.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10000:
                    // 显示二维码
                    progressBar.setVisibility(View.GONE);
                    qrCodeView.setVisibility(View.VISIBLE);
                    // msg.obj is the whole parsed JSON map, and qr_code holds the text to encode.
                    HashMap map = (HashMap<String, String>) msg.obj;
                    //二维码链接
                    String codestring = (String) map.get("qr_code");
                    //显示二维码
                    showQrCode(codestring);
                    break;
                case 40004:
                    HashMap datas2 = (HashMap<String, String>) msg.obj;
                    // A present sub_code decides first: SYSTEM_ERROR gets a fixed resource
                    // message, and any other sub_code shows sub_msg. The error field is checked
                    // only when sub_code is absent, and a value other than the two listed shows
                    // nothing. Example: {"code":"40004","sub_code":"SYSTEM_ERROR"} gives the
                    // resource toast.
                    if ("SYSTEM_ERROR".equals(datas2.get("sub_code")) && datas2.get("sub_code") != null) {
                        ToastUtils.instance.showResource(R.string.pos_upgrade_server_process_fail);
                    } else if (datas2.get("sub_code") != null) {
                        ToastUtils.instance.showText(String.valueOf(datas2.get("sub_msg")));
                    } else if ("ILLEGAL_PARTNER".equals(String.valueOf(datas2.get("error")))) {
                        //pid不正确
                        ToastUtils.instance.showText("pid不正确,请联系客服");
                    } else if ("ILLEGAL_SIGN".equals(String.valueOf(datas2.get("error")))) {
                        //key不正确
                        ToastUtils.instance.showText("key不正确,请联系客服");
                    }
                    break;
                case 40001:
                    HashMap datas3 = (HashMap<String, String>) msg.obj;
                    // String.valueOf turns a missing sub_msg into the text "null", which is then
                    // shown.
                    String amount_msg = String.valueOf(datas3.get("sub_msg"));
                    ToastUtils.instance.showText(amount_msg);
                    break;
                case 40002:
                    HashMap datas_4 = (HashMap<String, String>) msg.obj;
                    String amount2_msg = String.valueOf(datas_4.get("sub_msg"));
                    ToastUtils.instance.showText(amount2_msg);
                    break;
                case 1:
                    ToastUtils.instance.showText("请保证折扣金额金额处于0.01~100000000之间");
                    break;
                case 2:
                    ToastUtils.instance.showText("请保证非折扣金额金额处于0.01~100000000之间");
                    break;
                case 0:
                    // 金额超出范围
                    ToastUtils.instance.showResource(R.string.pos_alipay_AMOUNT_IS_OUT_RANG);
                    break;
                case -1:
                    // 无网络
                    ToastUtils.instance.showResource(R.string.pos_can_not_use_normally);
                    break;
                case 4:
                    // 数据为空，可能服务器连接有问题
                    ToastUtils.instance.showResource(R.string.pos_query_server_is_error);
                    break;
                case 10003:
                    HashMap datas10003 = (HashMap<String, String>) msg.obj;
                    // Concatenating with "" likewise shows "null" when sub_msg is missing.
                    ToastUtils.instance.showText(datas10003.get("sub_msg") + "");
                    break;
            }
        }

    };

    /**
     * 请求支付二维码
     *
     * @param actualPayment 实际支付的价格(等于总价减折扣金额)
     * @param amount 短信条数
     */
    public void requestPayQrCode(String actualPayment, String amount) {
        // The spinner is shown and any earlier code hidden before the worker starts, so a repeated
        // request shows progress until a 10000 reply arrives.
        progressBar.setVisibility(View.VISIBLE);
        qrCodeView.setVisibility(View.GONE);
        TaskExecutor.getInstance().execute(() -> {
            /*判断是不是网络，不是网络给用户提示*/
            final Message msg = messageHandler.obtainMessage();
            if (!NetworkUtils.isNetworkConnected(context)) {
                msg.what = -1;
                messageHandler.sendMessage(msg);
                return;
            }
            //生成一个预订单号
            String out_trade_no_qr = CommonUtil.formatDate(new Date());
            //标题
            String dve_name = context.getString(R.string.nus_noti_title);
            //请求参数
            HashMap<String, String> map = new HashMap<>();
            //订单id
            map.put("out_trade_no", out_trade_no_qr);
            map.put("subject", dve_name);
            //金额
            map.put("total_amount", actualPayment);
            map.put("type", "ALIPAY_SMS");
            map.put("quantity", amount);
            map.put("shop_id", RootApplication.getPreferences().getShopId());
            //发送数据获取二维码数据
            String result1 = HttpUtil.post(ServerUrls.instance.serviceTestPrecreate(), context, map);
            if ("".equals(result1)) {
                msg.what = 4;
                messageHandler.sendMessage(msg);
            } else if ("-1".equals(result1)) {
                msg.what = -1;
                messageHandler.sendMessage(msg);
            } else {
                HashMap<String, Object> datas = JsonUtil.jsonToMap(result1);
                // code is compared as text through String.valueOf, so a numeric 10000 and a string
                // "10000" both match. A null map, a missing code or any other value falls through
                // to code 4. Example: {"code":40001,"sub_msg":"..."} is sent as 40001, and its
                // sub_msg is toasted.
                if (datas != null && datas.get("code") != null && "10000".equals(String.valueOf(datas.get("code")))) {
                    msg.what = 10000;
                    msg.obj = datas;
                    messageHandler.sendMessage(msg);
                } else if (datas != null && datas.get("code") != null && "40004".equals(String.valueOf(datas.get("code")))) {
                    msg.what = 40004;
                    msg.obj = datas;
                    messageHandler.sendMessage(msg);
                } else if (datas != null && datas.get("code") != null && "40002".equals(String.valueOf(datas.get("code")))) {
                    msg.what = 40002;
                    msg.obj = datas;
                    messageHandler.sendMessage(msg);
                } else if (datas != null && datas.get("code") != null && "40001".equals(String.valueOf(datas.get("code")))) {
                    msg.what = 40001;
                    msg.obj = datas;
                    messageHandler.sendMessage(msg);
                } else {
                    msg.what = 4;
                    messageHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * 显示二维码到dialog上
     *
     * @param codestring 二维码内容
     */
    private void showQrCode(String codestring) {
        try {
            // The code is encoded at 300 pixels. On WriterException the trace is printed and the
            // image view keeps whatever it showed, with no message to the user.
            Bitmap bitmap = QrCodeHelper.INSTANCE.encodeQrCode(codestring, 300);
            qrCodeView.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }
}
