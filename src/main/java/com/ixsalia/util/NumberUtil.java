package com.ixsalia.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import com.ixsalia.db.ConfigStore;
import com.ixsalia.util.log.Logger2;

import java.io.File;
import java.math.BigInteger;
import java.util.Locale;
import java.util.Map;

/**
 * The till's own version and its upgrade: the downloaded package (apk) and system update (ota)
 * files, the upgrade the server offered (kept in the "upgrade" preferences), and the picture
 * picker of the ordering screens.
 */
public final class NumberUtil {

    private static final String TAG = "NumberUtil";
    private static final String PREFS = "upgrade";
    /** Space a download needs: 200 MB. */
    private static final long REQUIRED_SPACE = 200L * 1024 * 1024;

    /** The picture waiting to be cropped, kept between the picker and the crop screen. */
    public static Uri pendingUri;

    private NumberUtil() {
    }

    private static Context app() {
        return ConfigStore.appContext();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    // ---------------------------------------------------------------- versions

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** This app's version code (0 when unknown). */
    public static int getLocalVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : (int) info.getLongVersionCode();
    }

    public static int getAppVersionCode() {
        return getLocalVersionCode(app());
    }

    public static int getVersionCode(Context context) {
        return getLocalVersionCode(context);
    }

    public static int getInstalledVersion(Context context) {
        return getLocalVersionCode(context);
    }

    /** This app's version name ("" when unknown). */
    public static String getVersionNumber(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /** The device id (ANDROID_ID, hex) as a decimal number. */
    public static String getDecimalValue(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null || id.isEmpty()) return "0";
        try {
            return new BigInteger(id, 16).toString();
        } catch (NumberFormatException e) {
            return id;
        }
    }

