package com.ixsalia.db.cursor;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The sync's bookkeeping: which tables a member upload sends whole, and the window and file of
 * the last data merge. Values are kept until commit() or save().
 */
public class AppConfig {
    /** The window a merge covers: one day. */
    public static final long DEFAULT_DURATION = 24L * 60 * 60 * 1000;
    private final SharedPreferences.Editor editor;

    public AppConfig(Context context) {
        editor = context.getSharedPreferences("sync_config", Context.MODE_PRIVATE).edit();
    }

    /** wholeTable: every row of the table is sent, else only the rows not uploaded yet. */
    public void setTableFlags(boolean wholeTable, String table) {
        editor.putBoolean("wholeTable_" + table, wholeTable);
    }

    public void markTables(boolean wholeTable, String table) {
        setTableFlags(wholeTable, table);
    }

    public void recordSync(long start, long end, String dbPath) {
        editor.putLong("syncStart", start).putLong("syncEnd", end).putString("syncDbPath", dbPath);
    }

    public void commit() {
        editor.commit();
    }

    public void save() {
        commit();
    }
}
