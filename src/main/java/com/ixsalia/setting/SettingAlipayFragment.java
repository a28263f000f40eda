/*
 * Builds the payment settings panel: rows open the merchant collection account and
 * all-payment-methods screens, an amount broadcast row appears only for one product version, a
 * zero-rating row opens an activity-apply web page built from the shop id, environment and
 * industry, and a quick payment toggle writes to the shop settings. A timeout path can dismiss the
 * loading dialog, show a network-not-smooth toast and cancel the background load task.
 */
package com.ixsalia.setting;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ixsalia.basic.LQKVersion;
import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.AppConfiguration;
import com.ixsalia.diamond.R;
import com.ixsalia.main.UrlBaseActivity;
import com.ixsalia.opentable.common.TimeoutScheduler;
import com.ixsalia.pos.core.ServerUrls;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.FragmentRoot;
import com.ixsalia.ui.dialog.LoadingDialog;
import com.ixsalia.ui.togglebutton.IconFontToggleButton;
import com.ixsalia.util.ToggleClickListener;
import com.ixsalia.util.helpers.ToastUtils;

import app.pay.config.AppConfig;

@SuppressWarnings("StringBufferReplaceableByString")
public class SettingAlipayFragment extends FragmentRoot {

    private LoadingDialog loadingDialog;
    private TimeoutScheduler progressHelper = new TimeoutScheduler();

    SettingAlipayFragment.LoadTask loadTask;

    private class LoadTask extends AsyncTask<Void, Void, Pair<Boolean, String>> {
        @Override
        protected Pair<Boolean, String> doInBackground(Void... params) {
            throw new AbstractMethodError();
        }
    }

    /**
     * True only when the stored product version is exactly 150001; it gates the amount broadcast
     * row.
     */
    private boolean isAlipayVersion;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.pos_setting_alipay, null);

        isAlipayVersion = "150001".equals(RootApplication.getPreferences().getProductVersion());
        v.findViewById(R.id.pos_merchant_collection_account_payment_l).setOnClickListener(
                new ActivityLaunchClickListener(
                        getActivity(), MerchantCollectionAccountPaymentActivity.class));

        v.findViewById(R.id.ll_all_payment_methods).setOnClickListener(
                new ActivityLaunchClickListener(
                        getActivity(), AllPaymentActivity.class));

        LinearLayout aliPreProduct = (LinearLayout) v.findViewById(R.id.pos_ali_to_pay_l);

        LinearLayout orderdished = (LinearLayout) v.findViewById(R.id.pos_ali_orderdishes_l);
        startTimeoutHandler();

        // The row is made visible and clickable only for that product version, and only when the
        // config does not hide amount broadcasting; otherwise it is left as the layout defines it.
        if (isAlipayVersion && !AppConfig.getInstance().isAmountBroadcastHidden()) {
            View amountBroadcastSettingView = v.findViewById(R.id.amount_broadcast_setting);
            amountBroadcastSettingView.setVisibility(View.VISIBLE);
            amountBroadcastSettingView.setOnClickListener(new ActivityLaunchClickListener(getActivity(), AmountBroadcastingSettingActivity.class));
        }

        TextView hinetOrderDish =
                (TextView) v.findViewById(R.id.function_hint_price_orderdishes);

        // With zero rating off, the row is hidden; with it on, a tap builds the page address.
        // Example: shop id 12 gives activityApplyPage followed by
        // ?shopId=12&env=<environment>&industry=<industry>.
        if(RootApplication.getPreferences().isZeroRatingEnabled()) {
            v.findViewById(R.id.ll_zero_rating).setOnClickListener( v1 -> {
                TrackViewHelper.trackViewOnClick(v1);
                StringBuilder frontEndUrl = new StringBuilder();
                frontEndUrl.append(ServerUrls.INSTANCE.activityApplyPage() + "?");
                frontEndUrl.append("shopId=");
                frontEndUrl.append(RootApplication.getPreferences().getShopId());
                frontEndUrl.append("&");
                frontEndUrl.append("env=");
                frontEndUrl.append(LQKVersion.getEnvironment());
                frontEndUrl.append("&");
                frontEndUrl.append("industry=");
                frontEndUrl.append(LQKVersion.getIndustry());
                UrlBaseActivity.start(getContext(), frontEndUrl.toString(), "", false, true);
            } );
        }else {
            v.findViewById(R.id.ll_zero_rating).setVisibility(View.GONE);
        }

        View quickPaymentL = v.findViewById(R.id.quick_payment_l);
        IconFontToggleButton quickPaymentCheck =
                (IconFontToggleButton) quickPaymentL.findViewById(R.id.quick_payment_check);
        // The toggle starts from the shop setting, and each row tap flips it and saves the new
        // state back.
        quickPaymentCheck.setChecked(AppConfiguration.ShopSettingsHolder().isQuickPaymentEnabled());
        quickPaymentL.setOnClickListener(new ToggleClickListener(getActivity(), quickPaymentCheck) {
            @Override
            protected void onAfterToggle(View v, View toggle) {
                if (toggle instanceof IconFontToggleButton) {
                    boolean newState = ((IconFontToggleButton) toggle).isChecked();

                    AppConfiguration.ShopSettingsHolder().setQuickPaymentEnabled(newState);
                }
            }
        });

        return v;
    }

    private void cancelLoadTask() {
        // Only a task that exists and has not finished is cancelled; cancel(true) also interrupts
        // a running background thread.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
        }
    }

    private void startTimeoutHandler() {
        // The handler runs on the activity's main looper; a message with what 0 is treated as the
        // timeout, and other messages only reach the base handler.
        new Handler(getActivity().getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    dismissLoadingDialog();
                    ToastUtils.INSTANCE.showResource(R.string.pos_wallet_show_network_not_smooth);
                    cancelLoadTask();
                }
            }
        };
    }


    /**
     * Uses getActivity(), so it needs the fragment to be attached.
     */
    private boolean isActivityFinishing() {
        return getActivity().isFinishing();
    }

    public void dismissLoadingDialog() {
        // When the activity is finishing, nothing is dismissed and the timeout scheduler is not
        // cancelled either.
        if (isActivityFinishing()) return;
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // Cancels the timeout scheduler even when no dialog was shown.
        progressHelper.cancel();
    }

    /**
     * Only delegates to the base class.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

}
