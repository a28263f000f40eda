/*
 * Builds a settings screen of entry rows, each opening its own activity when tapped, and decides
 * which rows appear from resource booleans and AppConfig flags. onCreateView inflates the layout,
 * attaches the click listeners and caches the views that later steps change, then calls
 * applyFeatureVisibility, which reads those cached row fields. onStart runs on every start: it
 * rewrites the meal-ordering row from the shop settings and the local IP address, hides every hint
 * label, and starts ShopStatusTask when a network is available. That task reads shop info off the
 * main thread and hands a CLOSE, OPEN or FAILED code back to updateShopStatus, which sets the
 * shop-status label.
 */
package com.ixsalia.setting;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ixsalia.db.R;
import com.ixsalia.db.AppConfiguration;
import com.ixsalia.db.entity.ShopInfo2;
import com.ixsalia.eleme.ElemeActivity;
import com.ixsalia.meituan.MeituanActivity;
import com.ixsalia.meituan.TuanGouActivity;
import com.ixsalia.ordertool.mealorder.MealOrderActivity;
import com.ixsalia.pos.ProductPictureManagementActivity;
import com.ixsalia.pos.features.AliOrderActivity;
import com.ixsalia.pos.features.ScanCodeOrderDishesActivity;
import com.ixsalia.pos.industry.weiorder.TddSetting;
import com.ixsalia.pos.industry.weiorder.WeshopSettingsActivity;
import com.ixsalia.pos.industry.weiorder.PaySettingsStore;
import com.ixsalia.takeaway.phone.setting.PhoneOrderActivity;
import com.ixsalia.ui.FragmentRoot;
import com.ixsalia.util.NetworkUtils;

import app.pay.config.AppConfig;

/**
 * 基本设置-微信版。
 */
public class SettingWechatFragment extends FragmentRoot {
    /**
     * Hint labels looked up in onCreateView; onStart hides each of them again on every start.
     */
    private TextView orderManageHint;
    private TextView aliTakeawayHint;
    private TextView meituanHint;
    private TextView meituanTuangouHint;
    private TextView elemeHint;
    private TextView orderNameHint;
    private TextView orderDishesHint;
    private TextView priceOrderDishesHint;
    private TextView pictureManagementHint;
    /**
     * Optional rows. applyFeatureVisibility only ever sets these VISIBLE, never GONE, so when a
     * switch is off the row keeps whatever visibility the layout gives it.
     */
    private LinearLayout aliTakeawayLayout;
    private LinearLayout meituanLayout;
    private LinearLayout meituanTuangouLayout;
    private LinearLayout elemeLayout;
    private LinearLayout scanCodeOrderDishesLayout;
    private LinearLayout aliOrderDishesLayout;
    /**
     * Rewritten in onStart so the IP address and open/closed text stay current each time the
     * screen returns.
     */
    private TextView orderNameIp;
    private TextView orderNameState;
    /**
     * Shop open/closed label, written by updateShopStatus and hidden directly in onStart when
     * there is no network.
     */
    private TextView wechatOrderManageState;

