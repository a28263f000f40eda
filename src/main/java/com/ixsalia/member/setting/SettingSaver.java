/*
 * Saves member settings on a background AsyncTask and reports the result through a SettingView.
 * onPreExecute shows progress and, if a dialog was requested, checks the network. doInBackground
 * copies any pending settings into the shop settings holder and then syncs. onPostExecute
 * dismisses progress and shows a success or failure message.
 */
package com.ixsalia.member.setting;

import android.content.Context;
import android.os.AsyncTask;

import com.ixsalia.db.AppConfiguration;
import com.ixsalia.ui.dialog.MessageDialog;
import com.ixsalia.util.NetworkUtils;
import com.ixsalia.vip.R;

public class SettingSaver {
    private Context context;
    private SettingView view;
    /**
     * When null, doInBackground skips the copy and goes straight to the sync step.
     */
    private VipBasicSettings pendingSettings;
    /**
     * Created on the first failed network check and reused by later tasks.
     */
    private MessageDialog progressDialog;

    public SettingSaver(Context context, final SettingView view) {
        this.context = context;
        this.view = view;
    }

    /**
     * Each call starts a new task; with showDialog false the network check is skipped and the sync
     * always runs.
     */
    public void save(boolean showDialog) {
        new SaveTask(showDialog).execute();
    }

    public class SaveTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Set in onPreExecute and read later on the background thread and in onPostExecute; false
         * means no sync and no result message.
         */
        boolean canSave = false;
        boolean showDialog = false;

        public SaveTask(boolean showDialog) {
            this.showDialog = showDialog;
        }

        private boolean checkNetwork() {
            if (!NetworkUtils.isNetworkConnected(context)) {
                if (progressDialog == null) {
                    progressDialog = new MessageDialog(context);
                    progressDialog.setCancelable(false);
                }
                progressDialog.show();
                return false;
            } else {
                return true;
            }
        }

        @Override
        protected void onPreExecute() {
            // 开始保存
            view.showProgress();
            if (showDialog) {
                canSave = checkNetwork();
            } else {
                canSave = true;
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // For enabled settings, a failed server save returns false before the name, flag,
            // level and rate are written locally.
            if (pendingSettings != null) {
                if (pendingSettings.isEnabled()) {
                    AppConfiguration.ShopSettingsHolder().setId(pendingSettings.getId());
                    if (!MemberSettings.getInstance().saveToServer(pendingSettings.getId(), 0)) {
                        return false;
                    }
                }
                AppConfiguration.ShopSettingsHolder().setName(pendingSettings.getName());
                AppConfiguration.ShopSettingsHolder().setEnabled(pendingSettings.isEnabled());
                AppConfiguration.ShopSettingsHolder().setLevel(pendingSettings.getLevel());
                AppConfiguration.ShopSettingsHolder().setRate(pendingSettings.getRate());
            }
            if (canSave) {
                return MemberSettings.getInstance().syncSettings();
            } else {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean saved) {
            // A failure while dismissing progress is ignored, so the result message still shows.
            try {
                view.dismissProgress();
            } catch (Exception e) {
            }

            // The offline check already showed its dialog, so no second message is shown.
            if (!canSave) {
                return;
            }

            view.showError(context.getString(saved ? R.string.save_success : R.string.sync_failed));
        }
    }
}
