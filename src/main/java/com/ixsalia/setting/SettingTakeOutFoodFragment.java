/*
 * Builds the takeout and online-ordering settings screen. onCreateView inflates the layout, binds
 * each platform row to the activity it opens, shows or hides rows according to AppConfig flags and
 * a boolean resource, and caches the text views in fields. onStart and onResume then read those
 * fields: onStart hides the hint views, queries a feature switch and, when the network is up, runs
 * LoadShopStatusTask, whose status code drives updateOrderManageState. onResume toggles the
 * Meituan error marker. Because the fields are set in onCreateView, the fragment lifecycle's order
 * (view creation before start and resume) is what keeps those later calls from reading null views.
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

import com.ixsalia.db.entity.ShopInfo2;
import com.ixsalia.diamond.R;
import com.ixsalia.douyin.DouYinShopBindActivity;
import com.ixsalia.eleme.ElemeActivity;
import com.ixsalia.jd.JDActivity;
import com.ixsalia.meituan.MeituanActivity;
import com.ixsalia.meituan.TuanGouActivity;
import com.ixsalia.opentable.common.TimeoutScheduler;
import com.ixsalia.pos.industry.weiorder.WeChatWeshopBindingActivity;
import com.ixsalia.pos.industry.weiorder.WeshopSettingsActivity;
import com.ixsalia.pos.industry.weiorder.advanced.WeshopSettingsAdvancedActivity;
import com.ixsalia.pos.industry.weiorder.PaySettingsStore;
import com.ixsalia.takeaway.miniprograms.WechatMiniProgramsActivity;
import com.ixsalia.takeaway.phone.setting.PhoneOrderActivity;
import com.ixsalia.ui.FragmentRoot;
import com.ixsalia.ui.dialog.LoadingDialog;
import com.ixsalia.ui.view.RowLayoutView;
import com.ixsalia.util.NetworkUtils;
import com.ixsalia.util.feature.FeatureSwitch;
import com.ixsalia.util.helpers.ToastUtils;

import app.theme.ThemeHelper;
import app.pay.config.AppConfig;

/**
 * 外卖设置
 *
 */
public class SettingTakeOutFoodFragment extends FragmentRoot {
    /**
     * Platform entry rows. showOnlineOrderLayouts makes them visible unless takeout platforms are
     * disabled or hidden.
     */
    private LinearLayout meituanLayout;
    private LinearLayout elemeLayout;
    private RowLayoutView jdLayout;
    private LinearLayout tuanGouLayout;

    /**
     * Hint views, hidden again on every onStart.
     */
    private TextView orderManageHint;
    private TextView elemeHint;
    private TextView meituanHint;
    private TextView tuanGouHint;
    /**
     * Shown or hidden on every resume from getSettings().hasMeituanError().
     */
    private TextView meituanError;

    /**
     * Shows the stored shop's open or closed text, and is hidden when the status is unknown or the
     * network is unavailable.
     */
    private TextView weiOrderManageState;
    private TextView printAdvertisementHint;
    /**
     * Set to true in onCreateView only when phone ordering is enabled, and read in onStart.
     */
    private boolean hasPhoneOrder;

    /**
     * dismissLoading checks this for null before dismissing it.
     */
    private LoadingDialog loadingDialog;
    /**
     * Cancelled by dismissLoading whether or not a dialog exists.
     */
    private TimeoutScheduler loadingHelper = new TimeoutScheduler();

