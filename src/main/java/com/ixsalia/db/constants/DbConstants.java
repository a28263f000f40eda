package com.ixsalia.db.constants;

import com.ixsalia.db.ConfigStore;

import java.io.File;

/** Paths of the app's data and the values the sync calls pass. */
public class DbConstants {
    /** When true, only the main database is opened: the monthly document databases stay closed. */
    public static boolean LQ_DISABLE_SHOP_DATABASES = false;

    /** Sync mode passed to table syncs: 1 uploads and downloads. */
    public static final int SYNC_MODE = 1;
    public static int syncFlag = SYNC_MODE;
    /** Upload type of member records. */
    public static final int MEMBER_UPLOAD_TYPE = 2;
    /** Start of the sync window: the epoch, i.e. everything. */
    public static long syncStartTime = 0L;
    public static long syncTarget = syncStartTime;

    /** The app's own folder; cached pictures and files live below it. */
    public static String rootPath = new File(ConfigStore.appContext().getFilesDir(), "ixsalia").getPath();
    /** Folder of the monthly document databases. */
    public static String dbPath = new File(rootPath, "db").getPath();

    /** When the shop started (millis) and its year; set at start from the shop's record. */
    public static long shopStartTime = 1325347200000L;
    public static int shopStartYear = 2012;
}
