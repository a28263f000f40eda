/*
 * Checks a server for new app builds, hot patches and system (OTA) packages, and guides the user
 * through downloading and installing them; it also runs account and token logins and a
 * shop-settings sync. checkUpdate is the entry point. When online it starts the app, patch and OTA
 * checks, each on an RxJava io() thread, and those workers post results to main-thread Handlers
 * (patchHandler, upgradeHandler, otaHandler) that set up and show one shared ConfirmDialog. When
 * offline it only offers to install a package that was already downloaded. Fields such as
 * latestVersion, apkFileName, apkDir, fileName, fileDir, remoteVersion and customUrl are written
 * by the background checks and read later by handlers and button listeners, so a button acts on
 * whatever the most recent check stored.
 */
package app.login.qrcode;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.R;
import com.ixsalia.db.schema.ShopInfoDb;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.dualscreenadvert.utils.DeviceInfo;
import com.ixsalia.login.view.DownloadPromoteDialog;
import com.ixsalia.milestone.CustomerInfoUploader;
import com.ixsalia.network.FileDownloader;
import com.ixsalia.network.service.DownloadApkService;
import com.ixsalia.network.service.OssFileDownloader;
import com.ixsalia.network.service.OssLoggingDownloader;
import com.ixsalia.pos.appinfo.AppIds;
import com.ixsalia.pos.core.ServerUrls;
import com.ixsalia.pos.domain.config.DomainManager;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.dialog.ConfirmDialog;
import com.ixsalia.ui.dialog.MessageDialog;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.HttpUtil;
import com.ixsalia.util.NetworkUtils;
import com.ixsalia.util.NumberUtil;
import com.ixsalia.util.base64.Md5Signer;
import com.ixsalia.util.helpers.StringUtils;
import com.ixsalia.util.helpers.ToastUtils;
import com.ixsalia.util.log.Logger2;
import com.ixsalia.util.network.ApiClient;
import com.ixsalia.util.network.model.LqkResponse;
import com.ixsalia.util.numeral.JsonUtil;
import com.ixsalia.util.numeral.SystemPropertyReader;
import com.ixsalia.version.PatchVersion;
import com.umeng.analytics.MobclickAgent;

import app.pay.config.AppConfig;
import app.jaldevia.TrackLogger;
import app.stats.LogUploader;
import app.update.UpdateDownloader;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.Callable;

import org.json.JSONObject;

public class AppUpdater {
    /**
     * fileName, fileDir and remoteVersion are written on an io thread by checkOtaUpgrade when the
     * server reports a system package, and read by otaDownloadListener as DownloadOtaService
     * extras. They stay null until such a check succeeds.
     */
    private String fileName;
    private String fileDir;
    private String remoteVersion;
    private Activity activity;
    /**
     * apkFileName and apkDir are set by checkAppUpgrade only on the pop-up upgrade path.
     * downloadResultHandler passes them to DownloadApkService.
     */
    private String apkFileName;
    private String apkDir;
    private String currentVersion;
    /**
     * latestVersion holds the trimmed "fVersion" from the last app check, or the local version
     * code in the offline path of checkUpdate. The install and update dialogs use it, and so does
     * every UpdateDownloader call made from downloadApkFile, downloadPatchFile and
     * downloadOtaFile.
     */
    private String latestVersion;
    /**
     * customUrl starts empty and is replaced by the server's "customUrl" when an upgrade is
     * reported. showInstallDialog appends it under the version line.
     */
    private String customUrl = "";
    private MessageDialog progressDialog = null;
    /**
     * updateDialog is a single dialog shared by all the update flows and created lazily by
     * getUpdateDialog. showInstallDialog throws away the current instance and builds a fresh one,
     * so buttons hidden there do not stay hidden for the other flows.
     */
    private ConfirmDialog updateDialog = null;
    private String deviceId;
    