    /**
     * 创建一个超时处理的Handler，用来解析超时时的操作
     */
    private void createTimeoutHandler() {
        // Bound to the activity's main looper, so handleMessage runs on the UI thread. A message
        // with what 0 is treated as a timeout: it closes the loading dialog, shows the
        // network-not-smooth toast, and cancels the status task.
        new Handler(getActivity().getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {//定时任务
                    dismissLoading();
                    ToastUtils.instance.showResource(R.string.pos_wallet_show_network_not_smooth);
                    cancelStatusTask();
                }
            }
        };
    }

    /**
     * Returns early while the activity is finishing, so neither the dialog nor the scheduler is
     * touched during teardown.
     */
    public void dismissLoading() {
        if (isActivityFinishing()) {
            return;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingHelper.cancel();
    }

    private void cancelStatusTask() {
        // Cancels only a task that exists and has not finished; passing true lets the background
        // thread be interrupted.
        if (statusTask != null && statusTask.getStatus() != AsyncTask.Status.FINISHED) {
            statusTask.cancel(true);
        }
    }

    private boolean isActivityFinishing() {
        return getActivity().isFinishing();
    }

    private void showOnlineOrderLayouts() {
        // If either flag is set, the rows keep whatever visibility the layout XML gives them.
        if (AppConfig.getInstance().isTakeoutPlatformsDisabled() || AppConfig.getInstance().isTakeoutPlatformsHidden()) {
            return;
        }

        meituanLayout.setVisibility(View.VISIBLE);
        elemeLayout.setVisibility(View.VISIBLE);
        jdLayout.setVisibility(View.VISIBLE);
        tuanGouLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Reports one of three status codes: 2 means no stored shop info, 1 means the shop is open,
     * and 0 means it is closed.
     */
    private class LoadShopStatusTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Reads the stored shop info off the main thread.
            ShopInfo2 shopInfo = PaySettingsStore.getInstance(getActivity()).getShopInfo();
            if (shopInfo == null) {
                return 2;
            } else if (shopInfo.getOpenShop()) {
                return 1;
            } else {
                return 0;
            }
        }

        /**
         * Runs on the main thread, so it is allowed to update views.
         */
        @Override
        protected void onPostExecute(Integer status) {
            // 加载结束后更新状态
            updateOrderManageState(status);
        }
    }

    /**
     * 根据门店状态,显示状态文字
     */
    private void updateOrderManageState(int status) {
        // The task can finish after the fragment has left its activity, and getString needs an
        // attached fragment, so this returns first.
        if (isDetached() || getActivity() == null) {
            return;
        }
        // For example, status 1 makes the view visible with the open text and status 2 hides it;
        // any other value leaves the view as it was.
        switch (status) {
            case 0:
                if (weiOrderManageState != null) {
                    weiOrderManageState.setVisibility(View.VISIBLE);
                    weiOrderManageState.setText(getString(R.string.pos_shop_status_close));
                }
                break;
            case 1:
                if (weiOrderManageState != null) {
                    weiOrderManageState.setVisibility(View.VISIBLE);
                    weiOrderManageState.setText(getString(R.string.pos_shop_status_open));
                }
                break;
            case 2:
                if (weiOrderManageState != null) {
                    weiOrderManageState.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * cancelStatusTask tolerates this being null.
     */
    ShopStatusTask statusTask;

    private class ShopStatusTask extends AsyncTask<Void, Void, Pair<Boolean, String>> {
        @Override
        protected Pair<Boolean, String> doInBackground(Void... params) {
            throw new AbstractMethodError();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on every resume, so coming back from a platform screen shows the current error
        // state.
        meituanError.setVisibility(getSettings().hasMeituanError() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The network check comes before the task starts; without a network the state text is
        // hidden instead of left stale.
        if (hasPhoneOrder) {
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                new LoadShopStatusTask().execute();
            } else {
                weiOrderManageState.setVisibility(View.GONE);
            }
        }

        //隐藏各功能提示
        meituanHint.setVisibility(View.GONE);
        elemeHint.setVisibility(View.GONE);
        orderManageHint.setVisibility(View.GONE);
        tuanGouHint.setVisibility(View.GONE);

        //初始化微店展示信息
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            // Runs on every start, whatever hasPhoneOrder is; each task writes to the same state
            // view when it completes.
            new LoadShopStatusTask().execute();
        } else {
            weiOrderManageState.setVisibility(View.GONE);
        }

        //网络平台打印广告
        FeatureSwitch.query("100015", exist -> printAdvertisementHint.setVisibility(exist ? View.VISIBLE : View.GONE));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View languageLayout = inflater.inflate(R.layout.pos_setting_take_out_food, null);

        meituanLayout = languageLayout.findViewById(R.id.meituan_l);
        meituanLayout.setOnClickListener(new ActivityLaunchClickListener(getActivity(), MeituanActivity.class, null));
        elemeLayout = languageLayout.findViewById(R.id.eleme_l);
        elemeLayout.setOnClickListener(new ActivityLaunchClickListener(getActivity(), ElemeActivity.class, null));
        jdLayout = languageLayout.findViewById(R.id.pos_takeout_jd_l);
        jdLayout.setOnClickListener(new ActivityLaunchClickListener(getActivity(), JDActivity.class, null));
        // Tints the JD row's arrow with the theme's arrow color.
        jdLayout.getArrowView().setTextColor(ThemeHelper.getThemedColor(getActivity(), com.ixsalia.db.R.color.iconfont_arrow_two_color));
        tuanGouLayout = languageLayout.findViewById(R.id.meituan_tuangou_l);
        tuanGouLayout.setOnClickListener(new ActivityLaunchClickListener(getActivity(), TuanGouActivity.class, null));

        // 是否显示电话和微网站设置
        if (AppConfig.getInstance().isPhoneOrderEnabled()) {
            languageLayout.findViewById(R.id.pos_telephone_order_l).setVisibility(View.VISIBLE);
            hasPhoneOrder = true;
            languageLayout.findViewById(R.id.pos_telephone_order_l).setOnClickListener(new ActivityLaunchClickListener(getActivity(), PhoneOrderActivity.class, ""));
        }
        if (AppConfig.getInstance().isWeiOrderEnabled()) {
            languageLayout.findViewById(R.id.wei_order_manage_l).setVisibility(View.VISIBLE);
        }
        weiOrderManageState = (TextView) languageLayout.findViewById(R.id.wei_order_manage_state);
        orderManageHint = (TextView) languageLayout.findViewById(R.id.function_hint_order_manage);
        meituanHint = (TextView) languageLayout.findViewById(R.id.function_hint_meituan);
        elemeHint = (TextView) languageLayout.findViewById(R.id.function_hint_eleme);
        tuanGouHint = (TextView) languageLayout.findViewById(R.id.function_hint_meituan_tuangou);
        meituanError = (TextView) languageLayout.findViewById(R.id.function_error_meituan);

        // Must follow the four row lookups above, because it sets the visibility of those fields.
        showOnlineOrderLayouts();

        languageLayout.findViewById(R.id.wei_order_manage_l).setOnClickListener(new ActivityLaunchClickListener(getActivity(), WeshopSettingsActivity.class, null));
        languageLayout.findViewById(R.id.douyin_l).setOnClickListener(new ActivityLaunchClickListener(getActivity(), DouYinShopBindActivity.class, null));
        languageLayout.findViewById(R.id.pos_layout_binding_l).setOnClickListener(new ActivityLaunchClickListener(getActivity(), WeChatWeshopBindingActivity.class, null));
        View advanced_manage_l = languageLayout.findViewById(R.id.wei_order_advanced_manage_l);

        // When this is disabled, the advanced row keeps its layout visibility and gets no click
        // listener.
        if (AppConfig.getInstance().isWeshopAdvancedEnabled()) {
            advanced_manage_l.setVisibility(View.VISIBLE);
            advanced_manage_l.setOnClickListener(new ActivityLaunchClickListener(getActivity(), WeshopSettingsAdvancedActivity.class, null));
        }

        createTimeoutHandler();

        // The boolean resource switch hides the combined hint-and-evaluate view.
        if (getResources().getBoolean(com.ixsalia.db.R.bool.pos_switch_letiancheng)) {
            languageLayout.findViewById(R.id.function_hint_and_evaluate).setVisibility(View.GONE);
        }
        languageLayout.findViewById(R.id.wechat_mini_programs_l).setOnClickListener(new ActivityLaunchClickListener(getActivity(), WechatMiniProgramsActivity.class, null));
        // The listener is attached but the row is hidden, so it cannot be tapped unless something
        // makes it visible again.
        languageLayout.findViewById(R.id.wechat_mini_programs_l).setVisibility(View.GONE);

        languageLayout.findViewById(R.id.wechat_print_advertisement).setVisibility(View.GONE);// 隐藏微信小票打印

        weiOrderManageState = (TextView) languageLayout.findViewById(R.id.wei_order_manage_state);
        printAdvertisementHint = (TextView) languageLayout.findViewById(R.id.function_hint_print_advertisement);
        TextView wechatMemberHint = (TextView) languageLayout.findViewById(R.id.function_hint_wechat_member);

        // Runs after the isWeiOrderEnabled check, so the hidden flag wins and wei_order_manage_l
        // ends up hidden even when Wei ordering is enabled.
        if (AppConfig.getInstance().isWeshopBindingHidden()) {
            languageLayout.findViewById(R.id.pos_layout_binding_l).setVisibility(View.GONE);
            languageLayout.findViewById(R.id.wei_order_manage_l).setVisibility(View.GONE);
        }

        return languageLayout;
    }
}
