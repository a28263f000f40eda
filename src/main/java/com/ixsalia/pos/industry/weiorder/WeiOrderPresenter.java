/*
 * Presents the WeChat shop order settings, which are split across two stored objects:
 * PaymentSettings for the payment modes and PaySettings for the enabled switches, plus the binding
 * configuration. Each object has a working copy edited by the setters and a baseline from the last
 * load or save; hasChanges compares both pairs. Loading and saving run as AsyncTasks through
 * PaySettingsStore. Each public setter updates the model, mirrors the value to the view, then
 * checks for a warning. loadSettings must complete before the setters, refreshView or hasChanges
 * are called.
 */
package com.ixsalia.pos.industry.weiorder;

import android.content.Context;
import android.os.AsyncTask;

import com.ixsalia.db.R;
import com.ixsalia.db.entity.BindingConfig;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.util.NetworkUtils;

public class WeiOrderPresenter {

    Context context;
    WeiOrderView view;
    PaymentSettings settings;
    PaymentSettings savedSettings;
    PaySettings paySettings;
    PaySettings savedPaySettings;
    /**
     * May be null after loading. refreshView and checkBindingWarnings treat null as having no
     * binding type.
     */
    BindingConfig binding;

    public WeiOrderPresenter(Context context, WeiOrderView view) {
        this.context = context;
        this.view = view;
    }


    private class LoadSettingsTask extends AsyncTask<Void, Void, Boolean> {


        @Override
        protected Boolean doInBackground(Void... params) {
            PaySettingsStore store = PaySettingsStore.getInstance(context);
            savedSettings = store.loadPaymentSettings();
            savedPaySettings = store.loadPaySettings();
            binding = store.loadBindingConfig();
            // A missing binding does not fail the load; only a missing settings object does.
            if (savedSettings == null || savedPaySettings == null) {
                return false;
            }
            settings = savedSettings.clone();
            paySettings = savedPaySettings.clone();
            return true;
        }

        @Override
        protected void onPreExecute() {
            view.showProgress();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {

            try {
                view.hideProgress();
            } catch (Exception e) {
            }
            if (aBoolean) {
                refreshView();
            } else {
                // On failure, both objects are rebuilt as defaults from the saved source, so each
                // working copy starts equal to its baseline. binding keeps whatever the store
                // returned.
                view.showError(context.getString(com.ixsalia.diamond.R.string.weshop_get_payment_settings_failed));
                PreferenceManager2 savedSetting=new PreferenceManager2(context);//读取保存的设置
                String savedSource = savedSetting.getSavedSource();
                savedSetting.close();
                savedSettings = new PaymentSettings(savedSource);
                settings = savedSettings.clone();

                savedPaySettings = new PaySettings(savedSource);
                paySettings = savedPaySettings.clone();

                refreshView();
            }
        }
    }

    public void loadSettings() {
        new LoadSettingsTask().execute();
    }

    public void setWechatEnabled(boolean wechatEnabled) {
        paySettings.setWechatEnabled(wechatEnabled);
        view.setWechatEnabled(wechatEnabled);
        checkPaymentWarnings();
    }

    public void setArrivalPayEnabled(boolean arrivalPayEnabled) {
        paySettings.setArrivalPayEnabled(arrivalPayEnabled);
        view.setArrivalPayEnabled(arrivalPayEnabled);
        checkPaymentWarnings();

    }


    /**
     * Rebuilds the whole screen from the working copies. Binding type 2 hides the WeChat binding
     * row; any other type, or a null binding, shows it.
     */
    public void refreshView() {
        if (binding != null && binding.getBindingType() == 2) {
            this.view.setWechatBindingVisible(false);
        } else {
            this.view.setWechatBindingVisible(true);
        }

        if (!paySettings.isAlipayEnabled()) {
            this.view.setAlipayEnabled(false);
        } else {
            view.setAlipayEnabled(true);
        }

        view.setWechatPay(settings.getWechatPay());
        view.setArrivalPay(settings.getArrivalPay());

        view.setWechatEnabled(paySettings.isWechatEnabled());
        view.setArrivalPayEnabled(paySettings.isArrivalPayEnabled());
    }

