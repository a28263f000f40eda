/*
 * Presenter for a payment settings screen. It loads a BillSettingsEntity on a background thread,
 * keeps a saved copy plus an editable clone, and pushes the values to a PaymentSettingsView. The
 * setters change only the clone, and hasChanges compares the clone with the saved copy.
 * saveSettings sends the clone to BillSettingsService. On success the saved copy is replaced; on
 * failure the clone is rolled back. The entity's fields carry payment meanings here: the Alipay
 * switch is the discount flag, the WeChat switch is the split flag, the account texts are the
 * footer and header texts, and online pay is the rounding flag. The getters and setters read
 * settings directly, so a load must finish before they are used.
 */
package com.ixsalia.scanorder.settings;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.binding.BindingAlipayCodeHelp;
import com.ixsalia.binding.BindingWechatHelp;
import com.ixsalia.db.AppConfiguration;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.entity.BillSettingsEntity;
import com.ixsalia.scan_order_module.R;
import com.ixsalia.ui.dialog.ConfirmDialog;
import com.ixsalia.util.BillSettingsService;
import com.ixsalia.util.NetworkUtils;
import com.ixsalia.util.helpers.ToastUtils;

public class PaymentSettingsPresenter {
    Context context;
    PaymentSettingsView view;
    /**
     * The last state known to be stored. It is the baseline for hasChanges and for rollback after
     * a failed save.
     */
    BillSettingsEntity savedSettings;
    BillSettingsEntity settings;
    ConfirmDialog alipayDialog, wechatDialog;

    public PaymentSettingsPresenter(Context context, PaymentSettingsView view) {
        this.context = context;
        this.view = view;
    }

    /**
     * The online-pay switch shows as enabled only when the rounding flag is set and the database
     * helper reports online pay support. For example, a true flag on a device without that support
     * gives false.
     */
    private void pushToView() {
        view.setRate(settings.getDiscountRate());

        view.setAlipayEnabled(settings.getDiscountEnabled());
        view.setWechatEnabled(settings.getSplitEnabled());

        view.setAlipayInfo(settings.getFooterText(), settings.getCardEnabled());
        view.setWechatInfo(settings.getHeaderText(), settings.getCashEnabled());

        view.setSwitchEnabled(settings.getRoundingEnabled() && RootApplication.getDbHelper().isOnlinePaySupported());
    }
    /**
     *  获取支付宝账号
     */
    public String getAlipayAccount() {
        return settings.getFooterText();
    }

    public void loadSettings() {
        new LoadSettingsTask().execute();
    }

    public boolean hasChanges() {
        // before settings loaded
        if (settings == null) return false;

        // Becomes true once any setter makes the clone differ from the saved copy, as judged by
        // BillSettingsEntity.equals.
        return !settings.equals(savedSettings);
    }

    public void saveSettings() {
        new SaveSettingsTask().execute();
    }

