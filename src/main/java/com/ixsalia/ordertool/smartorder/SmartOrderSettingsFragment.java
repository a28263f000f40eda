/*
 * Builds the smart-order settings screen and keeps its toggle and the background `ServerService`
 * in step with the meal-order flag stored in `AppConfiguration`'s shop settings. `onCreateView`
 * looks up every view, calls `refreshState` to read the flag, and then calls `bindListeners`. The
 * toggle listener writes user changes back to the shop settings and starts or stops the service.
 * The intro row opens `IPhoneIntro`. Every lookup must finish before `refreshState` and
 * `bindListeners` run, since both use these fields directly.
 */
package com.ixsalia.ordertool.smartorder;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsalia.db.AppConfiguration;
import com.ixsalia.dcb.api.server.ServerService;
import com.ixsalia.diamond.R;
import com.ixsalia.opentable.common.TableUtils;
import com.ixsalia.ordertool.IPhoneIntro;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.FragmentRoot;
import com.ixsalia.ui.ViewUtils;
import com.ixsalia.ui.dialog.MessageDialog;
import com.ixsalia.ui.togglebutton.IconFontToggleButton;
import com.ixsalia.util.NetworkUtils;
import com.ixsalia.util.helpers.ToastUtils;

/**
 * 智能点单设置页面
 */
public class SmartOrderSettingsFragment extends FragmentRoot {

    /**
     * Row that holds the toggle and the status text. Their ids are looked up inside this row
     * because the intro row reuses the same child ids.
     */
    private ViewGroup mealOrderLayout;
    private ViewGroup iPhoneSettingLayout;

    // 二维码
    private ImageView qrCodeImage;
    /**智能点单开关*/
    private IconFontToggleButton orderToggle;
    /**状态栏控件*/
    private TextView statusText;
    // 介绍文字
    private TextView introText;
    private TextView downloadText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The `container` argument is not used. With a null parent the inflated root is not
        // attached to anything, and the fragment framework attaches the returned view itself.
        View view = LayoutInflater.from(getActivity())
                .inflate(R.layout.fragment_smart_order_settings, null);

        mealOrderLayout = (ViewGroup) ViewUtils.findView(view, R.id.layout_meal_order);
        // Scoped to `mealOrderLayout` because `introText` below uses the same
        // `item_layout_tv_left` id inside a different row.
        orderToggle = (IconFontToggleButton) ViewUtils.findView(mealOrderLayout, com.ixsalia.db.R.id.item_layout_cb_right);
        statusText = (TextView) ViewUtils.findView(mealOrderLayout, com.ixsalia.db.R.id.item_layout_tv_left);

        iPhoneSettingLayout = (ViewGroup) ViewUtils.findView(view, R.id.layout_iphone_setting);
        introText = (TextView) ViewUtils.findView(iPhoneSettingLayout, com.ixsalia.db.R.id.item_layout_tv_left);

        downloadText = (TextView) ViewUtils.findView(view, R.id.show_download_mdg); // 下载APP提示信息

        qrCodeImage = (ImageView) ViewUtils.findView(view, com.ixsalia.vip.R.id.iv_qrcode);   // 二维码

        // Only the intro row is hidden here. It is still looked up above and gets its click
        // listener in `bindListeners`, so those lookups must stay.
        if (getResources().getBoolean(com.ixsalia.db.R.bool.is_evako)) {
            iPhoneSettingLayout.setVisibility(View.GONE);
        }
        // `refreshState` runs before `bindListeners`, so its `setChecked` calls reach no listener
        // and write nothing back to the shop settings.
        refreshState();

