/*
 * Settings screen for member gift options. It shows the gift usage mode and rules summary supplied
 * by GiftRulesPresenter, opens editors for recharge gifts, first-order gifts and usage rules, and
 * lets the user pick the usage mode. It also toggles whether recharge defaults to online payment.
 * Each of the four clickable rows is blocked with a toast while the edit lock state is 1. The
 * payment toggle is held as pending against the stored value and is written and broadcast only
 * when save or bindContainer finds a difference.
 */
package com.ixsalia.member.setting.vipdiscounts;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.AppConfiguration;
import com.ixsalia.member.setting.bonususagerules.GiftUsageRulesActivity;
import com.ixsalia.member.setting.discount.RechargePrivilegeActivity;
import com.ixsalia.pos.settings.SettingsSection;
import com.ixsalia.promotion.ui.PromotionCreateActivity;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.container.ActivityTitleBar;
import com.ixsalia.ui.container.ViewBinder;
import com.ixsalia.ui.dialog.SpinnerDialog2;
import com.ixsalia.ui.view.RowLayoutView;
import com.ixsalia.util.NetworkUtils;
import com.ixsalia.util.helpers.ToastUtils;
import com.ixsalia.vip.R;

import app.theme.ThemeHelper;

public class VipGiftSettingFragment extends Fragment implements SettingsSection, GiftSettingView {

    ActivityTitleBar container;
    SettingViews views;
    GiftRulesPresenter presenter;

    /**
     * Holds the payment toggle value last loaded from or written to the database helper;
     * hasChanges compares pendingEnabled against it.
     */
    private boolean originalEnabled;
    /**
     * Holds the current switch position, updated through RowChangeListener without touching
     * storage.
     */
    private boolean pendingEnabled;

    @Override
    public boolean isReady() {
        return false;
    }

    public boolean hasChanges() {
        return originalEnabled != pendingEnabled;
    }

    public void onRowSwitched(RowLayoutView row, boolean isChecked) {
        pendingEnabled = isChecked;
    }

    /**
     * Besides keeping the title bar for the progress methods, this runs the same persist-and-toast
     * steps as save, so binding a container while a toggle is pending writes it.
     */
    @Override
    public void bindContainer(ActivityTitleBar container) {
        this.container = container;
        // Keeps the title bar and saves pending changes.
        if (hasChanges()) {
            RootApplication.getDbHelper().setRechargeDefaultOnlinePayment(pendingEnabled);
            // The broadcast tells receivers that the default payment setting changed. Resetting
            // originalEnabled afterwards makes hasChanges false until the next toggle.
            getActivity().sendBroadcast(new Intent("change_member_recharge_default_online_payment"));
            originalEnabled = pendingEnabled;
        }
        // The success toast appears even when nothing was changed.
        ToastUtils.INSTANCE.showResource(R.string.pos_save_success);
    }

