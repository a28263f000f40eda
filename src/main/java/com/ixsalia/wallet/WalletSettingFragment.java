/*
 * A fragment that shows the shop's wallet balance and two related amounts, plus links to wallet
 * records, withdrawal, Alipay settings and help. Each time its view is created, it either starts a
 * background load of wallet info or, without a network, posts an error. The loading thread parses
 * the server response and passes results to the main-thread handler. The handler swaps the loading
 * view for either the figures (message 1) or a failure text (message -1). A volatile field holds
 * the name of the newest load thread, so older or detached loads discard their results.
 */
package com.ixsalia.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixsalia.alipay.setting.AlipaySettingActivity;
import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.pos.domain.config.DomainManager;
import com.ixsalia.ui.FragmentRoot;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.NetworkUtils;
import com.ixsalia.util.StartActivityClickListener;
import com.ixsalia.util.helpers.NumberFormatter;
import com.ixsalia.util.helpers.StringUtils;

import app.theme.ThemeHelper;

import org.json.JSONException;
import org.json.JSONObject;

import app.task.TaskExecutor;

public class WalletSettingFragment extends FragmentRoot {
    private View rootView;

    private TextView balanceText;
    private View interestRateLayout;
    private TextView interestRateText;
    private View interestAmountLayout;
    private TextView interestAmountText;
    private View loadingView;
    private TextView failText;

    private volatile String loadThreadName;
    private PreferenceManager2 alipayStore;
    /**
     * Every message hides the loading view first, so both success and failure end the loading
     * state.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            loadingView.setVisibility(View.GONE);
            switch (msg.what) {
                case 1:
                    failText.setVisibility(View.GONE);
                    // The array order is balance, withdraw amount, unbilled amount, as built in
                    // loadWalletInfo; the second value is what fills the interest-rate text.
                    String[] datas = (String[]) msg.obj;
                    balanceText.setText(datas[0]);
                    interestRateLayout.setVisibility(View.VISIBLE);
                    interestAmountLayout.setVisibility(View.VISIBLE);
                    interestRateText.setText(datas[1]);
                    interestAmountText.setText(datas[2]);
                    break;
                case -1:
                    failText.setVisibility(View.VISIBLE);
                    // A null object becomes an empty string rather than the text "null".
                    failText.setText(msg.obj == null ? "" : "" + msg.obj);
                    break;
            }
        }

    };

    /**
     * Runs the stored password through verifyPassword on the shared executor. The result is
     * discarded and only a failure is logged.
     */
    private void reportBindInfo() {
        TaskExecutor.getInstance().execute(() -> {
            try {
                PayTypeItemLayout.verifyPassword(false, getPreferenceManager().getPassword());
            } catch (final AlipayLayout e) {
                e.printStackTrace();
            }
        });
    }