    public AppUpdater(Activity activity) {
        this.activity = activity;
        // The device id is read once at construction and captured by every later UpdateDownloader
        // call.
        deviceId = DeviceInfo.INSTANCE.getDeviceId();
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs AppUpdater, so the
     * object has to be created on the main thread. That lets checkOtaUpgrade post from io() while
     * the dialog work runs on the UI thread.
     */
    private Handler otaHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what == 1 is the only code checkOtaUpgrade sends, after it has stored the package
            // name, path and version fields.
            if (msg.what == 1) {
                // getUpdateDialog is called for its side effect: it makes sure the updateDialog
                // field is non-null before it is used directly.
                getUpdateDialog();
                updateDialog.setTitle(activity.getString(R.string.pos_system_update));
                String content = activity.getString(R.string.pos_system_update_warning);
                String amp = RootApplication.getPreferenceManager().getUpdateWarningSuffix();
                SpannableString ssb = StringUtils.highlight(content + amp,
                        activity.getString(R.string.pos_system_update_warning), 20, activity.getResources().getColor(R.color.red_color_10500));
                updateDialog.setLinkedMessage(ssb);
                showOtaDownloadDialog();
            }
        }
    };

    /**
     * Reads the shop number on the calling thread and closes the database before the io task is
     * scheduled. The lambda reads the latestVersion field when it runs, not when it is scheduled.
     * Nothing happens when the network is unavailable.
     */
    private void downloadApkFile() {
        if (NetworkUtils.isNetworkAvailable(activity)) {
            ShopInfoDb shopInfoDb = new ShopInfoDb(activity);
            String shopNo = shopInfoDb.getShopNo();
            shopInfoDb.close();
            Schedulers.io().scheduleDirect(() -> UpdateDownloader.INSTANCE.downloadApk(activity, shopNo, latestVersion, deviceId));
        }
    }

    /**
     * Install button listener from showInstallPrompt. It first installs the pending APK, then
     * calls downloadApkFile, which runs on io() only when the network is up.
     */
    private View.OnClickListener installListener = new View.OnClickListener() {
        public void onClick(View view) {
            TrackViewHelper.trackViewOnClick(view);

            NumberUtil.installPendingApk(activity);

            downloadApkFile();
        }
    };

    /**
     * Builds a dialog with a single install button for an APK that is already downloaded. The
     * previous dialog is dismissed and set to null first, so getUpdateDialog returns a new
     * ConfirmDialog without the primary and right button setup left by the other flows.
     */
    private void showInstallDialog() {
        if(updateDialog != null && updateDialog.isShowing()){
            updateDialog.dismiss();
        }
        updateDialog = null;
        getUpdateDialog();
        // Returns after the dialog has been created but before it is configured, so a finishing
        // activity never gets a dialog shown.
        if(CommonUtil.isActivityFinishing(activity))
            return;
        updateDialog.setTitle(activity.getString(R.string.pos_upgrade_check_install));
        // String concatenation turns whatever getInstalledVersion returns into text before
        // trimTrailingZeros is applied. The message then reads "V" plus that version, a line
        // break, and customUrl.
        String installedVersion = "" + NumberUtil.getInstalledVersion(activity);
        installedVersion = StringUtils.trimTrailingZeros(installedVersion);
        updateDialog.setLinkedHtmlMessage("V" + installedVersion + "<br>" + customUrl);
        updateDialog.getRightButton().setVisibility(View.GONE);
        updateDialog.getPrimaryButton().setVisibility(View.GONE);
        updateDialog.getLeftButton().setVisibility(View.VISIBLE);
        updateDialog.getLeftButton().setBackgroundResource(R.drawable.confirm_button_selector_bottomcenter);
        updateDialog.getLeftButton().setTextColor(activity.getResources().getColor(R.color.red_color_10500));
        updateDialog.getLeftButton().setText(activity.getString(R.string.pos_upgrade_install));
        // The left button reports the download through downloadApkFile on io() and then starts the
        // install on the main thread.
        updateDialog.getLeftButton().setOnClickListener(view -> {
            TrackViewHelper.trackViewOnClick(view);
            downloadApkFile();
            NumberUtil.installApk(activity);
        });
        // The dialog is fully set up in every case, but it is only shown when the saved shop id is
        // not "-1".
        if (!"-1".equals(RootApplication.getPreferenceManager().getSavedShopId()))
            updateDialog.show();
    }

    /**
     * Receives checkAppUpgrade's pop-up result. what == 1 is a forced upgrade with the download
     * URL in obj; what == 0 is an optional one with customUrl in obj. Both read the latestVersion
     * field that the same check just wrote.
     */
    private Handler patchHandler = new Handler() {
        public void handleMessage(Message msg) {
            getUpdateDialog();
            switch (msg.what) {
                case 1: {
                    // Forced path: if an APK still has to be fetched, the stale OTA file and the
                    // old APK are deleted and the new one is downloaded straight into the APK path
                    // on io(), with no dialog shown. Otherwise the install-only dialog is shown.
                    if (NumberUtil.isApkDownloadNeeded(activity, latestVersion)) {
                        // String.valueOf turns a null obj into the text "null" instead of
                        // throwing.
                        String url = String.valueOf(msg.obj);
                        Schedulers.io().scheduleDirect(()->{
                            File otaFilePath = new File(NumberUtil.getOtaFilePath());
                            if (otaFilePath.exists()) {
                                otaFilePath.delete();
                            }

                            File file = new File(NumberUtil.getApkFilePath());//apk更新文件存储位置
                            if (file.exists()) {
                                file.delete();
                            }
                            try {
                                // The download callback ignores its result. An IOException is only
                                // printed, so a failed download leaves the APK file missing or
                                // partial.
                                FileDownloader.downloadFile(file, url, downloadResult->{});
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        });
                    } else {
                        showInstallDialog();
                    }
                    break;
                }
                case 0: {
                    // Optional path: a version newer than the installed one gets the update dialog
                    // with a download button; otherwise the install prompt is shown. In both cases
                    // the message is "V" plus the version, the new-feature text, a line break, and
                    // the customUrl passed in obj.
                    if (NumberUtil.isNewerVersion(activity, latestVersion)) {
                        updateDialog.setLinkedHtmlMessage("V" + latestVersion + activity.getString(R.string.pos_upgrade_new_feature) + "<br>" + msg.obj);
                        updateDialog.setTitle(activity.getString(R.string.od_updateBtnTxt));
                        showUpdateDialog(latestVersion);
                    } else {
                        updateDialog.setTitle(activity.getString(R.string.pos_upgrade_check_install));
                        updateDialog.setLinkedHtmlMessage("V" + latestVersion + activity.getString(R.string.pos_upgrade_new_feature) + "<br>" + msg.obj);
                        updateDialog.setRichMessage("" + currentVersion);
                        showInstallPrompt(latestVersion);
                    }
                    break;
                }
            }
        }
    };

    /**
     * Launches the system update app for a fixed package name and then opens the server's
     * system-update detail page. If that package is not installed, getLaunchIntentForPackage
     * returns null and the click does nothing.
     */
    private View.OnClickListener systemUpdateListener = new View.OnClickListener() {
        public void onClick(View view) {
            TrackViewHelper.trackViewOnClick(view);
            Intent appIntent = activity.getPackageManager().getLaunchIntentForPackage("com.softwinner.update");
            if (appIntent != null) {
                activity.startActivity(appIntent);
                Intent webappIntent = new Intent(Intent.ACTION_VIEW);
                webappIntent.setData(Uri.parse(ServerUrls.instance.messageDetailSystemUpdate()));
                activity.startActivity(webappIntent);
            }
        }
    };

    /**
     * Download button of the update dialog. When online it dismisses the dialog and hands
     * downloadResultHandler to the storage check, whose "1" or "2" reply starts DownloadApkService
     * or shows a low-space toast. It also calls downloadOtaFile. When offline it only shows a
     * toast.
     */
    private View.OnClickListener apkDownloadListener = new View.OnClickListener() {
        public void onClick(View view) {
            TrackViewHelper.trackViewOnClick(view);
            MobclickAgent.onEvent(activity, "update_app", "in_login");
            if (NetworkUtils.isNetworkAvailable(activity)) {
                getUpdateDialog();
                updateDialog.dismiss();
                NumberUtil.checkStorageSpace(activity, downloadResultHandler);
                downloadOtaFile();
            } else {
                ToastUtils.instance.showResource(R.string.pos_upgrade_network_err);
            }
        }
    };

    private View.OnClickListener otaDownloadListener = new View.OnClickListener() {
        public void onClick(View view) {
            TrackViewHelper.trackViewOnClick(view);
            MobclickAgent.onEvent(activity, "update_ota", "in_login");
            if (NetworkUtils.isNetworkAvailable(activity)) {
                getUpdateDialog();
                updateDialog.dismiss();

                // The service is started by action name, so setPackage is required: Android 5.0
                // and later reject implicit service intents. The extras come from the fields that
                // checkOtaUpgrade stored.
                Intent i = new Intent("com.ixsalia.network.service.DownloadOtaService");
                i.setPackage(activity.getPackageName());
                i.putExtra("sFileName", fileName);
                i.putExtra("sVersion", remoteVersion);
                i.putExtra("sFileDir", fileDir);
                i.putExtra("bCloseService", false);
                activity.startService(i);

                // The system-update detail page opens right after the service is started, whether
                // or not the download succeeds.
                final Intent webappIntent = new Intent(Intent.ACTION_VIEW);
                webappIntent.setData(Uri.parse(ServerUrls.instance.messageDetailSystemUpdate()));
                activity.startActivity(webappIntent);
            } else {
                ToastUtils.instance.showResource(R.string.pos_upgrade_network_err);
            }
        }
    };

    /**
     * Handles the reply to the storage check. obj is expected to be a String: "1" starts
     * DownloadApkService with the apkFileName and apkDir from the last app check, "2" shows a
     * low-storage toast, and any other value is ignored.
     */
    private Handler downloadResultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result = (String) msg.obj;
            Logger2.instance.debug("_Sync", " BackUp result is " + result);
            switch (result) {
                case "1":
                    Intent intent = new Intent(activity, DownloadApkService.class);
                    intent.setPackage(activity.getPackageName());
                    intent.putExtra("sApkFileName", apkFileName);
                    intent.putExtra("sApkDir", apkDir);
                    intent.putExtra("bCloseService", false);
                    activity.startService(intent);
                    break;
                case "2":
                    ToastUtils.instance.showText(activity.getString(R.string.pos_upgrade_sdcard_size_lack));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Posts the stored user name, password and shop id to the delivery-setting endpoint on io(),
     * then writes the returned weighing and delivery settings into the shared preferences on the
     * main thread. A network error reaches the empty error consumer, so nothing is changed and
     * nothing is reported.
     */
    public void syncShopSettings() {
        Observable.fromCallable((Callable<String>) () -> {
            JSONObject json = new JSONObject();
            PreferenceManager2 prefer = new PreferenceManager2(activity);
            String userName = prefer.getUserName();
            String password = prefer.getPassword();
            String shopId = prefer.getShopId();
            prefer.close();
            json.put("userName", userName);
            json.put("password", password);
            json.put("shop_id", shopId);
            return ApiClient.INSTANCE.postDecrypted(json.toString(), ServerUrls.instance.deliverySetting(), 1);
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<String>) rst -> {
                    try {
                        JSONObject root = new JSONObject(rst);
                        // Settings are applied only when "result" is true. A missing key throws
                        // partway through, which leaves the settings set before it already
                        // written.
                        if (root.getBoolean("result")) {
                            JSONObject settings = root.getJSONObject("data");
                            RootApplication.getPreferenceManager().setWeightModuleOpen(settings.getBoolean("isOpen"));
                            // The flag strings are true only when they parse to 1. For example "1"
                            // gives true and "0" gives false.
                            boolean autoCalcWeight = StringUtils.toInt(settings.getString("autoCalcWeight")) == 1;
                            RootApplication.getPreferenceManager().setAutoCalcWeight(autoCalcWeight);
                            boolean isTempEditWeight = StringUtils.toInt(settings.getString("isTempEditWeight")) == 1;
                            RootApplication.getPreferenceManager().setTempEditWeight(isTempEditWeight);
                            String deliveryTypes = settings.getString("deliveryTypes");
                            RootApplication.getPreferenceManager().setDeliveryTypes(deliveryTypes);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, (Consumer<Throwable>) throwable -> {});
    }

    /**
     * After the offline toast, execution still continues. The device-side system update check
     * decides between showing the system update dialog at once and asking the server for an OTA
     * package.
     */
    private void checkOtaUpgradeEntry() {
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            ToastUtils.instance.showText("请联网");
        }

        if (NumberUtil.isSystemUpdateNeeded()) {
            getUpdateDialog();
            showSystemUpdateDialog();
        } else {
            checkOtaUpgrade();
        }
    }

    /**
     * Creates the dialog on first use at 0.45 of the width ratio and otherwise returns the
     * existing instance. Most callers ignore the return value and use the field.
     */
    private ConfirmDialog getUpdateDialog() {
        if(updateDialog == null) {
            updateDialog = new ConfirmDialog(activity, null);
            updateDialog.setWidthRatio(0.45);
        }
        return updateDialog;
    }

    /**
     * Expects updateDialog to be non-null already; checkOtaUpgradeEntry calls getUpdateDialog
     * first. The right button is relabelled "install" and wired to systemUpdateListener.
     */
    private void showSystemUpdateDialog() {
        if (CommonUtil.isActivityFinishing(activity))
            return;
        updateDialog.setTitle(activity.getString(R.string.pos_system_update));
        String content = activity.getString(R.string.pos_system_update_warning);
        String amp = RootApplication.getPreferenceManager().getUpdateWarningSuffix();
        String content2 = activity.getString(R.string.pos_system_update_warning);
        SpannableString ssb = StringUtils.highlight(content + amp, content2, 20, activity.getResources().getColor(R.color.red_color_10500));
        updateDialog.setLinkedMessage(ssb);
        updateDialog.getRightButton().setText(activity.getString(R.string.pos_upgrade_install));
        updateDialog.getRightButton().setOnClickListener(systemUpdateListener);
        updateDialog.show();
    }

    /**
     * Same warning text as showSystemUpdateDialog, but the right button is a download button that
     * starts DownloadOtaService through otaDownloadListener.
     */
    private void showOtaDownloadDialog() {
        if (CommonUtil.isActivityFinishing(activity))
            return;
        updateDialog.setTitle(activity.getString(R.string.pos_system_update));
        String content = activity.getString(R.string.pos_system_update_warning);
        String amp = RootApplication.getPreferenceManager().getUpdateWarningSuffix();
        String content2 = activity.getString(R.string.pos_system_update_warning);
        SpannableString ssb = StringUtils.highlight(content + amp, content2, 20, activity.getResources().getColor(R.color.red_color_10500));
        updateDialog.setLinkedMessage(ssb);
        updateDialog.getRightButton().setText(activity.getString(R.string.pos_upgrade_download));
        updateDialog.getRightButton().setOnClickListener(otaDownloadListener);
        updateDialog.show();
    }

    /**
     * message is the version string (callers pass latestVersion). The primary button reports the
     * update on io() using the stored user name as the shop number, and the right button starts
     * the APK download.
     */
    private void showUpdateDialog(String message) {
        if(CommonUtil.isActivityFinishing(activity))
            return;
        updateDialog.getPrimaryButton().setOnClickListener(view -> {
            TrackViewHelper.trackViewOnClick(view);
            PreferenceManager2 prefer = RootApplication.getPreferenceManager();
            String shopNo = prefer.getUserName();
            prefer.close();
            Schedulers.io().scheduleDirect(() -> UpdateDownloader.INSTANCE.downloadUpdate(activity, shopNo, message, deviceId));
            updateDialog.dismiss();
        });

        updateDialog.getRightButton().setText(activity.getString(R.string.pos_upgrade_download));
        updateDialog.getRightButton().setOnClickListener(apkDownloadListener);
        updateDialog.show();

        // The patch download report runs as soon as the dialog is shown, whatever the user then
        // chooses.
        downloadPatchFile();
    }

    /**
     * The primary button reports the update for newVersion only when online, but dismisses the
     * dialog either way. The right button installs through installListener. Like showUpdateDialog,
     * it then triggers downloadPatchFile straight away.
     */
    private void showInstallPrompt(String newVersion) {
        if(CommonUtil.isActivityFinishing(activity))
            return;
        updateDialog.getPrimaryButton().setOnClickListener(view -> {
            TrackViewHelper.trackViewOnClick(view);
            if (NetworkUtils.isNetworkAvailable(activity)) {
                ShopInfoDb shopInfoDb = new ShopInfoDb(activity);
                String shopNo = shopInfoDb.getShopNo();
                shopInfoDb.close();
                Schedulers.io().scheduleDirect(() -> UpdateDownloader.INSTANCE.downloadUpdate(activity, shopNo, newVersion, deviceId));
            }
            updateDialog.dismiss();
        });

        updateDialog.getRightButton().setText(activity.getString(R.string.pos_upgrade_install));
        updateDialog.getRightButton().setOnClickListener(installListener);
        updateDialog.show();

        downloadPatchFile();
    }

    /**
     * Creates the progress dialog once and reuses it on every later call.
     */
    public void showProgressDialog(){
        if(progressDialog == null)
            progressDialog = new MessageDialog(activity);
        progressDialog.show();
    }

    /**
     * Sends an encrypted login built from uploadResult and reports the outcome through
     * loginResult.onResult(response, flag, uploadResult). The flag is true for msg_no "-10004" or
     * "-10005" and for HTTP errors of 400 and above. For example, a body with result=false and
     * msg_no "-10005" gives LqkResponse(false, -10005, message) and flag true. A successful
     * response with a blank body counts as success.
     */
    @SuppressLint("CheckResult")
    public void loginWithAccount(final UploadResult uploadResult, final OnResultListener loginResult) {
        Observable.fromCallable((Callable<LqkResponse>) () -> {
            JSONObject json = new JSONObject();
            PreferenceManager2 prefer = new PreferenceManager2(RootApplication.getInstance2());
            String version = prefer.getVersion();
            prefer.close();
            json.put("userName", uploadResult.getName());
            json.put("password", uploadResult.getPath());
            // "version" is always the fixed protocol value 1. The app's own version goes in
            // "apkVersion".
            json.put("version", 1);
            json.put("industry", AppIds.productType);
            json.put("apkVersion", version);
            json.put("shopID", ""+uploadResult.getEndTime());
            json.put("deviceID", LogUploader.getDeviceId());
            json.put("nWithoutCloudServiceCheck", 1);
            LqkResponse response = ApiClient.INSTANCE.postEncrypted(json.toString(), ServerUrls.instance.loginApi(), 1);
            // On a successful HTTP response the customer info is reset and uploaded on the io
            // thread before the result reaches the main thread.
            if(response.isSuccess()){
                CustomerInfoUploader uploader = new CustomerInfoUploader(RootApplication.getInstance2());
                uploader.reset();
                uploader.upload();
            }
            return response;
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    try {
                        if (response.isSuccess()) {
                            if(!StringUtils.isBlank(response.getMessage())){
                                JSONObject json = new JSONObject(response.getMessage());
                                if (json.getBoolean("result")) {
                                    // Runs only when uploadResult.isSuccess() is false. In that
                                    // case the account is uploaded again from the main thread.
                                    if(response.isSuccess() && !uploadResult.isSuccess()){
                                        try {
                                            CustomerInfoUploader uploader = new CustomerInfoUploader(activity);
                                            // A password of exactly 32 characters is treated as an
                                            // MD5 hex digest already and sent unchanged. Any other
                                            // length, for example 6, is hashed with Md5Signer
                                            // first.
                                            uploader.setAccount(uploadResult.getStartTime(), uploadResult.getPath().length()!=32 ? Md5Signer.md5(uploadResult.getPath())
                                                    : uploadResult.getPath());
                                            uploader.upload();
                                        } catch (NoSuchAlgorithmException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    loginResult.onResult(new LqkResponse(true,0,response.getMessage()),false,uploadResult);
                                } else {
                                    String errorCode = json.getString("msg_no");
                                    String message = json.getString("message");
                                    loginResult.onResult(new LqkResponse(false,StringUtils.toInt(errorCode),message),
                                            errorCode.equals("-10004")||errorCode.equals("-10005"), uploadResult);
                                }
                            }else{
                                loginResult.onResult(new LqkResponse(true,0,""),false,uploadResult);
                            }
                        } else if (response.getErrorCode() >= 400) {
                            loginResult.onResult(new LqkResponse(false, response.getErrorCode(), activity.getString(R.string.pos_request_time)),
                                    true, uploadResult);
                        } else {
                            loginResult.onResult(new LqkResponse(false,response.getErrorCode(),activity.getString(com.ixsalia.diamond.R.string.advert_network_exception)),
                                    false, uploadResult);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        loginResult.onResult(new LqkResponse(false,0,activity.getString(com.ixsalia.diamond.R.string.advert_network_exception)),
                                false, uploadResult);
                    }
                },throwable -> {
                    throwable.printStackTrace();
                    loginResult.onResult(new LqkResponse(false,0,activity.getString(com.ixsalia.diamond.R.string.advert_network_exception)),
                            false, uploadResult);
                });
    }

    /**
     * Shows a DownloadPromoteDialog each time it is called.
     */
    public void showLoginView(){
        DownloadPromoteDialog downloadDialog = new DownloadPromoteDialog(activity);
        downloadDialog.show();
    }

    /**
     * Runs on io(). It posts the shop id, version code and channel id to the channel domain's
     * check-apk endpoint and forwards the result to patchHandler or upgradeHandler. A null or
     * empty reply ends the check. The reply "-1" is handled like "no upgrade needed": it offers
     * any pending install from local state.
     */
    private void checkAppUpgrade() {
        Schedulers.io().scheduleDirect(() -> {
            try {
                String shopId = RootApplication.getPreferenceManager().getSavedShopId();

                "-1".equals(shopId);

                HashMap<String, String> params = new HashMap<>();
                params.put("shopid", shopId);
                params.put("version", "" + getVersionCode(activity));

                params.put("channelid", "" + AppConfig.getInstance().getChannelId());

                String result = HttpUtil.postParams(DomainManager.INSTANCE.getChannelDomain() + "/interface/check-apk", activity, params);
                // localVersion is computed before the reply is checked, because both the "-1"
                // branch and the "FALSE" branch put it into the pair sent to upgradeHandler.
                String localVersion = "" + NumberUtil.getLocalVersionCode(activity);
                localVersion = StringUtils.trimTrailingZeros(localVersion);
                if (null == result || "".equals(result)) {
                    return;
                }

                if ("-1".equals(result)) {
                    if (NumberUtil.hasPendingDownload((Context) activity)) {
                        String message = NumberUtil.getUpgradeMessage(activity, "" + NumberUtil.getLocalVersionCode(activity));
                        Pair<String, String> pair = new Pair(localVersion, message);
                        // upgradeHandler runs messages in the order they are posted. When both are
                        // sent, the what == 0 install dialog replaces the install prompt from what
                        // == 1.
                        upgradeHandler.obtainMessage(1, pair).sendToTarget();
                    }

                    if (NumberUtil.prepareApkInstall((Context) activity)) {
                        upgradeHandler.obtainMessage(0).sendToTarget();
                    }

                } else {
                    HashMap<String, Object> infoMap = JsonUtil.jsonToMap(result);
                    if (null == infoMap) {
                        return;
                    }

                    // String.valueOf makes a missing flag the text "null". That matches neither
                    // "TRUE" nor "FALSE", so nothing is posted.
                    String bIsUpgradeNeeded = String.valueOf(infoMap.get("bIsUpgradeNeeded"));
                    // The preferences object is opened outside the try, and the finally block
                    // closes it on every path, including each early return below.
                    PreferenceManager2 prefer = new PreferenceManager2(activity);
                    try {
                    // merge the nested "info" object into the top-level map
                    HashMap<String, Object> info = JsonUtil.jsonToMap(String.valueOf(infoMap.get("info")));
                    // Keys inside the nested "info" object overwrite top-level keys with the same
                    // name. For example, an "fVersion" in both places resolves to the one from
                    // info.
                    for (String key : info.keySet()) {
                        infoMap.put(key, info.get(key));
                    }
                    latestVersion = String.valueOf(infoMap.get("fVersion"));
                    // latestVersion is updated even when no upgrade is needed, so later dialogs
                    // and downloader calls see this server version.
                    latestVersion = StringUtils.trimTrailingZeros(latestVersion);
                    if ("TRUE".equals(bIsUpgradeNeeded)) {
                        String message = String.valueOf(infoMap.get("downloadUrl"));
                        customUrl = String.valueOf(infoMap.get("customUrl"));
                        String settingsInJson = (String) infoMap.get("sClientSettingsInJson");
                        String isPopAlert = (String) JsonUtil.jsonToMap(settingsInJson).get("bIsAlertInPopUp");
                        String forceUpgrade = (String) JsonUtil.jsonToMap(settingsInJson).get("bIsForcedUpgrade");
                        // Only a pop-up alert flag of exactly "TRUE" leads to a dialog. A missing
                        // or different value makes a "TRUE" upgrade reply do nothing further.
                        if (!TextUtils.isEmpty(isPopAlert) && "TRUE".equals(isPopAlert)) {

                            apkFileName = NumberUtil.buildApkFileName(infoMap);
                            apkDir = latestVersion;

                            // Three checks run in order, and any false result stops the check
                            // silently before the popup-shown flag is set or a message is posted.
                            if (!NumberUtil.checkApkValid(activity, latestVersion)) {
                                return;
                            }

                            if (!NumberUtil.saveUpgradeConfig(activity, latestVersion, result, "NO")) {
                                return;
                            }

                            if (!NumberUtil.prepareDownload(activity, latestVersion)) {
                                return;
                            }

                            prefer.setPopupShown(true);
                            // A forced upgrade posts the download URL as what == 1. An optional
                            // one posts customUrl as what == 0.
                            if (!TextUtils.isEmpty(forceUpgrade) && "TRUE".equals(forceUpgrade)) {
                                patchHandler.obtainMessage(1, message).sendToTarget();
                            } else {
                                patchHandler.obtainMessage(0, customUrl).sendToTarget();
                            }
                        }
                    } else if ("FALSE".equals(bIsUpgradeNeeded)) {
                        // The same pending-install handling as the "-1" reply, except that a
                        // missing upgrade message ends the task, so the install-dialog check after
                        // it is skipped as well.
                        if (NumberUtil.hasPendingDownload((Context) activity)) {
                            String message = NumberUtil.getUpgradeMessage(activity, "" + NumberUtil.getLocalVersionCode(activity));
                            if (null == message) {
                                return;
                            }
                            Pair<String, String> pair = new Pair(localVersion, message);
                            upgradeHandler.obtainMessage(1, pair).sendToTarget();
                        }
                        if (NumberUtil.prepareApkInstall((Context) activity)) {
                            upgradeHandler.obtainMessage(0).sendToTarget();
                        }
                    }
                    } finally {
                        prefer.close();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Main-thread side of the "no new server version" paths. what == 1 carries a (version,
     * message) pair and shows the install prompt for that version. what == 0 shows the
     * install-only dialog.
     */
    private Handler upgradeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            getUpdateDialog();
            switch (msg.what) {
                case 1: {
                    Pair<String, String> pair = (Pair<String, String>) msg.obj;
                    // The message has the form "V" plus the version, the new-feature text, a
                    // newline, and the stored upgrade message.
                    String content = "V" + pair.first + activity.getString(R.string.pos_upgrade_new_feature) + "\n" + pair.second;
                    updateDialog.setLinkedMessage(content);
                    updateDialog.setTitle(activity.getString(R.string.od_updateBtnTxt));
                    showInstallPrompt(pair.first);
                    break;
                }
                case 0: {
                    showInstallDialog();
                    break;
                }
            }
        }
    };
    /**
     * Runs on io(). It posts the shop id, stored credentials and two system properties (each
     * defaulting to "0") to the system-package endpoint. When the reply flag is "TRUE", it stores
     * the package name, path and version in fields and the info text in preferences, then signals
     * otaHandler. An empty reply or any exception ends the check with no dialog.
     */
    private void checkOtaUpgrade() {
        Schedulers.io().scheduleDirect(() -> {
            try {
                HashMap<String, String> params = new HashMap<>();
                params.put("shopid", RootApplication.getPreferenceManager().getShopId());
                params.put("version", SystemPropertyReader.instance.getProperty("ro.sw.version", "0"));
                params.put("machineid", "0");
                params.put("user_name", RootApplication.getPreferenceManager().getUserName());
                params.put("password", RootApplication.getPreferenceManager().getEncryptedPassword());
                params.put("brandid", SystemPropertyReader.instance.getProperty("ro.lqk.brand", "0"));
                String otaResult = HttpUtil.postParams(ServerUrls.instance.checkSystemPack(), activity, params);
                System.out.print("otaResult:" + otaResult);
                if (!TextUtils.isEmpty(otaResult)) {
                    HashMap<String, Object> hashMap = JsonUtil.jsonToMap(otaResult);

                    // The flag is compared after String.valueOf, so only the exact text "TRUE"
                    // counts.
                    if (hashMap.containsKey("bIsUpgradeNeeded") && "TRUE".equals(String.valueOf(hashMap.get("bIsUpgradeNeeded")))) {
                        fileName = String.valueOf(hashMap.get("name"));
                        fileDir = String.valueOf(hashMap.get("path"));
                        remoteVersion = String.valueOf(hashMap.get("version"));
                        String sInfo = String.valueOf(hashMap.get("info"));
                        RootApplication.getPreferenceManager().setUpdateInfo(sInfo);
                        Message msg = new Message();
                        msg.what = 1;
                        otaHandler.sendMessage(msg);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Asks the server for a patch and starts the patch download service when one is available.
     */
    private void checkPatchUpgrade() {
        Schedulers.io().scheduleDirect(() -> {
            try {
                HashMap<String, String> params = new HashMap<>();
                params.put("shopid", RootApplication.getPreferenceManager().getShopId());
                // The patch check sends versionName, while checkAppUpgrade sends the numeric
                // version code, together with the current patch number.
                PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                params.put("version", packageInfo.versionName);
                params.put("patchNo", PatchVersion.getPatchNo());
                params.put("channelid", activity.getString(com.ixsalia.vip.R.string.r_channelID));

                String patchResult = HttpUtil.postParams(ServerUrls.instance.checkPatch(), activity, params);
                Logger2.instance.debug("patch", ServerUrls.instance.checkPatch());
                Logger2.instance.debug("patch", patchResult);
                if (!TextUtils.isEmpty(patchResult)) {
                    HashMap<String, Object> hashMap = JsonUtil.jsonToMap(patchResult);

                    // The local remoteVersion shadows the field, so the OTA version stored by
                    // checkOtaUpgrade is not touched. The patch service gets these local values
                    // directly.
                    if (hashMap.containsKey("bIsUpgradeNeeded") && "TRUE".equals(String.valueOf(hashMap.get("bIsUpgradeNeeded")))) {
                        String sFileName = String.valueOf(hashMap.get("name"));
                        String sFileDir = String.valueOf(hashMap.get("path"));
                        String remoteVersion = String.valueOf(hashMap.get("version"));

                        Intent i = new Intent("com.ixsalia.network.service.DownloadPatchService");
                        i.setPackage(activity.getPackageName());
                        i.putExtra("sFileName", sFileName);
                        i.putExtra("sVersion", remoteVersion);
                        i.putExtra("sFileDir", sFileDir);
                        i.putExtra("bCloseService", false);
                        activity.startService(i);
                    }
                }

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Same pattern as downloadApkFile: the shop number is read on the caller's thread and the call
     * is skipped when offline. The io task reads latestVersion when it runs.
     */
    private void downloadPatchFile() {
        if (NetworkUtils.isNetworkAvailable(activity)) {
            ShopInfoDb shopInfoDb = new ShopInfoDb(activity);
            String shopNo = shopInfoDb.getShopNo();
            shopInfoDb.close();
            Schedulers.io().scheduleDirect(() -> UpdateDownloader.INSTANCE.downloadPatch(activity, shopNo, latestVersion, deviceId));
        }
    }

    /**
     * Sends latestVersion, the app version from the last app check, and not remoteVersion, the OTA
     * package version.
     */
    private void downloadOtaFile() {
        if (NetworkUtils.isNetworkAvailable(activity)) {
            ShopInfoDb shopInfoDb = new ShopInfoDb(activity);
            String shopNo = shopInfoDb.getShopNo();
            shopInfoDb.close();
            Schedulers.io().scheduleDirect(() -> UpdateDownloader.INSTANCE.downloadOta(activity, shopNo, latestVersion, deviceId));
        }
    }

    /**
     * Returns the installed package's versionCode. If the lookup fails for any reason, it returns
     * the fixed fallback 1890.
     */
    public int getVersionCode(Context ctx) {
        int version;
        try {
            PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            version = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            version = 1890;
        }
        return version;
    }

    /**
     * Token login. It posts the stored token, adding device_type "cloud_desktop" on cloud
     * desktops, and on success returns the account and password from the reply's nested "message"
     * object as a new UploadResult. Every failure calls callback.onComplete with a false
     * LqkResponse and a null UploadResult. A blank body counts as a server exception, HTTP 400 and
     * above as a timeout, and anything else as a network exception.
     */
    public void loginWithChinaMobile(final OnCompleteListener callback) {
        Observable.fromCallable((Callable<LqkResponse>) () -> {
            JSONObject json = new JSONObject();
            PreferenceManager2 prefer = new PreferenceManager2(activity);
            String version = prefer.getVersion();
            prefer.close();
            json.put("token", RootApplication.getPreferenceManager().getToken());
            json.put("version", 1);
            if(RootApplication.getPreferenceManager().isCloudDesktop()){
                json.put("device_type", "cloud_desktop");
            }
            json.put("industry", AppIds.productType);
            json.put("apkVersion", version);
            json.put("deviceID", LogUploader.getDeviceId());
            json.put("nWithoutCloudServiceCheck", 1);
            // the login token is left out of the logged request
            JSONObject loggedRequest = new JSONObject(json.toString());
            loggedRequest.remove("token");
            TrackLogger.INSTANCE.trackInfoLog("chinaMobileLogin Request", (Object) loggedRequest.toString());
            LqkResponse response = ApiClient.INSTANCE.postWithFlag(json.toString(),ServerUrls.instance.hyAccountLoginByToken(),1,false);
            TrackLogger.INSTANCE.trackInfoLog("chinaMobileLogin Response", (Object) response.toString());
            return response;
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<LqkResponse>) result -> {
                    try {
                        if (result.isSuccess()) {
                            if(!StringUtils.isBlank(result.getMessage())){
                                JSONObject json = new JSONObject(result.getMessage());
                                if (json.getBoolean("result")) {
                                    JSONObject message = json.getJSONObject("message");
                                    String account = message.getString("account");
                                    String password = message.getString("password");
                                    callback.onComplete(new LqkResponse(true,0,""),
                                                            new UploadResult(account, password));
                                } else {
                                    String errorCode = json.getString("msg_no");
                                    String message = json.getString("message");
                                    callback.onComplete(new LqkResponse(false,StringUtils.toInt(errorCode),message),null);
                                }
                            }else{
                                callback.onComplete(new LqkResponse(false,0,
                                        activity.getString(com.ixsalia.diamond.R.string.server_exception)), null);
                            }
                        } else if (result.getErrorCode() >= 400) {
                            callback.onComplete(new LqkResponse(false,result.getErrorCode(),
                                    activity.getString(R.string.pos_request_time)),null);
                        } else {
                            callback.onComplete(new LqkResponse(false,result.getErrorCode(),
                                    activity.getString(com.ixsalia.diamond.R.string.advert_network_exception)),null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onComplete(new LqkResponse(false,0,
                                activity.getString(com.ixsalia.diamond.R.string.advert_network_exception)),null);
                    }
                }, (Consumer<Throwable>) throwable -> {
                    throwable.printStackTrace();
                    callback.onComplete(new LqkResponse(false,0,
                            activity.getString(com.ixsalia.diamond.R.string.advert_network_exception)),null);
                });
    }

    /**
     * Entry point. When online it can first restore the last login, then starts the app check and
     * starts the patch and OTA checks only if their download services are not already running.
     * When offline it can only offer a pending install, using the locally stored upgrade message.
     */
    public void checkUpdate(boolean toLogin) {
        if (NetworkUtils.isNetworkAvailable(activity)) {
            PreferenceManager2 prefer = new PreferenceManager2(activity);
            String lastLoginPhone = prefer.getSavedUserPhone();
            // The saved phone must be non-empty and non-null. Comparing "" first also works when
            // the phone is null, because equals(null) returns false.
            if (toLogin && !"".equals(lastLoginPhone) && lastLoginPhone != null) {
                Logger2.instance.info("修改上次登录的信息", (Object) lastLoginPhone);
                SharedPreferences preference = activity.getSharedPreferences("settings", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preference.edit();
                editor.putString("shop_id", prefer.getSavedShopId());
                editor.putString("user_id", prefer.getSavedUserId());
                editor.putString("user_password", prefer.getSavedUserPassword());
                editor.putString("user_phone", prefer.getSavedUserPhone());
                // commit writes synchronously, so the restored shop and user values are stored
                // before the database cache is cleared and the checks start.
                editor.commit();
                RootApplication.clearDbCache();
            }
            prefer.close();

            Logger2.instance.info("修改上次登录的信息", (Object) (toLogin + ""));
            checkAppUpgrade();
            // The downloader state is reset only when a new check is about to start, so a download
            // that is already running keeps its state.
            if (!NumberUtil.isServiceRunning(activity, "com.ixsalia.network.service.DownloadPatchService")) {
                OssLoggingDownloader.reset();
                checkPatchUpgrade();
            }
            if (!NumberUtil.isServiceRunning(activity, "com.ixsalia.network.service.DownloadOtaService")) {
                OssFileDownloader.reset();
                checkOtaUpgradeEntry();
            }
        } else {
            if (NumberUtil.hasPendingDownload((Context) activity)) {
                String message = NumberUtil.getUpgradeMessage(activity, "" + NumberUtil.getLocalVersionCode(activity));
                if (null == message) {
                    return;
                }
                getUpdateDialog();
                // Offline, latestVersion falls back to the trimmed local version code, because no
                // server version is available.
                latestVersion = StringUtils.trimTrailingZeros("" + NumberUtil.getLocalVersionCode(activity));
                updateDialog.setLinkedHtmlMessage(message);
                updateDialog.setTitle(activity.getString(R.string.od_updateBtnTxt));
                showInstallPrompt(latestVersion);
            }
            // If both conditions hold, showInstallDialog replaces the install prompt shown just
            // above.
            if (NumberUtil.prepareApkInstall((Context) activity)) {
                showInstallDialog();
            }
        }
    }
    /**
     * Splits on commas and returns an empty list for null or empty input. String.split keeps empty
     * middle items and drops trailing ones: "a,,b" gives [a, "", b] and "a,b," gives [a, b].
     */
    public ArrayList<String> splitToList(String value) {
        ArrayList<String> arrays = new ArrayList<>();
        if(TextUtils.isEmpty(value)){
            return arrays;
        }
        Collections.addAll(arrays, value.split(","));
        return arrays;
    }

    /**
     * Joins items with commas and returns "" for null or empty input. For example, [a, b] gives
     * "a,b". Items are not escaped, so an item such as "x,y" comes back from splitToList as two
     * entries.
     */
    public String joinList(ArrayList<String> arrays) {
        if(arrays == null || arrays.size() ==0){
            return "";
        }
        Iterator it = arrays.iterator();
        StringBuilder strValue = new StringBuilder();
        while (it.hasNext()){
            strValue.append(it.next());
            if(it.hasNext()){
                strValue.append(",");
            }
        }
        return strValue.toString();
    }

}
