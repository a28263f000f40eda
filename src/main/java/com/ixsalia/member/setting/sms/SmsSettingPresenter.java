/*
 * Loads and saves SMS notification settings for an SmsSettingView, keeping an editable copy next
 * to the last loaded or saved one. LoadSettingsTask fills originalSettings and a clone of it in
 * settings off the main thread, then pushes the values to the view. The setters edit only
 * settings. saveSettings writes settings through MemberSettings, then adopts it as the new
 * original or, on failure, restores it from the original. Each setter does nothing until a load
 * has produced settings, while refreshView and getTemplateId assume settings is non-null.
 */
package com.ixsalia.member.setting.sms;

import android.content.Context;
import android.os.AsyncTask;

import com.ixsalia.member.setting.MemberSettings;
import com.ixsalia.util.NetworkUtils;
import com.ixsalia.util.helpers.ToastUtils;
import com.ixsalia.vip.R;

public class SmsSettingPresenter {

    private Context context;
    private SmsSettingView view;

    /**
     * Last state loaded or saved successfully; a failed save restores settings from a clone of it.
     */
    public SmsSetting originalSettings;
    /**
     * Working copy used by the setters and SaveSettingsTask; it stays null until LoadSettingsTask
     * finishes, so setters called before then are ignored.
     */
    public SmsSetting settings;

    public SmsSettingPresenter(Context context, SmsSettingView view) {
        this.context = context;
        this.view = view;
    }

    public void loadSettings() {
        new LoadSettingsTask().execute();
    }

    public void setSendToMember(boolean sendToMember) {
        if (settings != null) {
            settings.sendToMember = sendToMember;
        }
    }

    public void setSendToCustomer(boolean sendToCustomer) {
        if (settings != null) {
            settings.sendToCustomer = sendToCustomer;
        }
    }

    public boolean isSaveEnabled() {
        return false;
    }
    
    /**
     * Does nothing before a load has set settings. The network check runs in
     * SaveSettingsTask.onPreExecute on the calling thread.
     */
    public void saveSettings() {
        if (settings == null) {
            return;
        }
        new SaveSettingsTask().execute();
    }

    /**
     * Reads settings without a null check, so it throws NullPointerException if called before a
     * load has set it.
     */
    public void refreshView() {
        view.setSendToMemberChecked(settings.sendToMember);
        view.setSendToCustomerChecked(settings.sendToCustomer);
        view.setAutoSendChecked(settings.autoSend);
        view.setEnabledChecked(settings.enabled);
        view.setTemplateIdValue(settings.templateId);
        view.showTemplate(settings.templateType, settings.templateContent);
    }

    public void setTemplateId(int templateId) {
        if (settings != null) {
            settings.templateId = templateId;
        }
    }

    public int getTemplateId() {
        return settings.templateId;
    }

    private class LoadSettingsTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {
            MemberSettings memberSettings = MemberSettings.getInstance();
            originalSettings = memberSettings.loadSmsSetting();
            // A null load makes the task report failure, and onPostExecute then falls back to
            // defaults.
            if (originalSettings == null) {
                return false;
            }
            settings = originalSettings.clone();
            return true;
        }

        @Override
        protected void onPreExecute() {
            view.onRefresh();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // When the view reports no network, the task stops here: the progress stays, and
            // neither the success nor the fallback path runs, so after a failed load settings
            // stays null.
            if (!view.isNetworkAvailable()) {
                return;
            }
            
            // Exceptions from hideProgress are swallowed so that the result is still applied.
            try {
                view.hideProgress();
            } catch (Exception exc) {
                
            }

            if (aBoolean) {
                view.onLoadSuccess();
                refreshView();
            } else {
                // After the error is shown, a new SmsSetting supplies defaults, so the view and
                // the setters have values even after a failed load.
                view.showLoadError();
                // 加载失败时使用默认设置
                originalSettings = new SmsSetting();
                settings = originalSettings.clone();
                refreshView();
            }
        }
    }

    public class SaveSettingsTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Set on the calling thread in onPreExecute, where the toast can be shown, and read later
         * by doInBackground and onPostExecute.
         */
        boolean networkOk = false;

        @Override
        protected void onPreExecute() {
            view.showProgress();
            networkOk = checkNetwork();
        }

        private boolean checkNetwork() {
            if (!NetworkUtils.isNetworkConnected(context)) {
                ToastUtils.instance.showResource(R.string.please_check_network);
                return false;
            }
            return true;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Without network the save is never attempted and the task returns false.
            if (networkOk && MemberSettings.getInstance().saveSmsSetting(settings)) {
                return true;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (!view.isNetworkAvailable()) {
                return;
            }
            try {
                view.dismissProgress();
            } catch (Exception exc) {

            }

            // A network failure has already produced a toast, so no save message and no rollback
            // follow.
            if (!networkOk) return;
            if (aBoolean) {
                // The saved state becomes the new baseline for later rollbacks.
                originalSettings = settings.clone();
                view.showError(context.getString(R.string.save_success));
            } else {
                view.showError(context.getString(R.string.save_settings_failed));
                // 保存失败时恢复原设置
                settings = originalSettings.clone();
                refreshView();
            }
        }
    }

    public void setAutoSend(boolean autoSend) {
        if (settings != null) {
            settings.autoSend = autoSend;
        }
    }

    public void setEnabled(boolean enabled) {
        if (settings != null) {
            settings.enabled = enabled;
        }
    }
}