    public void loadWalletInfo() {
        loadingView.setVisibility(View.VISIBLE);

        Thread loadThread = new Thread() {
            @Override
            public void run() {
                int msgNo = 0;
                String content = null;
                try {
                    // Each load's thread name is stored before it starts. isStaleThread drops
                    // results once a newer load has started or the fragment is detached.
                    final JSONObject response = PayTypeItemLayout.getWalletInfo();
                    if (isStaleThread(this)) return;

                    // The "message" field carries the wallet data as a JSON string nested inside
                    // the response. "msg_no" is a status code kept for the error path.
                    content = response.optString("message");
                    msgNo = response.optInt("msg_no");
                    // Blank content is reported as an unknown error.
                    if (StringUtils.isBlank(content)) {
                        content = null;
                        throw new JSONException("blank message");
                    }

                    // If the message text is not JSON, the parse throws. The catch-all branch then
                    // shows that raw text as the error, since content is already set.
                    JSONObject data = new JSONObject(content);
                    String interst = NumberFormatter.INSTANCE.formatValueDigits(data.getString("withdraw_amount"), true, true, 2);
                    String unBilled = NumberFormatter.INSTANCE.formatValueDigits(data.getString("unbilled_amount"), true, true, 2);
                    String balance = NumberFormatter.INSTANCE.formatValueDigits(data.getString("balance"), true, true, 2);
                    String[] datas = new String[]{balance, interst, unBilled};
                    // The details are saved before the UI message is posted. A missing key makes
                    // getString throw, so nothing is saved or shown except the error.
                    alipayStore.saveWalletInfo(data.getString("open_bank"), data.getString("user_name"), data.getString("bank_card"), interst);
                    messageHandler.obtainMessage(1, datas).sendToTarget();
                } catch (final AlipayLayout e) {
                    e.printStackTrace();
                    if (isStaleThread(this)) return;

                    messageHandler.obtainMessage(-1, e.getMessage()).sendToTarget();
                } catch (final Throwable e) {
                    e.printStackTrace();
                    if (isStaleThread(this)) return;

                    // A msg_no of -2 also starts a background password re-verification. For
                    // example, a response with msg_no -2 and a non-JSON message both calls
                    // reportBindInfo and shows that message.
                    if (msgNo == -2) {
                        reportBindInfo();
                    }
                    // Reached when the load itself failed or the message was blank, so a generic
                    // unknown-error string is shown.
                    if (content == null)
                        content = RootApplication.getInstance2().getString(R.string.pos_wallet_show_error_unknown);
                    messageHandler.obtainMessage(-1, content).sendToTarget();
                }
            }
        };
        // Recorded before start, so the thread's first staleness check already compares against
        // its own name. A later call overwrites the field and makes this thread stale.
        loadThreadName = loadThread.getName();
        loadThread.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CommonUtil.log((Object) ("这里是onCreateView：" + getActivity()));
        // The view hierarchy is built once and reused. Later calls only detach it from its
        // previous parent, because a view that already has a parent cannot be added to a new
        // container.
        if (rootView == null) {
            instance = this;

            rootView = inflater.inflate(R.layout.pos_wallet_main, null);

            interestRateLayout = rootView.findViewById(R.id.interest_rate_l);
            interestRateText = interestRateLayout.findViewById(R.id.interest_rate);
            balanceText = rootView.findViewById(R.id.balance);
            interestAmountLayout = rootView.findViewById(R.id.interest_amount_l);
            interestAmountText = interestAmountLayout.findViewById(R.id.interest_amount);
            TextView lastInterestText = rootView.findViewById(R.id.last_interest);

            loadingView = rootView.findViewById(R.id.loading);
            failText = rootView.findViewById(R.id.fail_text);

            // 收入明细笔数
            rootView.findViewById(R.id.income_l);

            // 消费明细
            rootView.findViewById(R.id.detailed_l).setOnClickListener(new StartActivityClickListener(getActivity(),
                    new Intent(getActivity(), WalletRecord.class).putExtra("isTransaction", true)));
            // 申请提现
            View reflectLayout = rootView.findViewById(R.id.reflect_l);
            reflectLayout.setOnClickListener(
                    new StartActivityClickListener(getActivity(), Withdrawals.class));

            TextView reflectHint = reflectLayout.findViewById(R.id.reflect_hint);
            // "1%" is both the format argument and the highlighted substring, so the two must stay
            // identical.
            String hintText = getString(R.string.pos_wallet_reflect_hint, "1%");
            reflectHint.setText(StringUtils.highlight(hintText, "1%", 18, ThemeHelper.getThemedColor(getContext(), R.color.edit_text_color)));
            // 绑定支付宝
            rootView.findViewById(R.id.alipay_l).setOnClickListener(
                    new StartActivityClickListener(getActivity(), AlipaySettingActivity.class));

            // 帮助中心
            rootView.findViewById(R.id.help_l).setOnClickListener(
                    new StartActivityClickListener(getActivity(), WalletHelp.class));

            alipayStore = new PreferenceManager2(getActivity()
                    .getApplicationContext());

            alipayStore.getShopId();

            CommonUtil.applyDomain(getActivity(), DomainManager.INSTANCE.getWalletDomain());
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        // A load runs on every onCreateView, including when the cached view is reused.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            loadWalletInfo();
        } else {
            messageHandler.obtainMessage(-1, getActivity().getString(R.string.pos_wallet_show_network_not_smooth)).sendToTarget();
        }

        return rootView;
    }

    private boolean isStaleThread(Thread thread) {
        return thread.getName() != loadThreadName || !isAdded();
    }

    public static WalletSettingFragment instance;
}
