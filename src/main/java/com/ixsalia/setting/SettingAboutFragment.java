/*
 * Builds the about-and-maintenance settings panel: rows that open about, upgrade, feedback,
 * self-repair, printer IP, halted-log, more-settings, DNS and network-diagnosis screens, plus
 * toggles for the payment order log and BlockCanary block monitoring, and a theme picker. Toggle
 * changes are written straight to the app preferences. A theme change goes through a confirmation
 * dialog that applies the theme and broadcasts a pos_shut_down intent. onStart opens the
 * preference database that onDestroy closes, keeps optional function 100016 in line with the
 * upgrade setting, and sets the upgrade hint from functions 100014 and 100016.
 */
package com.ixsalia.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.github.moduth.blockcanary.BlockCanary;
import com.github.moduth.blockcanary.BlockCanaryContext;
import com.github.moduth.blockcanary.internal.BlockInfo;
import com.ixsalia.backup.BackUpSystemHaltedActivity;
import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.AppConfiguration;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.diamond.R;
import com.ixsalia.milestone.about_ixsalia;
import com.ixsalia.milestone.inputFeedback;
import com.ixsalia.network.diagnose.NetworkDiagnoseActivity;
import com.ixsalia.print.type.net.ChangeNetPrinterIpActivity;
import com.ixsalia.repair.SelfRepairMain;
import com.ixsalia.report.onlinepay.PaymentOrderLogActivity;
import com.ixsalia.setting.dns.ChangeDnsActivity;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.FragmentRoot;
import com.ixsalia.ui.container.LeftToggleHolder;
import com.ixsalia.ui.dialog.ArraySelectDialog;
import com.ixsalia.ui.dialog.ConfirmDialog;
import com.ixsalia.ui.dialog.SelectDialog2;
import com.ixsalia.ui.togglebutton.IconFontToggleButton;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.logger.LogReporter;
import com.ixsalia.util.ToggleClickListener;
import com.ixsalia.util.helpers.ToastUtils;
import com.ixsalia.util.logger.AliLog;
import com.ixsalia.util.optional.OptionalFunctionCheckUtil;
import com.ixsalia.version.UpgradeActivity;

import app.pay.config.AppConfig;
import hugo.weaving.DebugLog;

