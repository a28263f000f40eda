/*
 * Reads and writes typed values in one private shared-preferences file named at construction,
 * fetching the running application reflectively on each call so callers pass no context. Doubles
 * are kept as their raw long bits.
 */
package com.ixsalia.db;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * The shared-preferences file behind the app's and the shop's settings. The context is the
 * running application, so the settings can be read before any screen exists.
 */
public class ConfigStore {
    /**
     * Stores built with the same name read and write the same values.
     */
    private final String name;

    public ConfigStore(String name) {
        this.name = name;
    }

    public static Context appContext() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            // Reflection failures surface as an unchecked exception instead of a checked one.
            throw new IllegalStateException("no application", e);
        }
    }

    public SharedPreferences prefs() {
        return appContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public boolean bool(String key, boolean def) { return prefs().getBoolean(key, def); }
    public int integer(String key, int def) { return prefs().getInt(key, def); }
    public long lng(String key, long def) { return prefs().getLong(key, def); }
    public String str(String key, String def) { return prefs().getString(key, def); }
    public double dbl(String key, double def) {
        // The default is encoded too, so a missing key decodes back to exactly def; such keys must
        // be read through dbl, not lng.
        return Double.longBitsToDouble(prefs().getLong(key, Double.doubleToLongBits(def)));
    }

    /**
     * Each put opens its own editor and applies it asynchronously.
     */
    public void put(String key, boolean v) { prefs().edit().putBoolean(key, v).apply(); }
    public void put(String key, int v) { prefs().edit().putInt(key, v).apply(); }
    public void put(String key, long v) { prefs().edit().putLong(key, v).apply(); }
    public void put(String key, String v) { prefs().edit().putString(key, v).apply(); }
    /**
     * Storing the bits keeps full double precision, which a float would lose.
     */
    public void put(String key, double v) { prefs().edit().putLong(key, Double.doubleToLongBits(v)).apply(); }
}
