package com.ixsalia.util.reddot;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixsalia.util.AppGlobals;

import java.util.HashSet;
import java.util.Set;

/**
 * The red dots (new-item marks) of the menus, by key: a dot added stays, and a screen asks whether
 * its key has one.
 */
public final class RedDotHelper {
    private static final String PREFS = "red_dots";
    private static final String KEYS = "keys";

    /** The answer to hasDot. */
    public interface DotCallback {
        void onResult(boolean hasDot);
    }

    private RedDotHelper() {
    }

    private static SharedPreferences prefs() {
        Context context = AppGlobals.INSTANCE.getApplication();
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static Set<String> keys(SharedPreferences prefs) {
        return prefs == null ? new HashSet<>() : new HashSet<>(prefs.getStringSet(KEYS, new HashSet<>()));
    }

    /** Tells the callback whether the key has a dot. */
    public static void hasDot(String key, DotCallback callback) {
        callback.onResult(keys(prefs()).contains(key));
    }

    /** Puts a dot on the key. */
    public static void addDot(String key) {
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            return;
        }
        Set<String> keys = keys(prefs);
        keys.add(key);
        prefs.edit().putStringSet(KEYS, keys).apply();
    }
}
