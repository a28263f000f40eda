/*
 * Builds a settings screen whose rows open shop settings, binding, and, when AppConfig enables it,
 * advanced shop settings, while the mini-program and print-advertisement rows are set GONE as the
 * view is built. onStart starts ShopStatusTask when a network is available; the task reads shop
 * info off the main thread and passes a CLOSE, OPEN or FAILED code to updateShopStatus, which sets
 * the status label. onStart also queries a feature switch whose callback sets whether the
 * print-advertisement hint shows. dismissLoading closes the loading dialog if one is present and
 * cancels progressHelper.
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
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ixsalia.db.entity.ShopInfo2;
import com.ixsalia.diamond.R;
import com.ixsalia.opentable.common.TimeoutScheduler;
import com.ixsalia.pos.industry.weiorder.WeChatWeshopBindingActivity;
import com.ixsalia.pos.industry.weiorder.WeshopSettingsActivity;
import com.ixsalia.pos.industry.weiorder.advanced.WeshopSettingsAdvancedActivity;
import com.ixsalia.pos.industry.weiorder.PaySettingsStore;
import com.ixsalia.takeaway.miniprograms.WechatMiniProgramsActivity;
import com.ixsalia.ui.FragmentRoot;
import com.ixsalia.ui.dialog.LoadingDialog;
import com.ixsalia.util.NetworkUtils;
import com.ixsalia.util.helpers.ToastUtils;

import app.pay.config.AppConfig;

/**
 * 基本设置-微信版。
 */
public class SettingWechatsFragment extends FragmentRoot {
    /**
     * Shop open/closed label; only updateShopStatus and the offline branch of onStart change it.
     */
    private TextView wechatOrderManageState;

    /**
     * Shown or hidden by the feature-switch callback in onStart.
     */
    private TextView printAdvertisementHint;

    /**
     * dismissLoading tolerates this being null and still cancels progressHelper.
     */
    private LoadingDialog loadingDialog;
    private TimeoutScheduler progressHelper = new TimeoutScheduler();

    PairStatusTask statusTask;


    private class PairStatusTask extends AsyncTask<Void, Void, Pair<Boolean, String>> {

        @Override
        protected Pair<Boolean, String> doInBackground(Void... params) {
            throw new AbstractMethodError();
        }
    }

    /**
     * Cancels only when a task exists and has not finished; cancel(true) lets a worker thread
     * already running be interrupted, while a finished task is left untouched.
     */
    private void cancelStatusTask() {
        if (statusTask != null
                && statusTask.getStatus() != AsyncTask.Status.FINISHED) {
            statusTask.cancel(true);
        }
    }

