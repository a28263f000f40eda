/*
 * Shows the phone-order setting as a switch row with a caller-list row below it, and keeps both in
 * step with the stored shop setting. onCreateView inflates the layout and finds the views. It then
 * calls refreshState, which reads the stored flag and the app-level support check to set the
 * switch, label, list visibility and background. Only after that does bindListeners attach
 * handlers. The switch handler writes the new value back to the shop settings and applies the same
 * visible changes, so the caller-list row is shown only while the feature is on.
 */
package com.ixsalia.takeaway.phone.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ixsalia.db.AppConfiguration;
import com.ixsalia.diamond.R;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.FragmentRoot;
import com.ixsalia.ui.dialog.MessageDialog;
import com.ixsalia.ui.ViewUtils;
import com.ixsalia.ui.togglebutton.IconFontToggleButton;
import com.ixsalia.util.StartActivityClickListener;
import com.ixsalia.util.NetworkUtils;

import app.pay.config.AppConfig;

public class PhoneOrderSettingFragment extends FragmentRoot {
    /**
     * 第一项
     * 电话来单
     */
    private ViewGroup settingLayout;
    private TextView statusText;
    private IconFontToggleButton toggleButton;

    /**
     * 第二项
     * 来电信息列表
     */
    private ViewGroup customerListLayout;
    private TextView customerListText;
    private View rootLayout;

    /**
     * Opens a message dialog when NetworkUtils reports no connection; it is reached only from the
     * switch being turned on.
     */
    private void showTipIfNeeded() {
        if (!NetworkUtils.isConnected(getActivity())) {
            new MessageDialog(getActivity()).show();
        }
    }

    private void bindListeners() {
        // Tapping the caller-list label opens PhoneListActivity.
        customerListText.setOnClickListener(new StartActivityClickListener(getActivity(),
                PhoneListActivity.class));

        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                TrackViewHelper.trackViewOnCheckedChanged(compoundButton, isChecked);
                // Turning on stores the flag, then reveals the caller-list row and swaps the outer
                // background to the shape used when a row sits below it.
                if (isChecked) {
                    showTipIfNeeded();
                    toggleButton.setEnabled(true);
                    AppConfiguration.ShopSettingsHolder().setPhoneOrderEnabled(true);
                    statusText.setText(getString(R.string.telephone_start));
                    customerListLayout.setVisibility(View.VISIBLE);
                    rootLayout.setBackgroundResource(com.ixsalia.db.R.drawable.shape_rounded_rectangle_up_click);
                } else {
                    AppConfiguration.ShopSettingsHolder().setPhoneOrderEnabled(false);
                    statusText.setText(getString(R.string.telephone_start));
                    customerListLayout.setVisibility(View.GONE);
                    rootLayout.setBackgroundResource(com.ixsalia.db.R.drawable.selector_rounded_rectangle);
                }
            }
        });
    }

    private void refreshState() {
        customerListText.setText(R.string.telephone_customer_list);

        // The switch shows as on only when both the stored shop flag and the app-level support
        // check are true, so a stored true still displays as off when phone orders are not
        // supported.
        if (AppConfiguration.ShopSettingsHolder().isPhoneOrderEnabled() && AppConfig.getInstance().isPhoneOrderSupported()) {
            statusText.setText(getString(R.string.telephone_start));
            toggleButton.setChecked(true);
            customerListLayout.setVisibility(View.VISIBLE);
            rootLayout.setBackgroundResource(com.ixsalia.db.R.drawable.shape_rounded_rectangle_up_click);
        } else {
            statusText.setText(R.string.telephone_start);
            toggleButton.setChecked(false);
            customerListLayout.setVisibility(View.GONE);
            rootLayout.setBackgroundResource(com.ixsalia.db.R.drawable.selector_rounded_rectangle);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout params from the container are not applied to the
        // root view.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_phone_order, null);
        rootLayout = ViewUtils.findView(view, R.id.ll_layout_telephon_order_setting);
        settingLayout = (ViewGroup) ViewUtils.findView(view, R.id.layout_telephon_order_setting);
        // The switch and its label are looked up inside settingLayout, and the list label inside
        // customerListLayout, because both rows reuse the same item ids.
        toggleButton = (IconFontToggleButton) ViewUtils.findView(settingLayout, com.ixsalia.takeaway.R.id.item_layout_cb_right);
        statusText = (TextView) ViewUtils.findView(settingLayout, com.ixsalia.db.R.id.item_layout_tv_left);

        customerListLayout = (ViewGroup) ViewUtils.findView(view, R.id.layout_telephone_customer_list);
        customerListText = (TextView) ViewUtils.findView(customerListLayout, com.ixsalia.db.R.id.item_layout_tv_left);

        // State is set before listeners are bound, so setChecked here does not fire the handler
        // and does not write the setting back.
        refreshState();
        bindListeners();
        return view;
    }

}