    /**
     * The progress bar and help button swap only after bindContainer has supplied a title bar;
     * before that, these calls do nothing.
     */
    @Override
    public void showProgress() {
        if (container != null) {
            container.helpButton2.setVisibility(View.GONE);
            container.progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void dismissProgress() {
        if (container != null) {
            container.helpButton2.setVisibility(View.VISIBLE);
            container.progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isNetworkAvailable() {
        return NetworkUtils.isNetworkConnected(getActivity());
    }

    @Override
    public void hideProgress() {
        dismissProgress();
    }

    @Override
    public void onRefresh() {
        presenter.refresh();
    }

    @Override
    public void showError(String message) {
        ToastUtils.INSTANCE.show(getActivity(), message);
    }

    @Override
    public void setUsageMode(int mode) {
        // Mode 0 maps to fixed amount and any other value maps to fixed ratio, matching the
        // template choice in the presenter's summary.
        views.usageModeRow.setCenterTextRes(mode == 0 ? R.string.by_fixed_amount : R.string.by_fixed_ratio);
    }

    @Override
    public void setRulesText(String text) {
        views.usageRulesRow.setCenterText(text);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views must exist before the presenter and bindListeners run, because bindListeners
        // reads and configures the rows.
        views = SettingViews.inflate(this);
        presenter = new GiftRulesPresenter(getActivity(), this);
        bindListeners();
        return views.getView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshing on every start re-reads the mode and rules after the user returns from the
        // rules editor or other screens opened here.
        presenter.refresh();
    }

    @Override
    public void save() {
        if (hasChanges()) {
            RootApplication.getDbHelper().setRechargeDefaultOnlinePayment(pendingEnabled);
            getActivity().sendBroadcast(new Intent("change_member_recharge_default_online_payment"));
            originalEnabled = pendingEnabled;
        }
        ToastUtils.INSTANCE.showResource(R.string.pos_save_success);
    }

    public void bindListeners() {
        // Both texts are cleared so that no layout text shows before the presenter's first refresh
        // in onStart.
        views.usageRulesRow.setCenterText("");
        views.usageModeRow.setCenterText("");
        views.rechargeGiftRow.setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            if (RootApplication.getDbHelper().getEditLockState() == 1) {
                ToastUtils.INSTANCE.showText(getString(R.string.vip_setting_can_not_edit));
                return;
            }
            startActivity(new Intent(getActivity(), RechargePrivilegeActivity.class));
        });
        views.firstOrderRow.setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            // A configured marketing activity is checked before the edit lock, so its toast is the
            // one shown when both apply.
            if (RootApplication.getDbHelper().hasMarketingActivity()) {
                ToastUtils.INSTANCE.showText(getString(R.string.enter_the_marketing_activity_settings));
                return;
            }
            if (RootApplication.getDbHelper().getEditLockState() == 1) {
                ToastUtils.INSTANCE.showText(getString(R.string.vip_setting_can_not_edit));
                return;
            }
            Intent intent = new Intent(getActivity(), PromotionCreateActivity.class);
            // PromotionCreateActivity receives type id 11 and the consumption-gifts name as
            // extras.
            intent.putExtra("typeId", 11);
            intent.putExtra("typeName", getString(R.string.pos_consumption_gifts));
            startActivity(intent);
        });
        views.usageRulesRow.setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            if (RootApplication.getDbHelper().getEditLockState() == 1) {
                ToastUtils.INSTANCE.showText(getString(R.string.vip_setting_can_not_edit));
                return;
            }
            Intent mGiftUsageRulesActivity = new Intent();
            mGiftUsageRulesActivity.setClass(getActivity(), GiftUsageRulesActivity.class);
            startActivity(mGiftUsageRulesActivity);
        });
        ThemeHelper.setThemedTextColor(getActivity(), views.usageModeRow.getCenterText(), R.color.edit_text_color);

        views.usageModeRow.setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            if (RootApplication.getDbHelper().getEditLockState() == 1) {
                ToastUtils.INSTANCE.showText(getString(R.string.vip_setting_can_not_edit));
                return;
            }
            showUsageModeDialog();
        });
        // The stored value becomes both the baseline and the pending state, so hasChanges starts
        // false and the switch is initialised to it.
        originalEnabled = RootApplication.getDbHelper().isRechargeOnlinePayment();
        pendingEnabled = originalEnabled;
        views.defaultPaymentRow.bindListener(pendingEnabled, new RowChangeListener(this));
    }

    private void showUsageModeDialog() {
        // The option order fixes the index reported to onUsageModeSelected: 0 is fixed amount and
        // 1 is fixed ratio.
        final SpinnerDialog2<String> modeDialog = new SpinnerDialog2<>(getActivity(),
                new String[]{getString(R.string.by_fixed_amount),
                        getString(R.string.by_fixed_ratio)},
                new VipGiftDialogListener(this), true);
        modeDialog.setTitleText(getString(R.string.printer_usage_width_dialog_title));
        modeDialog.show();
    }

    /**
     * Only indices 0 and 1 are stored as the new local mode and trigger a refresh; any other index
     * is ignored.
     */
    public void onUsageModeSelected(int which) {
        switch (which) {
            case 0:
                AppConfiguration.getInstance().setGiftUsageMode(0);
                presenter.refresh();
                break;
            case 1:
                AppConfiguration.getInstance().setGiftUsageMode(1);
                presenter.refresh();
                break;
            default:
                break;
        }
    }

    /**
     * Holds the five rows looked up by id in the inflated fragment layout.
     */
    public static class SettingViews extends ViewBinder<ViewGroup> {

        public final static int layoutId = R.layout.fragment_vip_bonus_setting;

        public RowLayoutView rechargeGiftRow;
        public RowLayoutView firstOrderRow;
        public RowLayoutView usageRulesRow;
        public RowLayoutView usageModeRow;
        public RowLayoutView defaultPaymentRow;

        public SettingViews(int layoutResId, View container) {
            super(layoutResId);
            this.rechargeGiftRow = (RowLayoutView) container.findViewById(R.id.ll_recharge_gift_activity);
            this.firstOrderRow = (RowLayoutView) container.findViewById(R.id.ll_first_order_purchase_bonus_activity);
            this.usageRulesRow = (RowLayoutView) container.findViewById(R.id.ll_bonus_usage_rules);
            this.usageModeRow = (RowLayoutView) container.findViewById(R.id.ll_bonus_usage_rules_mode);
            this.defaultPaymentRow = (RowLayoutView) container.findViewById(R.id.ll_member_recharge_default_payment);
        }

        public static SettingViews inflate(Fragment fragment) {

            // Inflating with a null parent returns the layout root unattached, and the fragment
            // hands that root back from onCreateView.
            View container = LayoutInflater.from(fragment.getActivity()).inflate(layoutId, null);
            SettingViews views = new SettingViews(android.R.id.content, container);
            views.bindViews(container);
            return views;
        }
    }

}