        bindListeners();
        return view;
    }

        /**
         * 刷新状态
         */
        private void refreshState() {
            downloadText.setText(getString(R.string.meal_order_wechat_scan));
            introText.setText(R.string.meal_order_iphone_introduction);
            // 根据预点单状态改变STATUS
            if (AppConfiguration.ShopSettingsHolder().isMealOrderEnabled()) {
                // Opening the screen reconciles the service with the stored flag: a stored `true`
                // checks the toggle and starts the server, and anything else unchecks it and stops
                // the server.
                statusText.setText(getString(R.string.meal_order_start));
                orderToggle.setChecked(true);
                ServerService.startServer(getActivity());
            } else {
                statusText.setText(R.string.meal_order_start);
                orderToggle.setChecked(false);
                ServerService.stopServer(getActivity());
            }

            qrCodeImage.setImageResource(R.drawable.qrcode_mobile_download);
            // The QR image resource is set before this check, so it is in place whenever the
            // download views stay visible.
            if (!getResources().getBoolean(com.ixsalia.db.R.bool.show_all_mobile_version)) { // 不展示扫码和提示下载信息
                hideDownloadViews();
            }
        }

        // 为开关添加监听事件
        private void bindListeners() {
            iPhoneSettingLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Tracking runs before the intro activity starts, so every tap is recorded.
                    TrackViewHelper.trackViewOnClick(v);
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), IPhoneIntro.class);
                    startActivity(intent);
                }
            });

            orderToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // Tracking runs before the table-mode guard, so changes that the guard reverts
                    // are still tracked.
                    TrackViewHelper.trackViewOnCheckedChanged(compoundButton, isChecked);
                    // While table mode is on, the listener returns before saving anything. If the
                    // new state differs from the stored one, a tip is shown and the toggle is set
                    // back to the stored state.
                    if (AppConfiguration.ShopSettingsHolder().isTableModeEnabled()&& TableUtils.isTableMode()) {
                        // Reverting with `setChecked` fires this listener again. For example, if
                        // the stored value is `true` and the user unchecks, `false != true` shows
                        // the tip and sets the toggle back to `true`. The second call sees `true
                        // == true` and returns silently, so the loop stops.
                        if (AppConfiguration.ShopSettingsHolder().isMealOrderEnabled() != isChecked) {
                            ToastUtils.INSTANCE.showResource(R.string.open_table_change_tip);
                            orderToggle.setChecked(AppConfiguration.ShopSettingsHolder().isMealOrderEnabled());
                        }
                        return;
                    }

                    // Turning on sets three flags: meal, wechat and iphone order. Turning off
                    // clears only the meal-order flag, and the other two keep their values.
                    if (isChecked) {
                        // The warning does not block: the flags below are saved and the server is
                        // started even when there is no network.
                        showNetworkWarning();
                        // 智能点单开启
                        orderToggle.setEnabled(true);
                        AppConfiguration.ShopSettingsHolder().setMealOrderEnabled(true);
                        AppConfiguration.ShopSettingsHolder().setWechatOrderEnabled(true);
                        AppConfiguration.ShopSettingsHolder().setIphoneOrderEnabled(true);
                        ServerService.startServer(getActivity());
                        statusText.setText(getString(R.string.meal_order_start));
                    } else {
                        // 智能点单关闭
                        AppConfiguration.ShopSettingsHolder().setMealOrderEnabled(false);
                        ServerService.stopServer(getActivity());
                        statusText.setText(getString(R.string.meal_order_start));
                    }
                }
            });
        }

    /**
     * Shows a `MessageDialog` only when `NetworkUtils` reports no network. It returns no result,
     * so the caller always continues.
     */
    private void showNetworkWarning() {
        if (!(NetworkUtils.isNetworkAvailable(getActivity()))) {
            // 没有网络时提示
            MessageDialog dialog = new MessageDialog(getActivity());
            dialog.show();
        }
    }

        /**
         * `GONE` rather than `INVISIBLE`, so the hidden QR code and hint take no space in the
         * layout.
         */
        private void hideDownloadViews() {
            qrCodeImage.setVisibility(View.GONE);
            downloadText.setVisibility(View.GONE);
        }
}
