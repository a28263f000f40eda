/*
 * Reads signing certificates as char strings. One method reads the running app's certificates
 * through PackageManager; the other reads an APK file on disk by driving PackageParser through
 * reflection. For a file, a parser is created, the archive is parsed into a package object,
 * certificates are collected into it, and its mSignatures field is read. Both the constructor and
 * parsePackage take different arguments before Lollipop than from Lollipop on.
 */
package app.theme;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.util.DisplayMetrics;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ApkSignatureUtil {

    /**
     * Scans every installed package for the app's own package name and returns the first
     * signature's char string, or null when no entry matches.
     */
    public static String getInstalledSignature(Context context) {
        String packageName = context.getApplicationInfo().packageName;
        PackageManager pm = context.getPackageManager();
        for (PackageInfo packageInfo : pm.getInstalledPackages(PackageManager.GET_SIGNATURES)) {
            if (packageInfo.packageName.equals(packageName)) {
                return packageInfo.signatures[0].toCharsString();
            }
        }
        return null;
    }

    @SuppressLint("PrivateApi")
    public static String getApkSignature(String archiveFilePath) throws Exception {
        Object mPackageParser = createPackageParser(archiveFilePath);
        Object pkg = parsePackageObject(archiveFilePath, mPackageParser);
        // The order matters: mSignatures is read from the package object only after
        // collectCertificates has been invoked on it with flags 0. A missing method or field
        // throws to the caller.
        Method collectCerts = mPackageParser.getClass().getDeclaredMethod("collectCertificates", pkg.getClass(), Integer.TYPE);
        collectCerts.invoke(mPackageParser, pkg, 0);
        Field mSignatures = pkg.getClass().getDeclaredField("mSignatures");
        mSignatures.setAccessible(true);
        Signature[] signatures = (Signature[]) mSignatures.get(pkg);
        return signatures[0].toCharsString();
    }

    /**
     * 解析 package 对象
     *
     * @param packageFilePath path
     * @param mPackageParser  对象
     * @return package Object
     * @throws Exception e
     */
    private static Object parsePackageObject(String packageFilePath, Object mPackageParser) throws Exception {
        Method parsePackageMethod;
        Object[] args;
        // From Lollipop on, parsePackage takes (File, int); earlier it takes (File, String,
        // DisplayMetrics, int), so the path as text and default display metrics are also supplied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            parsePackageMethod = mPackageParser.getClass().getDeclaredMethod("parsePackage", new Class[]{File.class, int.class});
            args = new Object[]{new File(packageFilePath), 0};
        } else {
            DisplayMetrics mDisplayMetrics = new DisplayMetrics();
            mDisplayMetrics.setToDefaults();
            parsePackageMethod = mPackageParser.getClass().getDeclaredMethod("parsePackage", new Class[]{File.class, String.class, DisplayMetrics.class, Integer.TYPE});
            args = new Object[]{new File(packageFilePath), packageFilePath, mDisplayMetrics, 0};
        }
        parsePackageMethod.setAccessible(true);
        return parsePackageMethod.invoke(mPackageParser, args);
    }

    /**
     * 创建 PackageParser 对象
     */
    private static Object createPackageParser(String packagePath) throws Exception {

        // The class is looked up by name at runtime. From Lollipop on it is built with no
        // arguments, and earlier with the archive path.
        Class<?> packageParserClass = Class.forName("android.content.pm.PackageParser");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return packageParserClass.getDeclaredConstructor().newInstance();
        } else {
            return packageParserClass.getDeclaredConstructor(String.class).newInstance(packagePath);
        }
    }
}
