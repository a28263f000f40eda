/*
 * Shows scan-order options as toggle rows: pay message printing, automatic order confirmation and
 * clearing the table after payment. Which rows are visible, and which stored flags the toggles
 * read and write, depend on extraSettingsEnabled. That flag is captured once in onCreateView.
 * Tapping a row clicks its toggle. The toggle's checked-change listener then writes the setting at
 * once, and save has an empty body. bindSettingState runs before bindClickListeners, so setting
 * the initial checked states does not fire the listeners and write the values back.
 */
package com.ixsalia.scanorder.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;

import com.ixsalia.db.AppConfiguration;
import com.ixsalia.pos.settings.SettingsSection;
import com.ixsalia.scan_order_module.R;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.FragmentRoot;
import com.ixsalia.ui.ProgressBarCircularIndeterminate;
import com.ixsalia.ui.ViewUtils;
import com.ixsalia.ui.container.ActivityTitleBar;
import com.ixsalia.ui.container.LeftCenterToggleHolder;
import com.ixsalia.ui.container.ViewBinder;

import app.theme.ThemeHelper;

/**
 * 扫码点餐更多设置页面：付款消息打印、自动确认订单、付款后自动清台
 *
 */
public class ScanOrderMoreSettingFragment extends FragmentRoot implements SettingsSection {
    /**
     * Assigned in onCreateView; null until then.
     */
    ScanOrderMoreSettingViews views;