    /**
     * 通过配置开关控制显示隐藏
     */
    private void applyFeatureVisibility() {
        //口碑外卖
        if (getResources().getBoolean(R.bool.is_lqk)) {
            // The aliTakeawayLayout row needs two switches: is_lqk and its own koubei switch must
            // both be true.
            if (getResources().getBoolean(com.ixsalia.diamond.R.bool.pos_switch_koubei)) {
                aliTakeawayLayout.setVisibility(View.VISIBLE);
            }
        }
        // All three takeaway rows go together: if either the disabled flag or the hidden flag is
        // true, none of them is made visible here.
        if (!AppConfig.getInstance().isThirdPartyTakeawayDisabled() && !AppConfig.getInstance().isThirdPartyTakeawayHidden()) {
            meituanLayout.setVisibility(View.VISIBLE);
            meituanTuangouLayout.setVisibility(View.VISIBLE);
            elemeLayout.setVisibility(View.VISIBLE);
        }
        // Needs both the build-time resource switch and the runtime config flag; either one false
        // leaves the row as the layout defines it.
        if (getResources().getBoolean(com.ixsalia.diamond.R.bool.pos_switch_order_in_here) &&
                AppConfig.getInstance().isScanCodeOrderEnabled()) {
            //扫码点单
            scanCodeOrderDishesLayout.setVisibility(View.VISIBLE);
        }
        // Uses the same is_lqk gate as the aliTakeawayLayout row, plus a separate resource switch.
        if (getResources().getBoolean(R.bool.is_lqk) &&
                getResources().getBoolean(com.ixsalia.diamond.R.bool.pos_switch_alipay_order_in_here)) {
            //支付宝扫码点单
            aliOrderDishesLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Maps a ShopStatusTask result code to the label. The guard matters because the task can
     * finish after the fragment has left its activity, and getString would then throw. Codes other
     * than the three constants are ignored.
     */
    private void updateShopStatus(int status) {
        if (!isDetached() && getActivity() != null) {
            switch (status) {
                // A failed lookup hides the label instead of leaving earlier text on screen.
                case FAILED:
                    if (wechatOrderManageState != null) {
                        wechatOrderManageState.setVisibility(View.GONE);
                    }
                    break;
                case CLOSE:
                    if (wechatOrderManageState != null) {
                        wechatOrderManageState.setVisibility(View.VISIBLE);
                        wechatOrderManageState.setText(getString(com.ixsalia.diamond.R.string.pos_shop_status_close));
                    }
                    break;
                case OPEN:
                    if (wechatOrderManageState != null) {
                        wechatOrderManageState.setVisibility(View.VISIBLE);
                        wechatOrderManageState.setText(getString(com.ixsalia.diamond.R.string.pos_shop_status_open));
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
        // Inflated with a null parent, so the root view's layout_* attributes are not resolved
        // against any container.
        View fragmentView = inflater.inflate(com.ixsalia.diamond.R.layout.pos_setting_wechat, null);
        // Each listener captures the activity returned by getActivity() when the view is created.
        // The third argument is passed as null for some rows and "" for others, exactly as
        // written.
        fragmentView.findViewById(com.ixsalia.diamond.R.id.wei_order_manage_l).setOnClickListener(new ActivityLaunchClickListener(getActivity(), WeshopSettingsActivity.class, null));
        aliTakeawayLayout = fragmentView.findViewById(com.ixsalia.diamond.R.id.pos_ali_takeaway_l);
        aliTakeawayLayout.setOnClickListener(new ActivityLaunchClickListener(getActivity(), TddSetting.class, ""));
        meituanLayout = fragmentView.findViewById(com.ixsalia.diamond.R.id.meituan_l);
        meituanLayout.setOnClickListener(new ActivityLaunchClickListener(getActivity(), MeituanActivity.class, ""));
        meituanTuangouLayout = fragmentView.findViewById(com.ixsalia.diamond.R.id.meituan_tuangou_l);
        meituanTuangouLayout.setOnClickListener(new ActivityLaunchClickListener(getActivity(), TuanGouActivity.class, ""));
        elemeLayout = fragmentView.findViewById(com.ixsalia.diamond.R.id.eleme_l);
        elemeLayout.setOnClickListener(new ActivityLaunchClickListener(getActivity(), ElemeActivity.class, ""));
        // When phone ordering is disabled, the row gets neither visibility nor a listener here, so
        // it keeps the layout's state and does nothing on tap.
        if (AppConfig.getInstance().isPhoneOrderEnabled()) {
            fragmentView.findViewById(com.ixsalia.diamond.R.id.pos_telephone_order_l).setVisibility(View.VISIBLE);
            fragmentView.findViewById(com.ixsalia.diamond.R.id.pos_telephone_order_l).setOnClickListener(new ActivityLaunchClickListener(getActivity(), PhoneOrderActivity.class, ""));
        }
        fragmentView.findViewById(com.ixsalia.diamond.R.id.order_name_l).setOnClickListener(new ActivityLaunchClickListener(getActivity(), MealOrderActivity.class, null));
        scanCodeOrderDishesLayout = fragmentView.findViewById(com.ixsalia.diamond.R.id.pos_scancode_orderdishes_l);
        scanCodeOrderDishesLayout.setOnClickListener(new ActivityLaunchClickListener(getActivity(), ScanCodeOrderDishesActivity.class, null));
        aliOrderDishesLayout = fragmentView.findViewById(com.ixsalia.diamond.R.id.pos_ali_orderdishes_l);
        aliOrderDishesLayout.setOnClickListener(new ActivityLaunchClickListener(getActivity(), AliOrderActivity.class, null));
        fragmentView.findViewById(com.ixsalia.diamond.R.id.pos_product_picture_management_l).setOnClickListener(new ActivityLaunchClickListener(getActivity(), ProductPictureManagementActivity.class, null));

        // Cached because onStart writes these two labels on every start.
        orderNameIp = fragmentView.findViewById(com.ixsalia.diamond.R.id.order_name_ip);
        orderNameState = fragmentView.findViewById(com.ixsalia.diamond.R.id.order_name_state);
        wechatOrderManageState = fragmentView.findViewById(com.ixsalia.diamond.R.id.wei_order_manage_state);

        // Must run after every row field it uses has been assigned above; moving it earlier would
        // dereference null fields.
        applyFeatureVisibility();

        //功能提示的TextView
        orderManageHint = fragmentView.findViewById(com.ixsalia.diamond.R.id.function_hint_order_manage);
        // Hint fields are only read in onStart, so looking them up after the visibility pass is
        // enough.
        aliTakeawayHint = fragmentView.findViewById(com.ixsalia.diamond.R.id.function_hint_ali_takeaway);
        meituanHint = fragmentView.findViewById(com.ixsalia.diamond.R.id.function_hint_meituan);
        meituanTuangouHint = fragmentView.findViewById(com.ixsalia.diamond.R.id.function_hint_meituan_tuangou);
        elemeHint = fragmentView.findViewById(com.ixsalia.diamond.R.id.function_hint_eleme);
        orderNameHint = fragmentView.findViewById(com.ixsalia.diamond.R.id.function_hint_order_name);
        orderDishesHint = fragmentView.findViewById(com.ixsalia.diamond.R.id.function_hint_orderdishes);
        priceOrderDishesHint = fragmentView.findViewById(com.ixsalia.diamond.R.id.function_hint_price_orderdishes);
        pictureManagementHint = fragmentView.findViewById(com.ixsalia.diamond.R.id.function_hint_picture_management);

        return fragmentView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // When the meal-order feature is open, the row text becomes the name string, then " (",
        // the IP label, the address from NetworkUtils, and ")"; the state shows the open string.
        if (AppConfiguration.ShopSettingsHolder().isMealOrderOpen()) {
            orderNameIp.setText(getString(com.ixsalia.diamond.R.string.meal_order_name) + " (" + getString(com.ixsalia.diamond.R.string.meal_order_IP) + NetworkUtils.getLocalIpAddress() + ")");
            //点餐宝已开通
            orderNameState.setText(getString(com.ixsalia.diamond.R.string.meal_order_open));
        } else {
            // When closed, the row shows the bare name, and the state is an empty string if the
            // settings ask to hide the closed text, otherwise the closed string.
            orderNameIp.setText(getString(com.ixsalia.diamond.R.string.meal_order_name));
            //点餐宝未开通
            orderNameState.setText(AppConfiguration.ShopSettingsHolder().isMealOrderClosedHidden() ? "" : getString(com.ixsalia.diamond.R.string.meal_order_closed));
        }

        // A new task is started on every onStart while online. When offline, no lookup happens and
        // the status label is hidden straight away.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            new ShopStatusTask().execute();
        } else {
            wechatOrderManageState.setVisibility(View.GONE);
        }

        //隐藏功能提示的TextView
        orderManageHint.setVisibility(View.GONE);
        // This runs on every start, so hints stay hidden even if other code showed them while the
        // screen was in the background.
        aliTakeawayHint.setVisibility(View.GONE);
        meituanHint.setVisibility(View.GONE);
        meituanTuangouHint.setVisibility(View.GONE);
        orderNameHint.setVisibility(View.GONE); //@点餐宝使用这个
        orderDishesHint.setVisibility(View.GONE);
        priceOrderDishesHint.setVisibility(View.GONE);
        pictureManagementHint.setVisibility(View.GONE); //@商品图片管理使用这个
        elemeHint.setVisibility(View.GONE);
    }

    /**
     * Non-static inner task, so it holds the fragment and can call updateShopStatus.
     * doInBackground runs on a worker thread and onPostExecute on the main thread.
     */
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
            // Runs on the main thread, so updateShopStatus can touch views; its attachment guard
            // covers the fragment having gone away meanwhile.
            updateShopStatus(status);
        }
    }

    /**
     * Result codes passed from ShopStatusTask to updateShopStatus; only their distinct values
     * matter, inside the switch.
     */
    private static final int CLOSE = 0;
    private static final int OPEN = 1;
    private static final int FAILED = 2;
}
