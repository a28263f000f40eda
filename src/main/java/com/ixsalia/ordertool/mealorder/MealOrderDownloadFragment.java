/*
 * Drives the self-ordering screen: a switch turns meal ordering on or off, a row opens the iPhone
 * setup screen, and a QR code offers the mobile download. The switch reads and writes the shop
 * settings in AppConfiguration and starts or stops ServerService to match them. onCreateView binds
 * the views first. It then calls showPage, which syncs the switch and server with the stored
 * setting. It calls addListener last, so the setChecked in showPage runs before any listener is
 * attached and does not write settings back. In open-table mode the switch is held at the stored
 * value.
 */
package com.ixsalia.ordertool.mealorder;

import android.content.Context;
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

import app.theme.ThemeHelper;

/**
 * Holds the view references that onCreateView binds; showPage and the listeners read them
 * afterwards.
 */
public class MealOrderDownloadFragment extends FragmentRoot {
    private ViewGroup mealOrderLayout;//超值切换布局
    private ViewGroup iphoneSettingLayout;//iphone点餐设置布局
    private ImageView qrCodeImage;//二维码图片
    private IconFontToggleButton orderSwitch;//自助点餐开关
    private TextView statusText;//自助点餐文本
    private TextView introText;//iphone点餐设置文本
    /**
     * showPage overwrites the layout's text here with the WeChat scan tip.
     */
    private TextView downloadTipText;  //扫码下载提示 默认微信扫码


    //无网络弹框
    private void hasNetWork() {
        //网络连接需要加判断
        Context context = getActivity();
        // Shows a dialog only when no network is found; the caller still enables ordering and
        // starts the server either way.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            MessageDialog dialog = new MessageDialog(context);
            dialog.show();
        }
    }

    /**
     * 隐藏下载二维码
     */
    private void hideQrCode() {
        qrCodeImage.setVisibility(View.GONE);
        downloadTipText.setVisibility(View.GONE);
    }

    //绑定监听
    private void addListener() {
        //iphone点餐设置
        iphoneSettingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackViewHelper.trackViewOnClick(view);
                Intent intent = new Intent();
                intent.setClass(getActivity(), IPhoneIntro.class);
                startActivity(intent);
            }
        });
        //超值自助点餐
        orderSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                TrackViewHelper.trackViewOnCheckedChanged(buttonView, isChecked);
                // While open-table mode is active, a change is undone by flipping the switch back.
                // That flip calls this listener again with the stored value, so the inequality is
                // false and it returns without looping. Example: stored true, user turns it off
                // (false), the toast shows, setChecked(true) fires again, true equals true, and
                // nothing else happens.
                if (AppConfiguration.ShopSettingsHolder().isOpenTableEnabled() && TableUtils.isTableMode()) { //开台模式下不允许切换
                    if (AppConfiguration.ShopSettingsHolder().isMealOrderEnabled() != isChecked) {
                        ToastUtils.INSTANCE.showResource(R.string.open_table_change_tip);
                        orderSwitch.setChecked(!isChecked);
                    }
                    return;
                }
                // Turning on sets three flags: meal order, self order and order receive. Turning
                // off clears only the meal-order flag and leaves the other two as they were. Each
                // branch then starts or stops the server.
                if (isChecked) {
                    hasNetWork();
                    orderSwitch.setEnabled(true);
                    AppConfiguration.ShopSettingsHolder().setMealOrderEnabled(true);
                    AppConfiguration.ShopSettingsHolder().setSelfOrderEnabled(true);
                    AppConfiguration.ShopSettingsHolder().setOrderReceiveEnabled(true);
                    ServerService.startServer(getActivity());
                    statusText.setText(getString(R.string.meal_order_start));
                } else {
                    AppConfiguration.ShopSettingsHolder().setMealOrderEnabled(false);
                    ServerService.stopServer(getActivity());
                    statusText.setText(getString(R.string.meal_order_start));
                }
            }
        });
    }

    //展示页面
    private void showPage() {
        downloadTipText.setText(getString(R.string.meal_order_wechat_scan));
        introText.setText(R.string.meal_order_iphone_introduction);
        // Makes the switch and server match the saved flag each time the view is built. The
        // listener is not attached yet, so these calls write no settings.
        if (AppConfiguration.ShopSettingsHolder().isMealOrderEnabled()) {
            statusText.setText(getString(R.string.meal_order_start));
            orderSwitch.setChecked(true);
            ServerService.startServer(getActivity());
        } else {
            statusText.setText(R.string.meal_order_start);
            orderSwitch.setChecked(false);
            ServerService.stopServer(getActivity());
        }
        // The QR image is always loaded, then hidden below when the build's
        // show_all_mobile_version flag is false.
        qrCodeImage.setImageResource(R.drawable.qrcode_mobile_download);

        //不显示全部移动端版本时隐藏二维码
        if (!getResources().getBoolean(com.ixsalia.db.R.bool.show_all_mobile_version)) {
            hideQrCode();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //加载布局 绑定id
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_meal_order_download, null);
        // 超值自助点餐
        mealOrderLayout = (ViewGroup) ViewUtils.findView(rootView, R.id.layout_meal_order);
        // The switch and status text are looked up inside mealOrderLayout. introText uses the same
        // item_layout_tv_left id inside iphoneSettingLayout, so scoping each search to its
        // container is what keeps the two text views apart.
        orderSwitch = (IconFontToggleButton) ViewUtils.findView(mealOrderLayout, com.ixsalia.db.R.id.item_layout_cb_right);
        statusText = (TextView) ViewUtils.findView(mealOrderLayout, com.ixsalia.db.R.id.item_layout_tv_left);
        // iphone点餐设置
        iphoneSettingLayout = (ViewGroup) ViewUtils.findView(rootView, R.id.layout_iphone_setting);
        introText = (TextView) ViewUtils.findView(iphoneSettingLayout, com.ixsalia.db.R.id.item_layout_tv_left);
        // 二维码
        downloadTipText = (TextView) ViewUtils.findView(rootView, R.id.show_download_mdg);
        qrCodeImage = (ImageView) ViewUtils.findView(rootView, com.ixsalia.vip.R.id.iv_qrcode);
        //该版本只显示超值自助点餐
        if (getResources().getBoolean(com.ixsalia.db.R.bool.is_evako)) {
            iphoneSettingLayout.setVisibility(View.GONE);
        }
        ThemeHelper.setThemedBackground(getActivity().getApplicationContext(), iphoneSettingLayout, com.ixsalia.db.R.drawable.pos_round_main_state_item_background);
        //展示页面
        showPage();
        //增加监听事件
        addListener();
        return rootView;
    }

}
