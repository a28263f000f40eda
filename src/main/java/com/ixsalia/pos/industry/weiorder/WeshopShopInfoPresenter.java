/*
 * Holds a shop's profile for an editing screen and moves it between PaySettingsStore and a
 * WeshopShopInfoView. It keeps two copies of the profile. savedShopInfo is the last loaded or
 * saved state, and shopInfo is a clone that the save* setters edit, so hasChanges can compare the
 * two. load must run first, because its background task creates both copies, and the setters,
 * validate and save all dereference shopInfo. save writes the edited copy on a background task; on
 * failure it rolls the edits back to the saved copy and redraws the view.
 */
package com.ixsalia.pos.industry.weiorder;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.ixsalia.db.entity.ShopInfo2;
import com.ixsalia.diamond.R;
import com.ixsalia.ui.dialog.ConfirmDialog;
import com.ixsalia.ui.dialog.MessageDialog;
import com.ixsalia.util.NetworkUtils;
import com.ixsalia.util.helpers.ToastUtils;

public class WeshopShopInfoPresenter{
    Context context;
    WeshopShopInfoView view;
    MessageDialog dialog;
    /**
     * Working copy that the setters edit. It is replaced by a clone of savedShopInfo after a load
     * and after a failed save.
     */
    ShopInfo2 shopInfo;
    /**
     * Baseline from the last load or successful save. It is only ever replaced, never edited
     * through the setters.
     */
    ShopInfo2 savedShopInfo;

    public WeshopShopInfoPresenter(Context paramContext){this.context=paramContext;}
    public boolean saveBusinessHours(String paramString){
        this.shopInfo.setBusinessHours(paramString);
        return true;
    }
    public boolean saveCoverFigureUrl(String paramString){
        this.shopInfo.setCoverFigureUrl(paramString);
        return true;
    }
    public boolean saveOpenShop(boolean paramBoolean){
        this.shopInfo.setOpenShop(paramBoolean);
        return true;
    }
    /**
     * Rejects null or empty text, leaves the current address unchanged and returns false. The
     * contact, info text and name setters below follow the same rule.
     */
    public boolean saveShopAddress(String paramString){
        if(TextUtils.isEmpty(paramString))
            return false;
        this.shopInfo.setShopAddress(paramString);
        return true;
    }
    public boolean saveShopContact(String paramString){
        if(TextUtils.isEmpty(paramString))
            return false;
        this.shopInfo.setShopContact(paramString);
        return true;
    }
    public boolean saveShopInfoText(String paramString){
        if(TextUtils.isEmpty(paramString))
            return false;
        this.shopInfo.setShopinfo(paramString);
        return true;
    }
    public boolean saveShopName(String paramString){
        if(TextUtils.isEmpty(paramString))
            return false;
        this.shopInfo.setShopName(paramString);
        return true;
    }
    /**
     * Checks name, address and contact in that order and stops at the first empty one, so only one
     * toast appears. For example, an empty name with an empty address reports only the name.
     */
    public boolean validate(){
        if(TextUtils.isEmpty(this.shopInfo.getShopName())){
            ToastUtils.instance.showResource(R.string.shop_name_null);
            return false;
        }
        if(TextUtils.isEmpty(this.shopInfo.getShopAddress())){
            ToastUtils.instance.showResource(R.string.shop_detailed_address_null);
            return false;
        }
        if(TextUtils.isEmpty(this.shopInfo.getShopContact())){
            ToastUtils.instance.showResource(R.string.shop_contact_null);
            return false;
        }
        return true;
    }
    public void setView(WeshopShopInfoView paramWeshopShopInfoView){this.view=paramWeshopShopInfoView;}

    /**
     * validate is not called here, so a save can start with empty fields.
     */
    public void save(){
        new SaveShopInfoTask().execute();
    }
    public void load(WeshopShopInfoView view) {
        setView(view);
        new LoadShopInfoTask().execute();
    }

    /**
     * Pushes every field of the working copy to the view, so both view and shopInfo must already
     * be set.
     */
    private void fillView() {
            view.showShopName(shopInfo.getShopName());
            view.showShopAddress(shopInfo.getShopAddress());
            view.showShopContact(shopInfo.getShopContact());
            view.showBusinessHours(shopInfo.getBusinessHours());
            view.showCoverFigureUrl(shopInfo.getCoverFigureUrl());
            view.showOpenShop(shopInfo.getOpenShop());
            view.showShopInfo(shopInfo.getShopinfo());
    }

