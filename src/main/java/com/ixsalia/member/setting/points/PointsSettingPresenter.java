/*
 * Mediates between the points settings screen and MemberSettings, keeping two copies of
 * PointsSettings. savedSettings mirrors what was last loaded or saved, and currentSettings
 * collects edits through the setter methods. Loading must finish before any setter runs, since the
 * setters write into currentSettings, which stays null until LoadTask completes. SaveTask checks
 * the network on the UI thread and writes currentSettings in the background; it then either adopts
 * that copy as the saved baseline or rolls the edits back and repushes the saved values to the
 * view. hasChanges compares the two copies with PointsSettings.equals.
 */
package com.ixsalia.member.setting.points;

import android.content.Context;
import android.os.AsyncTask;

import com.ixsalia.member.setting.MemberSettings;
import com.ixsalia.ui.dialog.ConfirmDialog;
import com.ixsalia.ui.dialog.MessageDialog;
import com.ixsalia.util.NetworkUtils;
import com.ixsalia.util.helpers.ToastUtils;
import com.ixsalia.vip.R;

public class PointsSettingPresenter {
    private PointsSettingView view;
    private Context context;
    /**
     * Created on the first offline save and reused afterwards.
     */
    MessageDialog dialog;
    PointsSettings savedSettings;
    PointsSettings currentSettings;

    public PointsSettingPresenter(final Context context, final PointsSettingView view) {
        this.context = context;
        this.view = view;
    }

    private void pushSettingsToView() {
        view.onSettingsLoaded(currentSettings);
    }

    public void showNetworkDialog() {
        if (dialog == null) {
            dialog = new MessageDialog(context);
        }
        dialog.show();
    }

    public void loadSettings() {
        new LoadTask().execute();
    }

    public void setIntegrationEnabled(final boolean isChecked) {
        currentSettings.setIntegrationEnabled(isChecked);
    }

    public void saveSettings() {
        new SaveTask().execute();
    }

    public void setPointsNumerator(double numerator) {
        currentSettings.setPointsNumerator(numerator);
    }

    /**
     * False before loading completes, while either copy is still null.
     */
    public boolean hasChanges() {
        if (currentSettings != null && savedSettings != null) {
            return !currentSettings.equals(savedSettings);
        }
        return false;
    }

    public void setCreditPointsEnabled(boolean isChecked) {
        currentSettings.setCreditPointsEnabled(isChecked);
    }

    public void setRatioPoints(int ratioPoints) {
        currentSettings.setRatioPoints(ratioPoints);
    }

    public void setPointsDenominator(double denominator) {
        currentSettings.setPointsDenominator(denominator);
    }

    public class SaveTask extends AsyncTask<Void,Void,Boolean>{

        /**
         * Set on the UI thread in onPreExecute, then read in doInBackground and onPostExecute.
         */
        boolean connected = false;
        private boolean checkConnection() {
            if (!NetworkUtils.isNetworkAvailable(context)) {
                showNetworkDialog();
                return false;
            }
            return true;
        }

        @Override
        protected void onPreExecute() {
            view.showProgress();
            connected =checkConnection();
        }

        @Override
        protected Boolean doInBackground(final Void... params) {

            // Short-circuit: when offline the save call is skipped and the result is false.
            return connected && MemberSettings.getInstance().savePointsSettings(currentSettings);
        }

        @Override
        protected void onPostExecute(final Boolean isSuccess) {
            // Stops when view.isNetworkAvailable() is false (the fragment returns isAdded()),
            // leaving progress and settings untouched.
            if(!view.isNetworkAvailable()){
                return;
            }
            try {
                view.dismissProgress();
            } catch (Exception e) {

            }


            // Offline case: the network dialog was already shown in onPreExecute, so there is no
            // toast and no rollback.
            if (!connected) {
                return;
            }

            if (isSuccess) {
                // Cloned so later edits to currentSettings don't alter the saved baseline.
                savedSettings = currentSettings.clone();
                view.showError(context.getString(R.string.save_success));
            } else {
                view.showError(context.getString(R.string.save_settings_failed));
                // Rollback: unsaved edits are dropped and the view is redrawn from the last saved
                // values.
                currentSettings = savedSettings.clone();
                pushSettingsToView();
            }
        }
    }

    private class LoadTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {

            MemberSettings settings = MemberSettings.getInstance();
            // Runs off the UI thread; a null result falls through to defaults in onPostExecute.
            savedSettings = settings.getPointsSettings();
            if (savedSettings != null) {
                currentSettings = savedSettings.clone();
                return true;
            }
            return false;
        }

        @Override
        protected void onPreExecute() {

            view.onRefresh();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try{
                view.hideProgress();
            }catch (Exception e) {

            }

            if (result) {
                pushSettingsToView();
            } else {
                ToastUtils.instance.showResource(R.string.save_settings_failed);
                // Falls back to constructor defaults (ratio 100, rule 1/1, integration on, credit
                // points off), so the screen still has values to show.
                savedSettings = new PointsSettings();
                currentSettings = savedSettings.clone();
                pushSettingsToView();
            }

        }

    }


}