    /**
     *  显示支付宝绑定弹窗
     */
    public void showAlipayBind() {
        if (alipayDialog == null) {
            // The dialog and its listener are built once and then reused. onConfirm turns the
            // Alipay switch off in the view; onCancel leads to binding or shows a toast.
            alipayDialog = new ConfirmDialog(context, new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    view.setAlipayEnabled(false);
                }

                @Override
                public void onCancel() {
                    // A resource boolean makes this build show a toast instead of opening a
                    // binding screen.
                    if (context.getResources().getBoolean(R.bool.pos_switch_letiancheng)) {
                        ToastUtils.INSTANCE.showResource(R.string.contact_sales_staff_to_activate);
                    } else {
                        final String pay = String.valueOf(AppConfiguration.ShopSettingsHolder().getPaymentChannel());
                        if ("5".equals(pay)) {
                            context.startActivity(new Intent(context, BindingAlipayCodeHelp.class));
                        } else {
                            context.startActivity(new Intent(context, BindingAlipayCodeHelp.class));
                        }
                    }
                }

                @Override
                public void onExtra() {

                }
            });
            alipayDialog.setRightButtonText(context.getString(R.string.bind_right_now));
            alipayDialog.setLinkedMessage(context.getString(R.string.you_are_not_bound_to_alipay));
            alipayDialog.setTitle(context.getString(R.string.account_bind));
        }
        alipayDialog.show();
    }

    /**
     *  显示微信绑定弹窗
     */
    public void showWechatBind() {
        if (wechatDialog == null) {
            // Built once and reused, like the Alipay dialog. onConfirm turns the WeChat switch off
            // and onCancel opens the WeChat binding screen.
            wechatDialog = new ConfirmDialog(context, new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    view.setWechatEnabled(false);
                }

                @Override
                public void onCancel() {
                    context.startActivity(new Intent(context, BindingWechatHelp.class));

                }

                @Override
                public void onExtra() {

                }
            });
            wechatDialog.setRightButtonText(context.getString(R.string.bind_right_now));
            wechatDialog.setLinkedMessage(context.getString(R.string.you_are_not_bound_to_wechatpay));
            wechatDialog.setTitle(context.getString(R.string.account_bind));
        }
        wechatDialog.show();
    }

    /**
     *  获取微信账号
     */
    public String getWechatAccount() {
        return settings.getHeaderText();
    }

    public void setWechatEnabled(boolean checked) {
        settings.setSplitEnabled(checked);
    }

    public void setAlipayEnabled(boolean checked) {
        settings.setDiscountEnabled(checked);
    }

    public void setOnlinePayEnabled(boolean checked) {
        settings.setRoundingEnabled(checked);
    }

    /**
     * Reads the settings in the background. A null result from the service counts as failure.
     */
    private class LoadSettingsTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            BillSettingsService Service = new BillSettingsService();
            savedSettings = Service.getSettings();
            if (savedSettings == null) return false;
            // The clone keeps edits away from savedSettings, which stays the baseline.
            settings = savedSettings.clone();
            return true;
        }

        @Override
        protected void onPreExecute() {
            view.showLoading();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                view.hideProgress();
                if (result) {
                    pushToView();
                } else {
                    // On failure the locally stored bill settings string is parsed instead, so the
                    // screen still gets values after the toast.
                    ToastUtils.INSTANCE.showText(context.getString(R.string.weshop_get_payment_settings_failed));
                    PreferenceManager2 preferenceManager2 = new PreferenceManager2(context);
                    String billSettingString = preferenceManager2.getBillSettings();
                    preferenceManager2.close();
                    savedSettings = new BillSettingsEntity(billSettingString);
                    settings = savedSettings.clone();

                    pushToView();
                }
            } catch (Exception e) {
            }
        }
    }

    public class SaveSettingsTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Set on the main thread in onPreExecute, then read by doInBackground and onPostExecute.
         */
        boolean networkAvailable = false;

        private boolean checkNetwork() {
            if (!NetworkUtils.isNetworkAvailable(context)) {
                ToastUtils.INSTANCE.showResource(R.string.please_check_network);
                return false;
            } else {
                return true;
            }
        }

        @Override
        protected void onPreExecute() {
            view.showSaving();
            // Connectivity is checked before the background step. When offline, a toast is shown
            // and doInBackground skips the service call and returns false.
            networkAvailable = checkNetwork();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (networkAvailable && new BillSettingsService().saveSettings(settings)) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                // If refresh throws, the result is dropped and both copies stay as they were.
                view.refresh();
            } catch (Exception e) {
                return;
            }
            // An offline save changes neither copy, so hasChanges still reports the edits.
            if (!networkAvailable) return;

            if (result) {
                // A successful save makes the saved edits the new baseline, so hasChanges becomes
                // false.
                savedSettings = settings.clone();
                if (context != null)
                    view.showError(context.getString(R.string.weshop_save_payment_settings_success));
            } else {
                if (context != null)
                    view.showError(context.getString(R.string.weshop_save_payment_settings_failed));
                // A failed save discards the edits by cloning the saved copy again and redrawing
                // the view.
                settings = savedSettings.clone();
                pushToView();
            }
        }
    }
}
