/*
 * Shows the outcome of an order submission as one of four screens picked by an integer result
 * type, and reacts to connection and result broadcasts while open. onCreate binds the views and
 * registers the receiver, onResume reads the intent extras and draws through updateResult, and
 * onDestroy unregisters the receiver and closes the address store. The receiver dispatches on a
 * method code: 1005 leads to an address-selection dialog, a relogin dialog or a refresh of the
 * connection state, while 2002 and 2007 redraw success, close the screen or open the main screen.
 * resultType is the state that finishByResult reads when back is pressed or a connection succeeds.
 */
package com.ixsalia.mobileopentable;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsalia.dcb.api.client.PosConnection;
import com.ixsalia.opentable.R;
import com.ixsalia.opentable.common.ConnectionCheckTracker;
import com.ixsalia.ui.dialog.ConfirmDialog;
import com.ixsalia.ui.dialog.ListSelectDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class OrderResultActivity extends MobileActivityRoot {

    ArrayList<Object> productResultData;
    private String productResultDataId = null;
    /**
     * Stays 1 unless the intent carries "sProductResult"; broadcasts that call updateResult(1) do
     * not change it, so finishByResult still uses the intent's value.
     */
    private int resultType = 1; //结果类别：1成功，2失败，3连接失败，4已买单
    private View progressView;
    View submitLayout;
    private TextView orderText;
    private ImageView orderIcon;
    private TextView titleText, submitText;
    private ListSelectDialog loadingDialog;
    private ConfirmDialog reloginDialog;
    com.ixsalia.dcb.api.util.ServerAddressStore posClient;

    private PaymentResultReceiver resultReceiver;

    /**
     * Marked checked and notified on every 1005 broadcast, before the isSuccess value is examined.
     */
    ConnectionCheckTracker resultHelper = new ConnectionCheckTracker();
    boolean submitting = false;

    View.OnClickListener backClickListener = new BackClickListener(this);
    Handler connectHandler = new ConnectHandler(this);
    View.OnClickListener refreshClickListener = new RefreshClickListener(this);

    Handler uiHandler = new UiHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ordertool_result);
        initViews();
        initTitleBar();
    }

    @Override
    public void onResume() {
        // Runs before super.onResume on every resume, so the screen is redrawn from the intent
        // each time and replaces anything a broadcast drew.
        initData();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Releases the receiver registered and the store opened in initViews; onCreate always
        // calls initViews, so both are normally set by now.
        if (resultReceiver != null)
            unregisterReceiver(resultReceiver);
        if (posClient != null)
            posClient.close();
        super.onDestroy();
    }

    public void initViews() {
        posClient = new com.ixsalia.dcb.api.util.ServerAddressStore(this);
        // The null check keeps a repeated initViews call from registering a second receiver;
        // posClient, however, is replaced on every call.
        if (resultReceiver == null) {
            resultReceiver = new PaymentResultReceiver();
            // Must stay paired with the unregisterReceiver call in onDestroy.
            com.ixsalia.dcb.api.util.ReceiverRegistry.register(this, resultReceiver, 2004);
        }
        progressView = findViewById(R.id.ivProgress);
        submitLayout = findViewById(R.id.rl_order_submit);
        titleText = (TextView) findViewById(R.id.ui_titlebar_txt);
        submitText = (TextView) findViewById(R.id.order_submit);
        orderIcon = (ImageView) findViewById(R.id.btn_click_order_icon);
        orderText = (TextView) findViewById(R.id.btn_click_order_text);
    }

    /**
     * Example: type 3 sets the billing title, the click_refresh button text, the fail icon and the
     * refresh listener, and may open the IP dialog. A type outside 1–4 leaves all three strings
     * empty and the icon unchanged, and attaches the back listener.
     */
    private void updateResult(int type) {
        String text = "", btnText = "", titleStr = "";

        switch (type) {
            case 1: // 支付成功界面
                titleStr = getString(R.string.billing_success);
                text = getString(R.string.ui_titlebar_back);
                btnText = getString(R.string.billing_success);
                orderIcon.setImageDrawable(getResources().getDrawable(
                        R.drawable.order_submit_success));
                break;
            case 2: // 支付失败界面
                titleStr = getString(R.string.edit_menu_failure);
                text = getString(R.string.click_refresh);
                btnText = getString(R.string.connection_failure);
                orderIcon.setImageDrawable(getResources().getDrawable(
                        R.drawable.order_submit_fail));
                break;
            case 3:
                titleStr = getString(R.string.billing);
                text = getString(R.string.click_refresh);
                btnText = getString(R.string.connection_failure);
                orderIcon.setImageDrawable(getResources().getDrawable(
                        R.drawable.order_submit_fail));
                if (com.ixsalia.opentable.common.OpenTableSettings.shouldShowIpDialog()) showIpDialog();
                break;
            case 4: // 已买单界面
                // Title and button label share one string on the paid screen.
                titleStr = btnText = getString(R.string.paying_done_notice);
                text = getString(R.string.ui_titlebar_back);
                orderIcon.setImageDrawable(getResources().getDrawable(
                        R.drawable.order_submit_success));
                // A new thread starts every time this screen is drawn, including on each resume.
                new PaidNoticeThread(this).start();
                break;
        }

        titleText.setText(titleStr);

        // Only the failure screens (2 and 3) retry on tap; all other types go back.
        submitLayout
                .setOnClickListener((type == 3 || type == 2) ? refreshClickListener
                        : backClickListener);
        submitText.setText(text);
        orderText.setText(btnText);
    }

    public void initTitleBar() {
        findViewById(R.id.ui_titlebar_left).setOnClickListener(backClickListener);
    }

    /**
     * 初始化data里的数据
     */
    @SuppressWarnings("unchecked")
    public void initData() {
        // Any exception, such as a failed cast of the serialized extra, is only printed, and the
        // screen is then not drawn.
        try {
            Intent intent = this.getIntent();
            if (intent.hasExtra("sProductResultData"))
                productResultData = (ArrayList<Object>) intent.getSerializableExtra("sProductResultData");
            if (intent.hasExtra("sProductResult")) resultType = intent.getIntExtra("sProductResult", 1);
            if (intent.hasExtra("sProductResultDataID")) productResultDataId = intent.getStringExtra("sProductResultDataID");
            updateResult(resultType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens PhoneOpenTableActivity and closes this screen, so back from there does not return
     * here.
     */
    private void startMainActivity() {
        Intent intent = new Intent();
        intent.setClass(this, PhoneOpenTableActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Only type 4 sets RESULT_OK; every other type finishes without setting a result, so the
     * caller receives Android's default RESULT_CANCELED.
     */
    final void finishByResult() {
        if (resultType == 1) {
            finish();
        } else if (resultType == 4) {
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Checking for a repeat count of 0 means holding the back key fires only once; returning
        // true consumes the event.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            finishByResult();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Progress and submit text swap visibility, so only one of them is shown at a time.
     */
    final void showProgress() {
        submitText.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
    }

    final void hideProgress() {
        submitText.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
    }

    /**
     * Closes a freshly created store before the reconnect thread starts.
     */
    final void reconnect() {
        new com.ixsalia.dcb.api.util.ServerAddressStore(this).close();
        new ReconnectThread(this).start();
    }

    public void showSelectDialog(final String[] pcIp) {
        // Returns without showing anything while SelectDialogState reports it is blocked.
        if (SelectDialogState.isBlocked()) return;
        // The dialog is built on the first call. The listener is rebuilt on every call and bound
        // to that call's array.
        if (loadingDialog == null) {
            loadingDialog = new ListSelectDialog(this);
        }
        ServerSelectListener onLoadingDialogListener = new ServerSelectListener(this, pcIp);
        loadingDialog.setListener(onLoadingDialogListener);
        loadingDialog.setItems(pcIp);
        // The first address is preselected, and the dialog cannot be cancelled, so it is closed
        // only through the listener.
        loadingDialog.setSelection(0);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    public void showReloginDialog() {
        // 账号被其它手机登陆的事件
        if (null == reloginDialog) {
            ReloginDialogListener onDialogListener = new ReloginDialogListener(this);
            reloginDialog = new ConfirmDialog(this, onDialogListener);
        }
        reloginDialog.setMessage(getString(R.string.your_account_in_another_mobile_phone));
        reloginDialog.setConfirmText(getString(R.string.pos_re_login));
        reloginDialog.show();
    }

    final void updateConnectState() {
        String title = "";
        // Reads a shared static state. Example: state 1 shows the connected text and closes the
        // screen through finishByResult; a state outside 1, 0, 4 and -1 leaves the title empty and
        // the icon as it was.
        switch (PosConnection.connectState) {
            case 1: // 连接成功
                title = getString(R.string.pos_connected);
                orderIcon.setImageDrawable(getResources().getDrawable(R.drawable.click_order_able));
                finishByResult();
                break;
            case 0: // 无连接
                title = getString(R.string.pos_not_connected_t);
                orderIcon.setImageDrawable(getResources().getDrawable(R.drawable.click_order_enable));
                if (com.ixsalia.opentable.common.OpenTableSettings.shouldShowIpDialog()) showIpDialog();
                break;
            case 4:	//账号不匹配
                title = getString(R.string.pos_account_does_not_match_t);
                orderIcon.setImageDrawable(getResources().getDrawable(R.drawable.click_order_notmatch));
                break;
            case -1: // 连接中
                title = getString(R.string.pos_connectting);
                orderIcon.setImageDrawable(getResources().getDrawable(R.drawable.click_order_enable));
                break;
        }
        orderText.setText(title);
    }

    private void showIpDialog() {
        // Prints a timestamp each time the dialog path is reached.
        System.out.println("弹出IPDialog" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        com.ixsalia.dcb.api.util.ServerAddressStore connectClient = new com.ixsalia.dcb.api.util.ServerAddressStore(OrderResultActivity.this);
        if (connectClient.getServerAddress() == null) {
        }
        // Hides the progress indicator before the temporary store is closed.
        hideProgress();
        connectClient.close();
    }

    /**
     * 广播接收器，根据method和isSuccess处理结果
     */
    class PaymentResultReceiver extends BroadcastReceiver {
        @SuppressWarnings("unchecked")
        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras default to -1 and 0; method 0 matches no branch, so such a broadcast
            // is ignored.
            int what = intent.getIntExtra("isSuccess", -1);
            int method = intent.getIntExtra("method", 0);
            if (method == 1005) {
                hideProgress();
                resultHelper.setChecked(true);
                resultHelper.notifyChecked();
                if (what == 2) {
                    // 收到可选地址列表，弹出选择框
                    ArrayList<Object> data = (ArrayList<Object>) intent.getSerializableExtra("data");
                    // Every element of the list must be a String, or the array copy throws
                    // ArrayStoreException.
                    showSelectDialog(data.toArray(new String[data.size()]));
                } else if (what == 3) {
                    showReloginDialog();
                } else {
                    updateConnectState();
                }
            } else if (method == 2002) {
                if (what == -1) {
                    updateResult(1);
                } else if (what == -2) {
                } else if (what == -3) {
                    finish();
                }
            } else if (method == 2007) {
                if (what == -1) {
                    updateResult(1);
                    startMainActivity();
                } else if (what == -2) {
                } else if (what == -3) {
                    finish();
                }
            }
        }
    }

}