    private void bindClickListeners() {
        // performClick flips the toggle, which fires its checked-change listener, so a row tap and
        // a direct toggle tap persist the same way.
        views.payMessagePrintRow.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackViewHelper.trackViewOnClick(view);
                views.payMessagePrintRow.toggleButton.getView().performClick();
            }
        });
        views.payMessagePrintRow.toggleButton.getView().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                TrackViewHelper.trackViewOnCheckedChanged(compoundButton, b);
                AppConfiguration.ShopSettingsHolder().setPayMessagePrint(b);
            }
        });
        views.autoConfirmRow.getView().setOnClickListener(view -> {
            TrackViewHelper.trackViewOnClick(view);
            views.autoConfirmRow.toggleButton.getView().performClick();
        });
        views.autoConfirmRow.toggleButton.getView().setOnCheckedChangeListener((compoundButton, b) -> {
            TrackViewHelper.trackViewOnClick(compoundButton);
            // In extra mode one toggle drives two stored flags, auto-confirm and auto-accept. Its
            // initial state is read from the auto-confirm flag alone. Outside extra mode it drives
            // the separate scan-order auto-confirm flag.
            if (extraSettingsEnabled) {
                AppConfiguration.ShopSettingsHolder().setAutoConfirmOrder(b);
                AppConfiguration.ShopSettingsHolder().setAutoAcceptOrder(b);
            } else {
                AppConfiguration.ShopSettingsHolder().setScanOrderAutoConfirm(b);
            }
        });
        views.cleanAfterPayRow.getView().setOnClickListener(view -> {
            TrackViewHelper.trackViewOnClick(view);
            views.cleanAfterPayRow.toggleButton.getView().performClick();
        });
        views.cleanAfterPayRow.toggleButton.getView().setOnCheckedChangeListener((compoundButton, b) -> {
            TrackViewHelper.trackViewOnClick(compoundButton);
            // Outside extra mode a change here stores nothing; the row is also hidden in that
            // mode.
            if (extraSettingsEnabled) {
                AppConfiguration.ShopSettingsHolder().setAutoClearAfterPay(b);
            }
        });
    }

    private void bindSettingState() {
        views.payMessagePrintRow.leftText.getView().setText(R.string.pos_pay_message_print);
        views.autoConfirmRow.leftText.getView().setText(R.string.scanorder_auto_confirm);
        views.cleanAfterPayRow.leftText.getView().setText(R.string.pos_automatic_settlement_clearing);
        // The pay-print row uses the standalone rounded background; it is hidden entirely in extra
        // mode.
        ThemeHelper.setThemedBackground(getActivity().getApplicationContext(),
                views.payMessagePrintRow.getView(),
                R.drawable.pos_round_main_state_item_background);
        views.payMessagePrintRow.toggleButton.getView().setChecked(AppConfiguration.ShopSettingsHolder().isPayMessagePrint());
        // In extra mode the hint and print row are hidden. Auto-confirm and clear-after-pay then
        // form a two-row group with top and bottom backgrounds. Otherwise auto-confirm stands
        // alone with a rounded background and clear-after-pay is hidden.
        if (extraSettingsEnabled) {
            ThemeHelper.setThemedBackground(getActivity().getApplicationContext(),
                    views.autoConfirmRow.getView(),
                    R.drawable.pos_up_main_state_item_background);
            ThemeHelper.setThemedBackground(getActivity().getApplicationContext(),
                    views.cleanAfterPayRow.getView(),
                    R.drawable.pos_down_main_state_item_background);
            views.payHintView.setVisibility(View.GONE);
            views.payMessagePrintRow.getView().setVisibility(View.GONE);
            views.autoConfirmRow.toggleButton.getView().setChecked(AppConfiguration.ShopSettingsHolder().isAutoConfirmOrder());
            views.cleanAfterPayRow.getView().setVisibility(View.VISIBLE);
            views.cleanAfterPayRow.toggleButton.getView().setChecked(AppConfiguration.ShopSettingsHolder().isAutoClearAfterPay());
        } else {
            ThemeHelper.setThemedBackground(getActivity().getApplicationContext(),
                    views.autoConfirmRow.getView(),
                    R.drawable.pos_round_main_state_item_background);
            views.autoConfirmRow.toggleButton.getView().setChecked(AppConfiguration.ShopSettingsHolder().isScanOrderAutoConfirm());
            views.cleanAfterPayRow.getView().setVisibility(View.GONE);
        }
    }

    /**
     * False until onCreateView reads the stored setting. A later change to that setting is not
     * seen until the view is created again.
     */
    boolean extraSettingsEnabled;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        views = ScanOrderMoreSettingViews.create(this);
        // Must be read before bindSettingState and before any toggle listener can run, since both
        // branch on it.
        extraSettingsEnabled = AppConfiguration.ShopSettingsHolder().isExtraSettingsEnabled();
        AppConfiguration.ShopSettingsHolder().isAutoClearAfterPay();
        bindSettingState();
        bindClickListeners();

        return views.getView();
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void bindContainer(ActivityTitleBar activityTitleBar) {

    }

    @Override
    public void save() {

    }


    public static class ScanOrderMoreSettingViews extends ViewBinder<ViewGroup> {
        public static final int LAYOUT = R.layout.fragment_more_setting;

        public LeftCenterToggleHolder payMessagePrintRow = new LeftCenterToggleHolder(R.id.layout_pay_message_print);
        public LeftCenterToggleHolder autoConfirmRow = new LeftCenterToggleHolder(R.id.layout_order_auto_confirm);
        public LeftCenterToggleHolder cleanAfterPayRow = new LeftCenterToggleHolder(R.id.layout_pay_clean_after_payed);
        public View payHintView;

        /**
         * Looks up the pay hint directly from the inflated view; the toggle row holders are
         * resolved afterwards by bindViews.
         */
        public ScanOrderMoreSettingViews(int containerId, View view) {
            super(containerId);
            ProgressBarCircularIndeterminate progressBar = ViewUtils.findView(view, R.id.ivProgress);
            ViewGroup layoutContent = ViewUtils.findView(view, R.id.ll_content);
            payHintView = ViewUtils.findView(view, R.id.tv_pay_hint);
        }

        /**
         * Inflates without a parent and fails fast if inflation yields null.
         */
        public static ScanOrderMoreSettingViews create(Fragment fragment) {
            View view = LayoutInflater.from(fragment.getActivity()).inflate(LAYOUT, null);

            if (view == null) {
                throw new IllegalStateException("view cannot be null, inflate error");
            }

            ScanOrderMoreSettingViews viewBinder = new ScanOrderMoreSettingViews(android.R.id.content, view);
            viewBinder.bindViews(view);
            return viewBinder;
        }
    }

}
