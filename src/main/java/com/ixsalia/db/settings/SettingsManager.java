package com.ixsalia.db.settings;

import com.ixsalia.db.DbQueryHelper;
import com.ixsalia.db.shop.PreferenceManager2;

/** The signed-in shop's stored values, as the data merge reads them. */
public class SettingsManager {
    public static PreferenceManager2 getInstance() {
        return DbQueryHelper.getDbHelper();
    }

    public static String getDefaultTypeId() {
        return getInstance().getDefaultTypeId();
    }
}
