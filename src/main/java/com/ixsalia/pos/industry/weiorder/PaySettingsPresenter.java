/*
 * Drives the payment settings screen. It loads settings on a background thread through
 * PaySettingsStore, pushes them into a PaySettingsView, records edits in a working copy, and saves
 * that copy in a second background task. The tasks and setters share two PaySettings objects:
 * settings, which the setters edit, and savedSettings, the baseline from the last load or save;
 * hasChanges compares the two. loadSettings must finish before any setter is used, because the
 * setters dereference settings. The presenter also shows dialogs that lead to the Alipay or WeChat
 * binding screens.
 */
package com.ixsalia.pos.industry.weiorder;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.ixsalia.binding.BindingAlipayCodeHelp;
import com.ixsalia.binding.BindingWechatHelp;
import com.ixsalia.db.R;
import com.ixsalia.db.AppConfiguration;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.ui.dialog.ConfirmDialog;
import com.ixsalia.util.NetworkUtils;
import com.ixsalia.util.helpers.ToastUtils;

public class PaySettingsPresenter {
    PaySettingsView view;
    PaySettings settings;
    /**
     * Baseline from the last load or successful save. A failed save restores settings from it.
     */
    PaySettings savedSettings;
    Context context;

    public PaySettingsPresenter(Context context, PaySettingsView view) {
        this.context = context;
        this.view = view;
    }


    /**
     * Copies every field the view shows from the working copy. callbackUrl travels with printOrder
     * and appId with autoConfirm, because the view takes them in pairs.
     */
    private void pushSettingsToView() {
        view.setFeeRate(settings.getFeeRate());
        view.setWechatEnabled(settings.isWechatEnabled());
        view.setWechatPayOn(settings.isWechatPayOn());
        view.setShowArrival(settings.isShowArrival());
        view.setArrivalPayEnabled(settings.isArrivalPayEnabled());
        view.setAlipayPayOn(settings.isAlipayPayOn());
        view.setShowWechat(settings.isShowWechat());
        view.setCallbackUrl(settings.getCallbackUrl(), settings.isPrintOrder());
        view.setAppId(settings.getAppId(), settings.isAutoConfirm());
        view.setCashierEnabled(settings.isCashierEnabled());
    }


    public String getCallbackUrl() {
        return settings.getCallbackUrl();
    }

