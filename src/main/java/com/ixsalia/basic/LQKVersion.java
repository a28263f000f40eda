package com.ixsalia.basic;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.HashMap;

/**
 * Version, edition and environment of the running build. Every value comes from the {@link Info}
 * that the application creates in onCreate (RootApplication.createVersionInfo) and hands to
 * {@link #init}, so none of these may be read before the application has been created.
 */
public final class LQKVersion {

    /** App mode of the lite edition; 0 is the full edition. */
    public static final int APP_MODE_LITE = 1;
    /** App mode of the retail edition. */
    public static final int APP_MODE_RETAIL = 2;

    private static Context context;
    private static Info info;

    private LQKVersion() {
    }

    /** Keeps the application's version info; returns it. */
    public static Info init(Context appContext, Info versionInfo) {
        context = appContext;
        info = versionInfo;
        return versionInfo;
    }

    /** What the application declares about its build. */
    public interface Info {
        String getProductCode();

        String getChannelId();

        String getVersionName();

        int getVersionType();

        HashMap<String, Class<?>> getLaunchClasses();

        int getReleaseType();

        int getAppMode();

        String getEnvironment();

        boolean isDualScreenAdvertEnabled();

        boolean isTestEnvironment();

        boolean isTrialVersion();
    }

    /** The application's own version settings, as CrashApplication declares them. */
    public interface VersionConfig extends Info {
    }

    private static Info info() {
        return info;
    }

    public static String getVersionName() {
        return info().getVersionName();
    }

    /** The version code of the installed package; 0 when the package manager can't tell. */
    public static int getVersionCode() {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getChannel() {
        return info().getChannelId();
    }

    public static int getType() {
        return info().getVersionType();
    }

    public static int getServerType() {
        return info().getReleaseType();
    }

    public static String getEnvironment() {
        return info().getEnvironment();
    }

    public static String getEnv() {
        return getEnvironment();
    }

    public static String getBuildType() {
        return getEnvironment();
    }

    public static String getBrand() {
        return info().getProductCode();
    }

    public static String getClientBrand() {
        return getBrand();
    }

    public static String getClientVersion() {
        return getVersionName();
    }

    public static String getEdition() {
        return getBrand();
    }

    public static boolean isDebug() {
        return info().isTestEnvironment();
    }

    public static boolean isDebugBuild() {
        return isDebug();
    }

    public static boolean isDebugVersion() {
        return isDebug();
    }

    public static boolean isLite() {
        return info().getAppMode() == APP_MODE_LITE;
    }

    public static boolean isLiteEdition() {
        return isLite();
    }

    public static boolean isRetail() {
        return info().getAppMode() == APP_MODE_RETAIL;
    }

    public static String getIndustry() {
        return isRetail() ? "retail" : "catering";
    }

    /** Recharge gifts belong to the full editions; the lite edition hides them. */
    public static boolean isSupportChargeGift() {
        return !isLite();
    }

    /** A trial build must be replaced by a released one. */
    public static boolean isUpdateRequired() {
        return info().isTrialVersion();
    }

    /** The activity that the build names for a screen key, or null when it names none. */
    public static Class<?> getActivityClass(String key) {
        HashMap<String, Class<?>> classes = info().getLaunchClasses();
        return classes == null ? null : classes.get(key);
    }
}