    public static float getScale(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /** Whether [latestVersion] (a version code, "2024.5" reads as 2024) is above this app's. */
    public static boolean isNewerVersion(Context context, String latestVersion) {
        return versionOf(latestVersion) > getLocalVersionCode(context);
    }

    private static long versionOf(String version) {
        if (version == null) return 0;
        try {
            return (long) Double.parseDouble(version.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A number (as text) written with at least [width] digits, zeros in front: ("7", 3) gives "007". */
    public static String formatNumber(String number, int width) {
        return String.format(Locale.US, "%0" + Math.max(1, width) + "d", Long.parseLong(number.trim()));
    }

    // ---------------------------------------------------------------- files

    /** The folder downloads go to, ending in "/". */
    public static String getDownloadDir() {
        File base = app().getExternalFilesDir(null);
        if (base == null) base = app().getFilesDir();
        File dir = new File(base, "download");
        if (!dir.exists()) dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }

    public static String getApkFilePath() {
        return getDownloadDir() + "update.apk";
    }

    public static String getOtaFilePath() {
        return getDownloadDir() + "update.zip";
    }

    /** The package's file name: "pos_" and the offered version. */
    public static String buildApkFileName(Map<String, ?> info) {
        Object version = info == null ? null : info.get("fVersion");
        return "pos_" + (version == null ? "latest" : String.valueOf(version)) + ".apk";
    }

    /** A system update was downloaded and waits to be applied. */
    public static boolean isSystemUpdateNeeded() {
        return new File(getOtaFilePath()).exists();
    }

    /** Tells [handler] "1" when there is room for a download, "2" when the storage is too full. */
    public static void checkStorageSpace(Context context, Handler handler) {
        StatFs stat = new StatFs(getDownloadDir());
        String result = stat.getAvailableBytes() >= REQUIRED_SPACE ? "1" : "2";
        Message message = handler.obtainMessage();
        message.obj = result;
        handler.sendMessage(message);
    }

    /** The version code of the package at [path], or 0 when it is no readable package. */
    private static long archiveVersion(Context context, String path) {
        if (!new File(path).exists()) return 0;
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, 0);
        return info == null ? 0 : info.getLongVersionCode();
    }

    /** The server's offered version is one (a version code above 0); the upgrade check offers nothing else. */
    public static boolean checkApkValid(Context context, String latestVersion) {
        return versionOf(latestVersion) > 0;
    }

    /** A downloaded package of [latestVersion] (or newer) is there. */
    private static boolean isApkDownloaded(Context context, String latestVersion) {
        return archiveVersion(context, getApkFilePath()) >= Math.max(1, versionOf(latestVersion));
    }

    /** The offered version is newer and not downloaded yet. */
    public static boolean isApkDownloadNeeded(Context context, String latestVersion) {
        return isNewerVersion(context, latestVersion) && !isApkDownloaded(context, latestVersion);
    }

    /** Keeps the offered upgrade: its version, the server's text and whether it was installed. */
    public static boolean saveUpgradeConfig(Context context, String latestVersion, String info, String installed) {
        return prefs(context).edit()
                .putString("version", latestVersion)
                .putString("info", info)
                .putString("installed", installed)
                .commit();
    }

    /** Clears an older download so the new one starts clean. */
    public static boolean prepareDownload(Context context, String latestVersion) {
        File apk = new File(getApkFilePath());
        if (apk.exists() && !isApkDownloaded(context, latestVersion) && !apk.delete()) return false;
        return apk.getParentFile() != null && (apk.getParentFile().exists() || apk.getParentFile().mkdirs());
    }

    /** A kept upgrade, newer than this app, is downloaded and not installed. */
    public static boolean hasPendingDownload(Context context) {
        SharedPreferences p = prefs(context);
        String version = p.getString("version", null);
        return version != null && !"YES".equals(p.getString("installed", "NO"))
                && isNewerVersion(context, version) && isApkDownloaded(context, version);
    }

    public static boolean prepareApkInstall(Context context) {
        return hasPendingDownload(context);
    }

    /** The text of the kept upgrade, and the version this app is at. */
    public static String getUpgradeMessage(Context context, String localVersion) {
        SharedPreferences p = prefs(context);
        return p.getString("info", "") + " (" + localVersion + " → " + p.getString("version", "") + ")";
    }

    /** Opens the system installer on the downloaded package. */
    public static void installApk(Activity activity) {
        File apk = new File(getApkFilePath());
        if (!apk.exists()) return;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // From API 24 a file:// address may not leave the app; before it the installer reads only file://.
            Uri uri = Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", apk) : Uri.fromFile(apk);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(intent);
        } catch (Exception e) {
            Logger2.e(TAG, "install " + apk + " failed", e);
        }
    }

    public static void installPendingApk(Activity activity) {
        if (hasPendingDownload(activity)) installApk(activity);
    }

    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) return false;
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (info.service != null && className.equals(info.service.getClassName())) return true;
        }
        return false;
    }

    // ---------------------------------------------------------------- feedback

    /**
     * Sends the typed feedback (its feature, its type, e.g. "COMMENT", and its text) with this app's
     * version to the version service's feedback endpoint, off the calling thread. The result goes to
     * [handler]: what 1 without a network, 0 when the server gave no answer, 2 with its reply (JSON)
     * in obj.
     */
    public static void submitFeedback(Context context, Handler handler, String feature, String feedbackType, String content) {
        if (!com.ixsalia.util.NetworkUtils.isNetworkAvailable(context)) {
            handler.obtainMessage(1).sendToTarget();
            return;
        }
        Map<String, String> params = new java.util.HashMap<>();
        params.put("versionId", String.valueOf(getLocalVersionCode(context)));
        params.put("feature", feature);
        params.put("submitType", feedbackType);
        params.put("feedbackContent", content);
        io.reactivex.schedulers.Schedulers.io().scheduleDirect(() -> {
            String reply = HttpUtil.postParams(com.ixsalia.pos.core.ServerUrls.instance.versionReplyMore(), context, params);
            if (reply == null || reply.isEmpty() || "-1".equals(reply)) {
                handler.obtainMessage(0).sendToTarget();
            } else {
                handler.obtainMessage(2, reply).sendToTarget();
            }
        });
    }

    /** The same send under the name the upgrade's feature feedback dialog (FeedbackDialog) calls. */
    public static void sendFeedback(Context context, Handler handler, String feature, String feedbackType, String content) {
        submitFeedback(context, handler, feature, feedbackType, content);
    }

    // ---------------------------------------------------------------- pictures

    /** Opens the picture picker; the result comes back under [requestCode] 10012. */
    public static void startImagePick(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, 10012);
    }

    /** Opens the system crop screen on [uri] for a square picture. */
    public static void cropImage(Uri uri, Activity activity, int requestCode) {
        pendingUri = uri;
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 500);
        intent.putExtra("outputY", 500);
        intent.putExtra("return-data", false);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            Logger2.e(TAG, "no crop screen", e);
        }
    }
}
