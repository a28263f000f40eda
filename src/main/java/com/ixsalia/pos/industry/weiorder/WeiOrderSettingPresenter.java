/*
 * Loads, edits and saves how the shop's order QR code is bound and printed, working on copies of
 * the stored binding config, receipt print settings and auth info. loadSettings must run first: it
 * fills bindingSettings and printSettings, picks a binding type from the payment configuration,
 * and through applyBindingType fetches a QR URL from the server, loads the auth, or saves the
 * current URL as an image. Setters apply the view's edits, hasUnsavedChanges compares the copies
 * with the stores, and saveSettings writes them back. Network and disk work runs in AsyncTasks or
 * an RxJava chain, and results reach the view on the main thread.
 */
package com.ixsalia.pos.industry.weiorder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.entity.BindingConfig;
import com.ixsalia.diamond.R;
import com.ixsalia.pos.ShopQrCodeUtil;
import com.ixsalia.pos.core.ServerUrls;
import com.ixsalia.pos.industry.weiorder.auth.AuthInfo;
import com.ixsalia.pos.model.orders.WeiOrderDetail;
import com.ixsalia.print.config.PrintConfigurable;
import com.ixsalia.print.model.PrintContent;
import com.ixsalia.print.usage.receipt.model.ReceiptPrintSettings;
import com.ixsalia.print.usage.receipt.model.ReceiptPrintStore;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.NetworkUtils;
import com.ixsalia.util.barcode.qrcode.QrCodeHelper;
import com.ixsalia.util.helpers.StringUtils;
import com.ixsalia.util.helpers.ToastUtils;
import com.ixsalia.util.network.ApiClient;
import app.jaldevia.TrackLogger;
import app.pay.config.AppConfig;
import app.stats.LogUploader;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONObject;

public class WeiOrderSettingPresenter {

    /**
     * Holds the server QR request so that dispose can cancel it. Once this is disposed, any later
     * fetch added here is disposed at once.
     */
    private io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    Context context;
    WeiOrderSettingView view;
    /**
     * Working copy of the auth. It stays null until LoadAuthTask finishes, so setAuthEnabled and
     * the other auth setters need loadAuth to have completed first.
     */
    AuthInfo auth;
    /**
     * Clone of auth taken after each load and each successful save, used by hasUnsavedChanges as
     * the baseline.
     */
    AuthInfo savedAuth;
    /**
     * Working copy of the binding config. Its URL is cleared whenever setBindingType changes the
     * type.
     */
    BindingConfig bindingSettings;
    /**
     * Working copy of the print settings, in which QR type 1 means the QR code is printed.
     */
    ReceiptPrintSettings printSettings;

    public WeiOrderSettingPresenter(Context context, WeiOrderSettingView view) {
        this.context = context;
        this.view = view;
    }

    public void setAuthEnabled(boolean enabled) {
        auth.enabled = enabled;
    }

    public void setAuthVerified(boolean enabled) {
        auth.verified = enabled ;
    }

    public void loadSettings() {
        bindingSettings = PaySettingsStore.getInstance(context).getBindingConfig();
        printSettings = ReceiptPrintStore.getInstance(context).getSettings();

        // Without online pay the type is forced to 2. With online pay but none of the five pay
        // options enabled, it is forced to 3.
        if (!CommonUtil.isOnlinePaySupported(context)) {
            bindingSettings.setBindingType(2);
        } else if (!AppConfig.getInstance().isAlipayEnabled() && ! AppConfig.getInstance().isArrivalPayEnabled() && ! AppConfig.getInstance().isScanPayEnabled() && ! AppConfig.getInstance().isWechatPayEnabled() && ! AppConfig.getInstance().isQuickPayEnabled()) {
            bindingSettings.setBindingType(3);
        }

        // Type 1 or 3 without a URL falls back to 2 through setBindingType, which also clears the
        // URL. For example, online pay on, every option off and no URL gives 3 and then 2.
        if (bindingSettings.getBindingType() == 1
                && TextUtils.isEmpty(bindingSettings.getUrl())) {
            setBindingType(2);
        } else if (bindingSettings.getBindingType() == 3
                && TextUtils.isEmpty(bindingSettings.getUrl())) {
            setBindingType(2);
        }

        applyBindingState();
    }

