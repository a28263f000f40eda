package com.ixsalia.db.shop;

import android.content.Context;

import com.ixsalia.db.preference.IxsaliaPreferenceManager;

/** The stored values under the name most of the data layer uses. */
public class PreferenceManager2 extends IxsaliaPreferenceManager {
    public PreferenceManager2(Context context) {
        super(context);
    }

    /** Readies the stored values: SharedPreferences reads each as it is asked for, so nothing is loaded ahead. */
    public void loadPreference() {
    }

    /** The shop database. */
    public android.database.sqlite.SQLiteDatabase getDatabase() {
        return com.ixsalia.db.cursor.ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection();
    }
}