public class SettingAboutFragment extends FragmentRoot {
    private TextView upgradeHintView;
    private String[] themeNames;
    /**
     * Theme setting values, matched to themeNames by index: index 0 is the white theme and index 1
     * the starry sky theme.
     */
    private final String[] themeValues = new String[]{"1000", "0"};
    /**
     * Index into themeValues and themeNames for the theme read in onCreateView; it stays 0 (white)
     * when the stored value matches neither entry.
     */
    private int selectedThemeIndex = 0;
    /**
     * Built on the first tap of the theme row and reused afterwards, so it keeps the text view it
     * was bound to.
     */
    private SelectDialog2 themeDialog;
    /**
     * Recreated by each showThemeChangeDialog call; its own listener dismisses it through this
     * field.
     */
    private ConfirmDialog confirmDialog;
    /**
     * Whether this process installed BlockCanary; BlockCanary.get() throws before an install.
     */
    private static boolean blockCanaryInstalled = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.pos_setting_about, null);

        // Names are loaded here rather than in a field initializer because the fragment needs a
        // context to read resources.
        themeNames = new String[2];
        themeNames[0] = getContext().getResources().getString(R.string.white_theme);
        themeNames[1] = getContext().getResources().getString(R.string.starry_sky_theme);

        View about_l = v.findViewById(R.id.about_l);
        about_l.findViewById(R.id.category_about).setOnClickListener(
                new ActivityLaunchClickListener(getActivity(), about_ixsalia.class, null));
        about_l.findViewById(R.id.upgrade_and_evaluate).setOnClickListener(
                new ActivityLaunchClickListener(
                        getActivity(), UpgradeActivity.class, "100016"));
        about_l.findViewById(R.id.feedback).setOnClickListener(
                new ActivityLaunchClickListener(getActivity(), inputFeedback.class, null));
        about_l.findViewById(R.id.repair_self).setOnClickListener(
                new ActivityLaunchClickListener(getActivity(), SelfRepairMain.class, null));
        about_l.findViewById(R.id.ip_title).setOnClickListener(
                new ActivityLaunchClickListener(getActivity(), ChangeNetPrinterIpActivity.class, null));
        about_l.findViewById(R.id.system_halted_log_sd_l).setOnClickListener(
                new ActivityLaunchClickListener(getActivity(), BackUpSystemHaltedActivity.class, ""));
        about_l.findViewById(R.id.layout_more_use_setting).setOnClickListener(
                new ActivityLaunchClickListener(getActivity(), MoreSettingActivity.class));
        about_l.findViewById(R.id.dns_setting).setOnClickListener(
                new ActivityLaunchClickListener(getActivity(), ChangeDnsActivity.class));
        about_l.findViewById(R.id.network_diagnose).setOnClickListener(
                new ActivityLaunchClickListener(getActivity(), NetworkDiagnoseActivity.class));
        // The holder is given a layout id, and bindViews then receives that layout, found inside
        // about_l, to reach its text and toggle children.
        final LeftToggleHolder orderLogLeftToggle = new LeftToggleHolder(R.id.payment_order_log_switch_l);
        orderLogLeftToggle.bindViews(about_l.findViewById(orderLogLeftToggle.getLayoutId()));
        View payment_order_log_l = about_l.findViewById(R.id.payment_order_log_l);
        View payment_order_log_divider = about_l.findViewById(R.id.payment_order_log_divider);

        final LeftToggleHolder blockCanaryLeftToggle = new LeftToggleHolder(R.id.layout_block_canary);
        blockCanaryLeftToggle.bindViews(about_l.findViewById(blockCanaryLeftToggle.getLayoutId()));


        TextView categoryAboutHintView =
                (TextView) v.findViewById(R.id.function_hint_category_about);
        upgradeHintView =
                (TextView) v.findViewById(R.id.function_hint_upgrade_and_evaluate);
        TextView feedbackHintView = (TextView) v.findViewById(R.id.function_hint_feedback);
        TextView repairSelfHintView = (TextView) v.findViewById(R.id.function_hint_repair_self);
        TextView ipTitleHint = (TextView) v.findViewById(R.id.function_hint_ip_title);
        orderLogLeftToggle.leftText.getView().setText(R.string.payment_order_log_switch_title);
        // When the config hides the payment order log, the toggle, its log-viewer row and its
        // divider are all hidden and no listeners are attached.
        if (!AppConfig.getInstance().isPaymentOrderLogHidden()) {
            orderLogLeftToggle.toggleButton.getView().setChecked(
                    RootApplication.getPreferences().isPaymentOrderLogEnabled());
            // Tapping the row flips the toggle through ToggleClickListener and then saves the
            // toggle's new checked state.
            orderLogLeftToggle.getView().setOnClickListener(new ToggleClickListener(getActivity(),
                    orderLogLeftToggle.toggleButton.getView()) {
                @Override
                protected void onAfterToggle(View v, View toggle) {
                    if (toggle instanceof IconFontToggleButton) {
                        RootApplication.getPreferences().setPaymentOrderLogEnabled(
                                ((IconFontToggleButton) toggle).isChecked());
                    }

                }
            });

            // Direct changes to the toggle button are also saved and tracked, so the preference
            // follows the button whichever way it is changed.
            orderLogLeftToggle.toggleButton.getView().setOnCheckedChangeListener(
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            TrackViewHelper.trackViewOnCheckedChanged(buttonView, isChecked);
                            RootApplication.getPreferences().setPaymentOrderLogEnabled(isChecked);
                        }
                    });

            payment_order_log_l.setOnClickListener(new ActivityLaunchClickListener(
                    getActivity(), PaymentOrderLogActivity.class, ""));
        } else {
            orderLogLeftToggle.getView().setVisibility(View.GONE);
            payment_order_log_l.setVisibility(View.GONE);
            payment_order_log_divider.setVisibility(View.GONE);
        }

        blockCanaryLeftToggle.leftText.getView().setText(R.string.settings_send_usage_data);
        // The toggle starts from the saved preference; nothing in this screen installs BlockCanary
        // until the toggle is switched on.
        blockCanaryLeftToggle.toggleButton.getView().setChecked(
                RootApplication.getPreferences().isBlockCanaryEnabled());
        blockCanaryLeftToggle.getView().setOnClickListener(new ToggleClickListener(getActivity(),
                blockCanaryLeftToggle.toggleButton.getView()) {
            @Override
            protected void onAfterToggle(View v, View toggle) {
                if (toggle instanceof IconFontToggleButton) {
                    boolean blockCanaryEnable =
                            ((IconFontToggleButton) toggle).isChecked();
                    RootApplication.getPreferences().setBlockCanaryEnabled(blockCanaryEnable);
                    // Switching on installs and starts BlockCanary. Switching off stops its
                    // monitoring.
                    if (blockCanaryEnable) {
                        // Each switch-on installs with a context that forwards every detected
                        // block to the log reporter under the BlockCanary tag and shows no
                        // notification, then starts monitoring.
                        BlockCanary.install(getActivity().getApplicationContext(), new BlockCanaryContext() {
                            @DebugLog
                            @Override
                            public void onBlock(Context context, BlockInfo blockInfo) {
                                super.onBlock(context, blockInfo);
                                LogReporter.log(AliLog.Source.ANDROID_CLIENT, LogReporter.Tag.BLOCK_CANARY, blockInfo.toString());
                            }

                            @Override
                            public boolean displayNotification() {
                                return false;
                            }
                        }).start();
                        blockCanaryInstalled = true;
                    } else if (blockCanaryInstalled) {
                        // Switching off before any install in this process saves the preference
                        // but stops nothing.
                        BlockCanary.get().stop();
                    }
                }

            }
        });

        final View theme_interface_l = v.findViewById(R.id.ll_theme_interface);
        final TextView theme_interface_tv = (TextView) theme_interface_l.findViewById(R.id.tv_theme_interface);
        // The stored theme value is turned into a string and matched against themeValues. Example:
        // a stored 0 gives "0", which matches index 1, so the starry sky name is shown; a value
        // such as 5 matches nothing and index 0 stays.
        String showThemeType = AppConfiguration.ShopSettingsHolder().getThemeValue() + "";
        for (int i = 0; i < themeValues.length; i++) {
            if (showThemeType.equals(themeValues[i])) {
                theme_interface_tv.setTag(i);
                selectedThemeIndex = i;
                break;
            }
        }
        theme_interface_tv.setText(themeNames[selectedThemeIndex]);
        // The row carries its text view as a tag so the click handler can bind the dialog to it
        // through v1.getTag().
        theme_interface_l.setTag(theme_interface_tv);
        theme_interface_l.setOnClickListener(v1 -> {
            TrackViewHelper.trackViewOnClick(v1);
            if (themeDialog == null) {
                themeDialog = new ArraySelectDialog(getActivity(), themeNames, (dialog, position, arrayValue) -> {
                    // Picking the current theme again does nothing; any other position opens the
                    // confirmation before anything is applied.
                    if (selectedThemeIndex != position)
                        showThemeChangeDialog(position, theme_interface_tv);
                });
                themeDialog.bindTo((TextView) v1.getTag(), -1);
                themeDialog.setTitle(R.string.pos_theme_interface);
            }
            themeDialog.show();
        });

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // database is created in onStart, and closing it here pairs with that.
        database.close();
    }

    /**
     * Preference store opened lazily in onStart and kept across restarts of the fragment until
     * onDestroy.
     */
    private PreferenceManager2 database;

    @Override
    public void onStart() {
        super.onStart();
        if (database == null)
            database = new PreferenceManager2(getActivity());
        // With upgrades enabled, function 100016 is added only if the check reports it missing;
        // with them disabled, it is removed whatever the check reports.
        if (database.isUpgradeEnabled()) {
            OptionalFunctionCheckUtil.checkFunction("100016", exist -> {
                if (!exist) {
                    OptionalFunctionCheckUtil.addFunction("100016");
                }
            });
        } else {
            OptionalFunctionCheckUtil.checkFunction("100016", exist -> OptionalFunctionCheckUtil.removeFunction("100016"));
        }
        // The upgrade hint shows only when both 100014 and 100016 exist; if 100014 is missing, the
        // hint is hidden without checking 100016.
        OptionalFunctionCheckUtil.checkFunction("100014", exist -> {
            if (exist) {
                OptionalFunctionCheckUtil.checkFunction("100016", exist1 -> upgradeHintView.setVisibility(exist1 ? View.VISIBLE : View.GONE));
            } else {
                upgradeHintView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Asks the user to confirm a switch to the theme at position pos. The cancel callback applies
     * the chosen theme (0 is white, anything else is starry sky), shows a save toast and
     * broadcasts the pos_shut_down action. The extra callback puts the text view and the list
     * selection back to the current theme, and confirm only dismisses.
     */
    public void showThemeChangeDialog(final int pos, final TextView textVisw) {

        confirmDialog = new ConfirmDialog(getActivity(), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                confirmDialog.dismiss();
            }

            @Override
            public void onExtra() {
                textVisw.setText(themeNames[selectedThemeIndex]);
                themeDialog.bindTo(textVisw, selectedThemeIndex);
            }

            @Override
            public void onCancel() {
                if (pos == 0){
                    CommonUtil.applyWhiteTheme();
                }else {
                    CommonUtil.applyStarrySkyTheme();
                }
                ToastUtils.INSTANCE.showText(getString(com.ixsalia.db.R.string.pos_save_success));
                // A failure to send the shutdown broadcast is printed and ignored; the theme has
                // already been applied by then.
                try {
                    Intent stopIntent = new Intent("pos_shut_down");
                    getActivity().sendBroadcast(stopIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        confirmDialog.setTitle(getString(com.ixsalia.db.R.string.pos_dialog_title_prompt));
        confirmDialog.setLinkedMessage(getString(R.string.re_login_is_required_to_switch_themes_msg));
        confirmDialog.setRightButtonText(getString(com.ixsalia.db.R.string.pos_dialog_confirm_yes));
        confirmDialog.setButtonLabel(getString(com.ixsalia.db.R.string.pos_dialog_confirm_no));
        confirmDialog.show();
    }

}