    /**
     * Shows at most one warning, and arrival pay takes priority. With both switches off, only the
     * arrival warning appears. The WeChat warning appears only when arrival pay is on and WeChat
     * is off.
     */
    private void checkPaymentWarnings() {
        if (!paySettings.isArrivalPayEnabled()) {
            view.showArrivalDisabledWarning();
        } else if (!paySettings.isWechatEnabled()) {
            view.showWechatDisabledWarning();
        }

    }

    /**
     * A null binding gets no warning. Types 1 and 3 need WeChat pay or arrival pay turned on, and
     * type 2 needs arrival pay. Other types get no warning.
     */
    private void checkBindingWarnings() {
        if (binding == null) {
            return;
        }
        if (binding.getBindingType() == 1
                || binding.getBindingType() == 3) {
            if (!settings.getWechatPay() && !settings.getArrivalPay()) {
                view.showNoPaymentWarning();
            }
        } else if (binding.getBindingType() == 2) {
            if (!settings.getArrivalPay()) {
                view.showArrivalWarning();
            }
        }
    }

    private void applyWechatPay(boolean confirm) {
        view.setWechatPay(confirm);
    }

    private void applyArrivalPay(boolean confirm) {
        view.setArrivalPay(confirm);
    }

    /**
     * Example: with binding type 2, turning arrival pay off shows the arrival warning. With type
     * 1, a warning appears only if WeChat pay is also off.
     */
    public void setArrivalPay(boolean confirm) {
        settings.setArrivalPay(confirm);
        applyArrivalPay(confirm);
        checkBindingWarnings();
    }

    /**
     * Needs a finished load, since both working copies are dereferenced. Returns true if either
     * pair differs.
     */
    public boolean hasChanges() {
        return !settings.equals(savedSettings) || !paySettings.equals(savedPaySettings);
    }

    public void saveSettings() {
        new SaveSettingsTask().execute();
    }

    public class SaveSettingsTask extends AsyncTask<Void, Void, Boolean> {
        boolean networkOk = false;

        private boolean checkNetwork() {
            if (!NetworkUtils.isNetworkAvailable(context)) {
                view.showError(context.getString(R.string.please_check_network));
                return false;
            }
            return true;
        }

        @Override
        protected void onPreExecute() {
            view.showProgress();
            // Runs on the main thread before the background step, so an offline error reaches the
            // view at once and the store is never called.
            networkOk = checkNetwork();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean success = networkOk;
            if (success) {
                PaySettingsStore store = PaySettingsStore.getInstance(context);
                // both settings are saved even if the first save fails
                boolean settingsSaved = store.savePaymentSettings(settings);
                boolean paySettingsSaved = store.savePaySettings(paySettings);
                success = settingsSaved && paySettingsSaved;
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            try {
                view.hideProgress();
            } catch (Exception e) {
            }
            // Offline saves stop here, because checkNetwork already reported the error.
            if (!networkOk)
                return;
            // On success, both baselines move forward and hasChanges returns false. On failure,
            // both working copies revert, even if one of the two saves succeeded.
            if (aBoolean) {
                savedSettings = settings.clone();
                savedPaySettings = paySettings.clone();
                view.showError(context.getString(com.ixsalia.diamond.R.string.weshop_save_payment_settings_success));
            } else {
                view.showError(context.getString(com.ixsalia.diamond.R.string.weshop_save_payment_settings_failed));
                settings = savedSettings.clone();
                paySettings = savedPaySettings.clone();
                refreshView();
            }
        }
    }


    public void setWechatPay(boolean confirm) {
        settings.setWechatPay(confirm);
        applyWechatPay(confirm);
        checkBindingWarnings();
    }

}
