package com.ixsalia.util;

import android.content.Context;

import com.ixsalia.db.shop.PreferenceManager2;

/**
 * The signed-in user's stored values (PreferenceManager2) with the lock screen's own two: whether
 * it is on and its password.
 */
public class PreferenceStore extends PreferenceManager2 {
    private static final String LOCK_ENABLED = "lockScreenEnabled";
    private static final String LOCK_PASSWORD = "lockScreenPassword";

    public PreferenceStore(Context context) {
        super(context);
    }

    public boolean isLockScreenEnabled() {
        return prefs.getBoolean(LOCK_ENABLED, false);
    }

    public String getLockScreenPassword() {
        return prefs.getString(LOCK_PASSWORD, "");
    }

    public void setLockScreen(boolean enabled, String password) {
        edit().putBoolean(LOCK_ENABLED, enabled).putString(LOCK_PASSWORD, password).apply();
    }
}