    /**
     * Pushes the binding type and the QR print flag to the view. applyBindingType also starts the
     * loading for that type.
     */
    private void applyBindingState() {
        applyBindingType(bindingSettings.getBindingType());
        toggleQrCode(isQrCodeEnabled(printSettings));
    }

    public void setAuthScanEnabled(boolean enabled) {
        auth.scanEnabled = enabled;
    }

    /**
     * Asks the takeaway endpoint for the shop's QR URL, sending version 1, the shop id and the
     * device id. The request runs on an io thread and the reply is handled on the main thread.
     */
    public void fetchQrCodeFromServer() {
        disposables.add(
                Observable.fromCallable((Callable<String>) () -> {
                    JSONObject post = new JSONObject();
                    post.put("version", 1);
                    post.put("shop_id", RootApplication.getDbHelper().getShopId());
                    post.put("deviceID", LogUploader.getDeviceId());
                    return ApiClient.INSTANCE.postDecrypted(post.toString(), ServerUrls.instance.takeawayUrl(), 1);
                })
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                (Consumer<String>) (result) -> {
                                    try {
                                        if(!StringUtils.isBlank(result)) {
                                            JSONObject resultJson = new JSONObject(result);
                                            // On result true, the URL is saved as a scaled image
                                            // file, encoded into a 360-pixel QR bitmap for display
                                            // and kept in bindingSettings. False gives the image
                                            // error tip, and a blank reply gives the fail tip.
                                            if (resultJson.optBoolean("result", false)) {
                                                ShopQrCodeUtil.scaleQrCodeImage(context,resultJson.getString("url"),ShopQrCodeUtil.getShopQrCodePath(context));
                                                Bitmap b = QrCodeHelper.INSTANCE.encodeQrCode(resultJson.getString("url"), 360);
                                                bindingSettings.setUrl(resultJson.getString("url"));
                                                view.showQrDrawable(new BitmapDrawable(context.getResources(), b));
                                            } else {
                                                ToastUtils.INSTANCE.showResource(R.string.get_image_error);
                                            }
                                        }
                                        else {
                                            ToastUtils.INSTANCE.showResource(R.string.get_image_fail);
                                        }
                                    } catch (Exception e) {
                                        // A malformed reply, such as one without a url key, is
                                        // only logged.
                                        TrackLogger.INSTANCE.logThrowable(e);
                                    }
                                },
                                (Consumer<Throwable>) (error) -> {},
                                ()->{}
                        )
        );
    }

    public void loadAuth() {
        LoadAuthTask loadAuthTask = new LoadAuthTask();
        loadAuthTask.execute();
    }

    /**
     * Fetches the stored auth off the main thread. The network check in onPreExecute runs first on
     * the main thread so its toast can show, and doInBackground skips the fetch when the check
     * failed.
     */
    public class LoadAuthTask extends AsyncTask<Void, Void, Boolean> {
        boolean networkAvailable = false;

        private boolean checkNetwork() {
            if (!NetworkUtils.isNetworkAvailable(context)) {
                ToastUtils.INSTANCE.showResource(com.ixsalia.db.R.string.please_check_network);
                return false;
            }
            return true;
        }

        @Override
        protected void onPreExecute() {
            view.hideLoading();

            networkAvailable = checkNetwork();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (networkAvailable) {
                PaySettingsStore store = PaySettingsStore.getInstance(context);
                // auth is written here on the background thread and read in onPostExecute, which
                // AsyncTask runs on the main thread after doInBackground returns.
                auth = store.fetchAuth();
                if (auth == null) {
                    return false;
                } else {
                    return true;
                }
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Stops if the screen has gone, leaving savedAuth and the QR image untouched.
            if (context == null || !view.isViewActive()) {
                return;
            }

            view.hideProgress();
            if (!success) {
                // A failed or skipped fetch still leaves an empty, non-null auth, so the setters
                // and loadQrImage can use it.
                auth = new AuthInfo();
            }

            try {
                // The clone becomes the baseline for hasUnsavedChanges.
                savedAuth = auth.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            loadQrImage();
        }
    }

    /**
     * Shows the auth and its QR image. An empty qrCodeUrl shows the error for the binding type;
     * otherwise Glide loads the image at 256 by 256 and the QR content is decoded from it.
     */
    private void loadQrImage() {
        view.setAuth(this.auth);

        if (TextUtils.isEmpty(auth.qrCodeUrl)) {
            view.showErrorResId(bindingSettings.getBindingType());
        }else if (auth.qrCodeUrl != null) {
            RequestBuilder<Bitmap> request = com.bumptech.glide.Glide.with(context).asBitmap();
            request.load(auth.qrCodeUrl);
            request.override(256, 256)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                            // A URL read at full scale is also saved as the shop QR image.
                            // Whatever the decode gives, even null after the half-size retry,
                            // becomes the URL in bindingSettings.
                            String url = QrCodeHelper.INSTANCE.decodeScaledQrCode(resource, 1);
                            if (url == null || "".equals(url)) {
                                // retry on a half-size image
                                url = QrCodeHelper.INSTANCE.decodeScaledQrCode(resource, 0.5f);
                            } else {
                                saveQrUrl(url, ShopQrCodeUtil.getShopQrCodePath(context));
                            }

                            bindingSettings.setUrl(url);
                        }
                    });
        }
        // This runs at once, before Glide delivers the image, so the refresh does not wait for the
        // decoded URL.
        view.refreshView();
    }

    /**
     * Validates and stores the settings, and returns true once the local saves pass. When the
     * arrival pay save is started, it reports its own result later. Every false return shows a
     * message and dismisses the dialog.
     */
    public boolean saveSettings() {
        view.showProgress();
        // A missing URL fails for types 1 and 3, and for type 2 only when the QR code is to be
        // printed.
        if (TextUtils.isEmpty(this.bindingSettings.getUrl())) {
            if (this.bindingSettings.getBindingType() == 1
                    || this.bindingSettings.getBindingType() == 3) {
                view.showMessage(context.getString(R.string.weshop_settings_url_empty_tip));
                view.dismissDialog();
                return false;
            } else if (this.bindingSettings.getBindingType() == 2
                    && isQrCodeEnabled(this.printSettings)) {
                view.showMessage(context.getString(R.string.weshop_settings_url_empty_tip));
                view.dismissDialog();
                return false;
            }
        }
        if (!PaySettingsStore.getInstance(context).saveBindingConfig(bindingSettings, false)) {
            view.showMessage(context.getString(R.string.weshop_save_payment_settings_failed));
            view.dismissDialog();
            return false;
        }

        // With no URL there is no QR code to keep, so the stored image file is deleted.
        if (TextUtils.isEmpty(this.bindingSettings.getUrl())) {
            ShopQrCodeUtil.deleteShopQrCode(context);
        }

        ReceiptPrintStore printStore = ReceiptPrintStore.getInstance(context);
        // A fresh copy from the store takes only the QR flag from the working copy. Stored type 1
        // becomes 0 when the flag is off, any other type becomes 1 when it is on, and a type other
        // than 1 stays as it is when the flag is off.
        ReceiptPrintSettings printSettings = printStore.getSettings();

        if (printSettings.getQrCodeType() == 1) {
            if (!isQrCodeEnabled(this.printSettings)) {
                printSettings.setQrCodeType(0);
            }
        } else if (isQrCodeEnabled(this.printSettings)) {
            printSettings.setQrCodeType(1);
        }
        printStore.saveSettings((PrintConfigurable) printSettings);

        // t_shop, last 30 days
        long currentTimeMillis = System.currentTimeMillis();
        // The window is 30 days in milliseconds, 2,592,000,000. The long literals keep the product
        // from overflowing int, whose limit is 2,147,483,647.
        NetworkUtils.syncTables(
                context,
                currentTimeMillis - 30L * 24L * 60L * 60L * 1000L,
                currentTimeMillis,
                "t_shop,");

        // Type 2 with online pay and any pay option enabled also saves arrival pay and the auth in
        // SaveArrivalPayTask. Otherwise a toast shows whether the network is available.
        if (this.bindingSettings.getBindingType() == 2
                && CommonUtil.isOnlinePaySupported(context)
                && (AppConfig.getInstance().isAlipayEnabled()
                || AppConfig.getInstance().isWechatPayEnabled()
                || AppConfig.getInstance().isQuickPayEnabled()
                || AppConfig.getInstance().isArrivalPayEnabled()
                || AppConfig.getInstance().isScanPayEnabled())) {
            // enable arrival pay and save the auth
            SaveArrivalPayTask saveArrivalPayTask = new SaveArrivalPayTask();
            saveArrivalPayTask.execute();
        } else if (!NetworkUtils.isNetworkAvailable(context)) {
            //无网络
            ToastUtils.INSTANCE.showResource(com.ixsalia.db.R.string.please_check_network);
        } else {
            ToastUtils.INSTANCE.showResource(R.string.weshop_save_payment_settings_success);
        }
        view.dismissDialog();
        return true;
    }

    /**
     * Turns on arrival pay in the payment settings and saves the auth. onPreExecute needs a
     * network and an auth with an authId, and shows a toast for whichever one is missing.
     */
    public class SaveArrivalPayTask extends AsyncTask<Void, Void, Boolean> {
        boolean canSave = false;

        private boolean checkPreconditions() {
            if (!NetworkUtils.isNetworkAvailable(context)) {
                ToastUtils.INSTANCE.showResource(com.ixsalia.db.R.string.please_check_network);
                return false;
            }
            if (auth == null || TextUtils.isEmpty(auth.authId)) {
                ToastUtils.INSTANCE.showResource(R.string.wechat_scan_auth);
                return false;
            }

            return true;
        }

        @Override
        protected void onPreExecute() {
            view.showProgress();
            canSave = checkPreconditions();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (canSave) {
                PaySettingsStore store = PaySettingsStore.getInstance(context);
                PaymentSettings paymentSettings = store.getPaymentSettings();
                if (paymentSettings == null) {
                    return false;
                }
                paymentSettings.setArrivalPay(true);//开启到货付款
                boolean paymentSaved = store.savePaymentSettings(paymentSettings);

                // saveAuth runs even when the auth is optional.
                boolean authSaved = store.saveAuth(auth);

                // Both saves must succeed unless the auth is optional, in which case the payment
                // save alone decides. For example, payment saved, auth not saved and auth required
                // gives false.
                if (paymentSaved && authSaved && !AppConfig.getInstance().isAuthOptional()) {
                    return true;
                } else if (paymentSaved && AppConfig.getInstance().isAuthOptional()) {
                    return true;
                }
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (context == null || !view.isViewActive()) {
                return;
            }
            // Any exception from dismissing is ignored, so the result message still shows.
            try {
                view.dismissDialog();
            } catch (Exception e) {

            }
            // Failed preconditions already showed a toast, so no second message follows.
            if (!canSave) {
                return;
            }
            if (success) {
                try {
                    // A successful save moves the baseline, so hasUnsavedChanges stops reporting
                    // these auth edits.
                    savedAuth = auth.clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
                view.showMessage(context.getString(R.string.weshop_save_payment_settings_success));
            } else {
                view.showMessage(context.getString(R.string.weshop_save_payment_settings_failed));
            }
        }
    }

    /**
     * Types 1 and 3 fetch the URL again, type 2 only reports success, and any other type does
     * nothing.
     */
    public void refreshQrCode() {
        if (this.bindingSettings.getBindingType() == 1
                || this.bindingSettings.getBindingType() == 3) {
            fetchQrCodeFromServer();
        } else if (this.bindingSettings.getBindingType() == 2) {
            view.showBindingSuccess();
        }
    }

    /**
     * Writes a scaled QR image for the URL in params[0] to the path in params[1]. An empty URL
     * fails without writing anything.
     */
    private class SaveQrUrlTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            String url = params[0];
            String savePath = params[1];
            if(TextUtils.isEmpty(url)) {
                return false;
            }
            return ShopQrCodeUtil.scaleQrCodeImage(context, url, savePath);
        }

        @Override
        protected void onPreExecute() {
            // Clears the current image while the new one is made.
            view.showQrDrawable((Drawable) null);
            view.showQrDrawable((Drawable) null);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (context == null || !view.isViewActive()) {
                return;
            }

            view.hideLoading();
            if (success) {
                // Types 1 to 3 all show the file read back from the shop QR path; any other type
                // shows nothing on success.
                switch (bindingSettings.getBindingType()) {
                    case 1:
                        view.showQrDrawable(new BitmapDrawable(context.getResources(), decodeBitmapFile(ShopQrCodeUtil.getShopQrCodePath(context))));
                        break;
                    case 2:
                        view.showQrDrawable(new BitmapDrawable(context.getResources(), decodeBitmapFile(ShopQrCodeUtil.getShopQrCodePath(context))));
                        break;
                    case 3:
                        view.showQrDrawable(new BitmapDrawable(context.getResources(), decodeBitmapFile(ShopQrCodeUtil.getShopQrCodePath(context))));
                        break;
                }

            } else {
                view.showErrorResId(bindingSettings.getBindingType());
            }
        }
    }

    /**
     * Reads the QR content from the image file at params[0], writes a scaled copy to the shop QR
     * path and adopts the URL. A file that cannot be read, or one without a QR code, fails.
     */
    private class UploadQrImageTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            String path = params[0];
            Bitmap bmp = decodeBitmapFile(path);
            if (bmp == null) {
                return false;
            }
            String url = QrCodeHelper.INSTANCE.decodeQrCode(bmp);
            if(!TextUtils.isEmpty(url)) {
                boolean saveResult = ShopQrCodeUtil.scaleQrCodeImage(
                        context,
                        url,
                        ShopQrCodeUtil.getShopQrCodePath(context));

                // The URL is kept even when writing the image fails.
                bindingSettings.setUrl(url);
                return saveResult;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (context == null || !view.isViewActive()) {
                return;
            }

            if (success) {
                view.showQrDrawable(new BitmapDrawable(context.getResources(), decodeBitmapFile(ShopQrCodeUtil.getShopQrCodePath(context))));
            } else {
                view.showQrLoadError();
            }
        }
    }

    /**
     * Returns 0 before loadSettings has filled bindingSettings.
     */
    public int getBindingType() {
        if (bindingSettings == null) {
            return 0;
        }
        return bindingSettings.getBindingType();
    }

    @Nullable
    public Bitmap loadSavedQrBitmap() {
        return decodeBitmapFile(ShopQrCodeUtil.getShopQrCodePath(context));
    }

    /**
     * Reports a change when the binding config differs from the stored one, when the auth differs
     * from its baseline, or when the QR print type differs from the stored one.
     */
    public boolean hasUnsavedChanges() {
        if (!PaySettingsStore.getInstance(context).getBindingConfig().equals(this.bindingSettings)) {
            return true;
        }
        // Auth is compared only once both it and its baseline exist, so edits made before
        // LoadAuthTask finishes are not counted.
        if (auth == null || savedAuth == null) {
            //do nothing
        } else if (!auth.equals(savedAuth)) {
            return true;
        }
        if (ReceiptPrintStore.getInstance(context).getSettings().getQrCodeType() != this.printSettings.getQrCodeType()) {
            return true;
        }

        return false;
    }

    /**
     * Returns null for a null path, a missing file or a read error, and BitmapFactory also returns
     * null for data it cannot decode. The finally block closes the stream in every case.
     */
    @Nullable
    private Bitmap decodeBitmapFile(String path) {
        if (path == null) {
            return null;
        }
        File qrCodeImageFile = new File(path);
        if (!qrCodeImageFile.exists()) {
            return null;
        }
        try {
            InputStream in = new FileInputStream(qrCodeImageFile);

            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    public void setAuthArrivalPay(boolean enabled) {
        this.auth.arrivalPay = enabled;
    }

    /**
     * Updates the flag and the switch, then builds a print preview from the sample order using the
     * working settings. It takes the first content, or an empty one if there is none, and passes
     * 58 as the paper width.
     */
    public void toggleQrCode(boolean enable) {
        setQrCodeFlag(this.printSettings, enable);
        view.setQrEnabled(enable);
        ArrayList<PrintContent> weiOrderDetailContent = ReceiptPrintStore.getInstance(context).buildPrintContents(WeiOrderDetail.SAMPLE, WeiOrderSettingPresenter.this.printSettings);
        PrintContent weiOrderPrintContent = weiOrderDetailContent != null && weiOrderDetailContent.size() > 0 ? weiOrderDetailContent.get(0) : new PrintContent();
        view.showPrintPreview(weiOrderPrintContent, 58);
    }

    /**
     * Enabling always sets type 1. Disabling resets to 0 only from type 1, so for example type 2
     * stays 2.
     */
    private void setQrCodeFlag(ReceiptPrintSettings printSettings, boolean enable) {
        if (printSettings.getQrCodeType() == 1 && !enable) {
            printSettings.setQrCodeType(0);
        } else if (enable) {
            printSettings.setQrCodeType(1);
        }
    }

    private boolean isQrCodeEnabled(ReceiptPrintSettings printSettings) {
        return printSettings.getQrCodeType() == 1;
    }

    public void uploadQrImage(String path) {
        UploadQrImageTask uploadQrImageTask = new UploadQrImageTask();
        uploadQrImageTask.execute(path);
    }

    private void saveQrUrl(String url, String savePath) {
        SaveQrUrlTask saveQrUrlTask = new SaveQrUrlTask();
        saveQrUrlTask.execute(url, savePath);
    }

    /**
     * A new type drops the URL of the old one, while choosing the current type keeps it.
     */
    public void setBindingType(int type) {
        if (this.bindingSettings.getBindingType() != type) {
            this.bindingSettings.setUrl("");
        }
        this.bindingSettings.setBindingType(type);
        applyBindingType(type);
    }

    /**
     * Types 1 and 3 fetch a URL from the server. Type 2 loads the auth when online pay and any pay
     * option are on, and otherwise saves and shows the current URL. Other types change only the
     * view's state.
     */
    private void applyBindingType(final int type) {
        view.setBindingState(this.bindingSettings.getBindingType());

        switch (type) {
            case 1:
            case 3:
                fetchQrCodeFromServer();
                break;
            case 2:
                if (CommonUtil.isOnlinePaySupported(context)
                        && (AppConfig.getInstance().isAlipayEnabled()
                        || AppConfig.getInstance().isArrivalPayEnabled()
                        || AppConfig.getInstance().isScanPayEnabled()
                        || AppConfig.getInstance().isWechatPayEnabled()
                        || AppConfig.getInstance().isQuickPayEnabled())) {
                    loadAuth();
                    break;
                }
                String url = this.bindingSettings.getUrl();
                // Unless the industry flag is set, only the part after the last slash is kept, so
                // "a/b/c" becomes "c".
                if (!RootApplication.getInstance2().getResources().getBoolean(com.ixsalia.util.R.bool.is_ShowingIndustry) && url.lastIndexOf("/") != -1) {
                    url = url.substring(url.lastIndexOf("/") + 1);
                }
                saveQrUrl(url, ShopQrCodeUtil.getShopQrCodePath(context));
                view.setUrl(url);
                view.showQrLoaded();
                break;
            default:
        }
    }

    /**
     * Cancels the pending server request so its result no longer reaches the view; the AsyncTasks
     * are not affected.
     */
    public void dispose() {
        disposables.dispose();
    }
}
