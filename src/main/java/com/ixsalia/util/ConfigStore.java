package com.ixsalia.util;

import android.content.Context;

import com.ixsalia.db.preference.IxsaliaPreferenceManager;

/** The stored values (account type and the like) under the name the warehouse and sales lists use. */
public class ConfigStore extends IxsaliaPreferenceManager {
    public ConfigStore(Context context) {
        super(context);
    }

    /** Whether the sales list opens with every order's lines shown. */
    public boolean isAutoExpand() {
        return prefs.getBoolean("autoExpand", false);
    }
}
