package com.ixsalia.db;

import com.ixsalia.db.shop.PreferenceManager2;

/** Shared look-ups of the data layer. */
public class DbCommonMethod {
    /** The signed-in shop's stored values. */
    public static PreferenceManager2 getPreferenceManager() {
        return new PreferenceManager2(ConfigStore.appContext());
    }

    public static PreferenceManager2 getIxsaliaPreferenceManager() {
        return getPreferenceManager();
    }
}
