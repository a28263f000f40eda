/*
 * Saves a discount setting to the local settings store on a background AsyncTask and, when
 * allowed, syncs settings and reports the outcome through a SettingView. Each call to save starts
 * a new SaveTask. onPreExecute decides whether the result will be reported, doInBackground writes
 * and uploads, and onPostExecute hides the loading view and reports. Every task started from one
 * saver shares its context, data, callback and loadingDialog.
 */
package com.ixsalia.member.setting.discount;

import android.content.Context;
import android.os.AsyncTask;

import com.ixsalia.db.SettingsStore;
import com.ixsalia.member.setting.DiscountSetting;
import com.ixsalia.member.setting.SettingSyncManager;
import com.ixsalia.member.setting.SettingView;
import com.ixsalia.ui.dialog.NetworkTipDialog;
import com.ixsalia.util.NetworkUtil;
import com.ixsalia.vip.R;

public class DiscountSettingSaver {
    private Context context;
    private DiscountSetting data;
    /**
     * Created on the first failed network check and reused by later tasks from the same saver.
     */
    private NetworkTipDialog loadingDialog;
    private SettingView callback;

    public DiscountSettingSaver(Context context, SettingView callback, DiscountSetting data) {
        this.context = context;
        this.callback = callback;
        this.data = data;
    }

    public void save(boolean showDialog) {
        new SaveTask(showDialog).execute();
    }

    public class SaveTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * True when the outcome will be reported; it also decides whether doInBackground runs the
         * final settings sync.
         */
        boolean showResult = false;
        boolean showDialog = false;
        public SaveTask(boolean showDialog) {
            this.showDialog = showDialog;
        }

        private boolean checkNetwork() {
            if (!NetworkUtil.isNetworkAvailable(context)) {
                if (loadingDialog == null) {
                    loadingDialog = new NetworkTipDialog(context);
                    loadingDialog.setCancelable(false);
                }
                loadingDialog.show();
                return false;
            }
            return true;
        }

        @Override
        protected void onPreExecute() {
            callback.showLoading();
            // With no dialog requested the result is always reported. With one requested, an
            // offline device shows the network tip and leaves showResult false, yet doInBackground
            // still runs and writes locally.
            showResult = !showDialog || checkNetwork();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            if(data != null) {
                if (data.isDiscountEnabled()) {
                    SettingsStore.getInstance().saveDiscountValue(data.getDiscountValue());
                    // A failed upload returns false before the mode, enabled flag, scope and limit
                    // are stored, so only the discount value has been written locally.
                    if (!SettingSyncManager.getInstance().uploadDiscountValue(data.getDiscountValue(), 0)) {
                        return false;
                    }
                }
                SettingsStore.getInstance().setDiscountMode(data.getDiscountMode());
                SettingsStore.getInstance().setDiscountEnabled(data.isDiscountEnabled());
                SettingsStore.getInstance().setDiscountScope(data.getDiscountScope());
                SettingsStore.getInstance().setDiscountLimit(data.getDiscountLimit());

            }
            return showResult
                    ? SettingSyncManager.getInstance().syncSettings()
                    : false;
        }

        @Override
        protected void onPostExecute(Boolean succeeded) {
            // Exceptions from hiding the loading view are swallowed so the result can still be
            // reported.
            try {
                callback.hideLoading();
            } catch (Exception e) {}
            if (!showResult) return;
            // Success and failure messages both go through showError.
            callback.showError(
                    succeeded
                            ? context.getString(R.string.save_success)
                            : context.getString(R.string.sync_failed)
            );
        }
    }
}