    private class LoadSettingsTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            PaySettingsStore store = PaySettingsStore.getInstance(context);
            savedSettings = store.loadPaySettings();
            if (savedSettings == null) {
                return false;
            }
            settings = savedSettings.clone();
            return true;
        }

        @Override
        protected void onPreExecute() {
            view.showProgress();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {

            // Any exception thrown while updating the view is caught and ignored, leaving whatever
            // was already applied.
            try {
                view.hideProgress();
                if (aBoolean) {
                    //加载成功将数据现实到UI上
                    pushSettingsToView();
                } else {
                    // On failure, defaults are built from the source kept in preferences. The
                    // preference handle is closed right after reading. Both copies start equal, so
                    // hasChanges stays false.
                    ToastUtils.instance.showText(context.getString(com.ixsalia.diamond.R.string.weshop_get_payment_settings_failed));
                    PreferenceManager2 savedSetting = new PreferenceManager2(context);//读取保存的设置
                    String savedSource = savedSetting.getSavedSource();
                    savedSetting.close();
                    savedSettings = new PaySettings(savedSource);
                    settings = savedSettings.clone();
                    pushSettingsToView();
                }
            } catch (Exception e) {
            }
        }
    }

    public void loadSettings() {
        new LoadSettingsTask().execute();
    }

    public void setArrivalPayEnabled(boolean arrivalPayEnabled) {
        settings.setArrivalPayEnabled(arrivalPayEnabled);
    }

    public void setCashierEnabled(boolean cashierEnabled) {
        settings.setCashierEnabled(cashierEnabled);
    }

    /**
     * Each dialog is built on first use and reused afterwards, so its listener and texts are set
     * only once.
     */
    ConfirmDialog alipayDialog, wechatDialog;

    public void showAlipayBindDialog() {
        if (alipayDialog == null) {
            alipayDialog = new ConfirmDialog(context, new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    // Only the view's WeChat switch is cleared here; settings is not touched.
                    view.setWechatEnabled(false);
                }

                @Override
                public void onCancel() {
                    //绑定支付宝
                    if (context.getResources().getBoolean(R.bool.pos_switch_letiancheng)) {
                        ToastUtils.instance.showResource(R.string.contact_sales_staff_to_activate);
                        return;
                    }
                    // the comparison result is not used
                    "5".equals(String.valueOf(AppConfiguration.ShopSettingsHolder().getType()));
                    context.startActivity(new Intent(context, BindingAlipayCodeHelp.class));
                }

                @Override
                public void onExtra() {

                }
            });
            alipayDialog.setRightButtonText(context.getString(com.ixsalia.diamond.R.string.bind_right_now));
            alipayDialog.setLinkedMessage(context.getString(com.ixsalia.diamond.R.string.you_are_not_bound_to_alipay));
            alipayDialog.setTitle(context.getString(com.ixsalia.eleme.R.string.account_bind));
        }
        alipayDialog.show();
    }

    public void showWechatBindDialog() {
        if (wechatDialog == null) {
            wechatDialog = new ConfirmDialog(context, new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    // Only the view's arrival pay switch is turned off; the working settings are
                    // not changed here.
                    view.setArrivalPayEnabled(false);
                }

                @Override
                public void onCancel() {
                    context.startActivity(new Intent(context, BindingWechatHelp.class));
                }

                @Override
                public void onExtra() {

                }
            });
            wechatDialog.setRightButtonText(context.getString(com.ixsalia.diamond.R.string.bind_right_now));
            wechatDialog.setLinkedMessage(context.getString(com.ixsalia.diamond.R.string.you_are_not_bound_to_wechatpay));
            wechatDialog.setTitle(context.getString(com.ixsalia.eleme.R.string.account_bind));
        }
        wechatDialog.show();
    }

    public String getAppId() {
        return settings.getAppId();
    }

    public void setWechatPayOn(boolean wechatPayOn) {
        settings.setWechatPayOn(wechatPayOn);
    }

    /**
     * Returns false until the first load has filled settings. After that the result follows
     * PaySettings.equals, so edits to fields it does not compare do not count.
     */
    public boolean hasChanges() {
        if (settings == null)
            return false;
        return !settings.equals(savedSettings);
    }

    public void saveSettings() {
        new SaveSettingsTask().execute();
    }

    /**
     * The network check runs on the main thread before the background step, and the background
     * step skips the store call when offline.
     */
    public class SaveSettingsTask extends AsyncTask<Void, Void, Boolean> {
        boolean networkOk = false;

        private boolean checkNetwork() {
            if (!NetworkUtils.isNetworkAvailable(context)) {
                ToastUtils.instance.showResource(R.string.please_check_network);
                return false;
            }
            return true;
        }

        @Override
        protected void onPreExecute() {
            view.showSaveProgress();
            // Kept in a field because doInBackground and onPostExecute both read it. checkNetwork
            // has already shown a toast when it is false.
            networkOk = checkNetwork();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean success = networkOk;
            if (success) {
                success = PaySettingsStore.getInstance(context).savePaySettings(settings);
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // If hiding the progress throws, the rest is skipped: no message is shown and the
            // baseline stays as it was.
            try {
                view.hideSaveProgress();
            } catch (Exception e) {
                return;
            }
            // Offline saves end here without a second message.
            if (!networkOk)
                return;
            if (aBoolean) {
                // The new baseline makes hasChanges return false until the next edit.
                savedSettings = settings.clone();
                if (context != null) {
                    view.showError(context.getString(com.ixsalia.diamond.R.string.weshop_save_payment_settings_success));
                }
            } else {
                if (context != null) {
                    view.showError(context.getString(com.ixsalia.diamond.R.string.weshop_save_payment_settings_failed));
                }
                // A failed save discards the edits: the working copy is reset to the baseline and
                // the view is redrawn from it.
                settings = savedSettings.clone();
                pushSettingsToView();
            }
        }
    }

    public void setFeeRate(double feeRate) {
        settings.setFeeRate(feeRate);
    }

    public void setWechatEnabled(boolean wechatEnabled) {
        settings.setWechatEnabled(wechatEnabled);
    }

    public void setAlipayPayOn(boolean alipayPayOn) {
        settings.setAlipayPayOn(alipayPayOn);
    }
}