    /**
     * Returns false while either copy is missing, which is the case before load has finished.
     * Otherwise ShopInfo2.equals between the working and saved copies decides.
     */
    public boolean hasChanges() {
        return shopInfo != null && savedShopInfo != null && !shopInfo.equals(savedShopInfo);
    }
    public void showDialog() {
        if (dialog == null) {
            dialog = new MessageDialog(context);
        }
        dialog.show();
    }


    private class LoadShopInfoTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... voids) {
            PaySettingsStore paySettingsStore = PaySettingsStore.getInstance(context);
            // Runs off the main thread and assigns the presenter's shared fields directly;
            // onPostExecute reads them again on the main thread.
            WeshopShopInfoPresenter.this.savedShopInfo = paySettingsStore.loadShopInfo();
            if (WeshopShopInfoPresenter.this.savedShopInfo == null) {
                return false;
            }
            // Cloning keeps edits to the working copy away from the baseline used by hasChanges
            // and by rollback.
            WeshopShopInfoPresenter.this.shopInfo = WeshopShopInfoPresenter.this.savedShopInfo.clone();
            return true;
        }

        @Override
        protected void onPreExecute() {
            view.showLoading();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Skips all UI work if the screen went away while the load was running.
            if (!view.isViewActive()) {
                return;
            }
            // An exception from hiding the progress indicator is ignored so that the result is
            // still applied.
            try {
                view.hideProgress();
            } catch (Exception ignored) {

            }
            if(result) {
                view.onLoadSuccess();
                fillView();
            }else{
                view.onLoadFailed();
                ToastUtils.instance.showText(context.getString(R.string.weshop_get_payment_settings_failed));
                // On a failed load, both copies become a fresh ShopInfo2. The setters and save
                // still have an object to work on, and the form shows its empty values.
                WeshopShopInfoPresenter.this.savedShopInfo = new ShopInfo2();
                WeshopShopInfoPresenter.this.shopInfo = WeshopShopInfoPresenter.this.savedShopInfo.clone();
                fillView();
            }
        }
    }

    public class SaveShopInfoTask extends AsyncTask<Void, Void, Boolean>{
        boolean networkAvailable = false;
        @Override
        protected void onPreExecute() {
            WeshopShopInfoPresenter.this.view.showSaveProgress();
            // The network is checked on the main thread before the background work starts. When
            // offline, the dialog is shown here and doInBackground returns false at once.
            networkAvailable = checkNetwork();
        }

        private boolean checkNetwork(){
            boolean networkAvailable = NetworkUtils.isNetworkAvailable(context);
            if(!networkAvailable){
                showDialog();
                return false;
            }
            return true;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (networkAvailable) {
                PaySettingsStore paySettingsStore = PaySettingsStore.getInstance(context);
                boolean shopInfoSaved = false;
                // Trims the name inside the working copy itself, so the trimmed value is what gets
                // stored and what later becomes the baseline.
                shopInfo.setShopName(shopInfo.getShopName().trim());
                // The remote save is tried only after a successful local save. The result is true
                // only if both succeed, so a local success followed by a remote failure counts as
                // a failure.
                boolean isSaveLocalSuccess = paySettingsStore.saveLocal(shopInfo);
                if(isSaveLocalSuccess){
                    boolean isSendToServer = paySettingsStore.saveRemote(shopInfo);
                    shopInfoSaved = isSendToServer;
                }
                return shopInfoSaved;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if(!view.isViewActive()){
                return;
            }
            try {
                view.hideSaveProgress();
            }catch(Exception ignored){

            }
            // Offline was already reported by the dialog, so neither a success nor a failure
            // message is shown.
            if(!networkAvailable){
                return;
            }
            if(success){
                // The baseline now matches the edits, so hasChanges returns false until the next
                // edit.
                WeshopShopInfoPresenter.this.savedShopInfo = WeshopShopInfoPresenter.this.shopInfo.clone();
                view.showError(context.getString(R.string.weshop_save_payment_settings_success));
            }else{
                view.showError(context.getString(R.string.weshop_save_payment_settings_failed));
                // Discards the unsaved edits by restoring a clone of the baseline, then redraws
                // the form.
                WeshopShopInfoPresenter.this.shopInfo = WeshopShopInfoPresenter.this.savedShopInfo.clone();
                fillView();
            }
        }
    }
}
