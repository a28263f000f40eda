package com.ixsalia.backup;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.ixsalia.db.shop.PreferenceManager2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 调试模式下的数据库备份，以及备份文件所属商家的 ID
 */
public final class BackupHelper {

    /** the application, kept by checkBackup for the shop id look-ups */
    private static Context appContext;

    private BackupHelper() {
    }

    /**
     * Whether this is a debuggable build, the app's debug mode; with keepContext the application is kept
     * for getShopId.
     */
    public static boolean checkBackup(Context context, boolean keepContext) {
        if (keepContext) {
            appContext = context.getApplicationContext();
        }
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Copies the app's databases into the "debugBackup" folder of its external files, one copy each,
     * replaced on every call.
     */
    public static void handleBackup(Context context) {
        File databases = context.getDatabasePath("x").getParentFile();
        File[] files = databases == null ? null : databases.listFiles();
        File target = new File(context.getExternalFilesDir(null), "debugBackup");
        if (files == null || (!target.isDirectory() && !target.mkdirs())) {
            return;
        }
        for (File file : files) {
            if (file.isFile()) {
                try {
                    copy(file, new File(target, file.getName()));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static void copy(File from, File to) throws IOException {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }

    public static boolean hasShopId() {
        return appContext != null && !getShopId().isEmpty();
    }

    public static String getShopId() {
        return appContext == null ? "" : new PreferenceManager2(appContext).getShopId();
    }
}