    private void setupNetworkTimeoutHandler() {
        Handler mHandler = new Handler(getActivity().getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == TIMEROUT) {
                    dismissLoading();
                    ToastUtils.instance.showResource(R.string.pos_wallet_show_network_not_smooth);
                    cancelStatusTask();
                }
            }
        };
    }

    /**
     * Precondition: the fragment must be attached, since getActivity() is dereferenced directly.
     */
    private boolean isActivityFinishing() {
        return getActivity().isFinishing();
    }

    /**
     * Same mapping as the status label elsewhere: FAILED hides the label, CLOSE and OPEN show it
     * with the matching text. The guard skips the update once the fragment is detached, because
     * getString would throw then.
     */
    private void updateShopStatus(int status) {
        if (!isDetached() && getActivity() != null) {
            switch (status) {
                case FAILED:
                    if (wechatOrderManageState != null) {
                        wechatOrderManageState.setVisibility(View.GONE);
                    }
                    break;
                case CLOSE:
                    if (wechatOrderManageState != null) {
                        wechatOrderManageState.setVisibility(View.VISIBLE);
                        wechatOrderManageState.setText(getString(R.string.pos_shop_status_close));
                    }
                    break;
                case OPEN:
                    if (wechatOrderManageState != null) {
                        wechatOrderManageState.setVisibility(View.VISIBLE);
                        wechatOrderManageState.setText(getString(R.string.pos_shop_status_open));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout_* attributes are not resolved against
        // any container.
        View fragmentView = inflater.inflate(R.layout.pos_setting_wechats, null);
        fragmentView.findViewById(R.id.wei_order_manage_l).setOnClickListener(new ActivityLaunchClickListener(getActivity(), WeshopSettingsActivity.class, null));

        fragmentView.findViewById(R.id.pos_layout_binding_l).setOnClickListener(new ActivityLaunchClickListener(getActivity(), WeChatWeshopBindingActivity.class, null));
        View wei_order_advanced_manage_l = fragmentView.findViewById(R.id.wei_order_advanced_manage_l);
        // When the advanced flag is off, the advanced row gets neither visibility nor a listener,
        // so it keeps its layout state.
        if (AppConfig.getInstance().isWeshopAdvancedEnabled()) {
            wei_order_advanced_manage_l.setVisibility(View.VISIBLE);
            wei_order_advanced_manage_l.setOnClickListener(new ActivityLaunchClickListener(getActivity(), WeshopSettingsAdvancedActivity.class, null));
        }
        setupNetworkTimeoutHandler();

        //开关开启时隐藏评价功能提示
        if (getResources().getBoolean(com.ixsalia.db.R.bool.pos_switch_letiancheng)) {
            fragmentView.findViewById(R.id.function_hint_and_evaluate).setVisibility(View.GONE);
        }

        // The listener is attached, but the next line hides the row unconditionally.
        fragmentView.findViewById(R.id.wechat_mini_programs_l).setOnClickListener(
                new ActivityLaunchClickListener(getActivity(), WechatMiniProgramsActivity.class, null));
        fragmentView.findViewById(R.id.wechat_mini_programs_l).setVisibility(View.GONE);

        // The row is hidden here, while its hint label's visibility is set separately by the
        // feature switch in onStart.
        fragmentView.findViewById(R.id.wechat_print_advertisement).setVisibility(View.GONE);

        wechatOrderManageState = fragmentView.findViewById(R.id.wei_order_manage_state);
        printAdvertisementHint = fragmentView.findViewById(R.id.function_hint_print_advertisement);
        TextView wechatMemberHint = fragmentView.findViewById(R.id.function_hint_wechat_member); //会员卡

        return fragmentView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // A new status task starts on every start while online; when offline, the label is hidden
        // without a lookup.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            new ShopStatusTask().execute();
        } else {
            wechatOrderManageState.setVisibility(View.GONE);
        }
        // The callback shows the hint only when the switch reports true and hides it otherwise, so
        // every query leaves the hint in a definite state.
        com.ixsalia.util.feature.FeatureSwitch.query("100015", it -> {
            printAdvertisementHint.setVisibility(it ? View.VISIBLE : View.GONE);
        });

    }

    /**
     * Returns without doing anything while the activity is finishing. Otherwise it dismisses the
     * dialog when one exists and always cancels progressHelper. The fragment must be attached,
     * because isActivityFinishing dereferences getActivity().
     */
    public void dismissLoading() {
        if (isActivityFinishing()) {
            return;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        progressHelper.cancel();
    }

    private class ShopStatusTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Null shop info gives FAILED. Otherwise getOpenShop true gives OPEN, and false falls
            // through to CLOSE.
            ShopInfo2 shopInfo = PaySettingsStore.getInstance(getActivity()).getShopInfo();
            if (shopInfo == null) {
                return FAILED;
            } else {
                if (shopInfo.getOpenShop()) {
                    return OPEN;
                }
            }

            return CLOSE;
        }

        @Override
        protected void onPostExecute(Integer status) {
            // Runs on the main thread, so the label can be changed safely from here.
            updateShopStatus(status);
        }
    }

    /**
     * TIMEROUT is the message code that handleMessage checks; CLOSE, OPEN and FAILED are the task
     * result codes compared only in updateShopStatus.
     */
    private static final int TIMEROUT = 0;
    private static final int CLOSE = 0;
    private static final int OPEN = 1;
    private static final int FAILED = 2;
}
