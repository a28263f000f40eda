package com.ixsalia.util.optional;

import android.content.SharedPreferences;

import com.ixsalia.db.ConfigStore;

import java.util.HashSet;
import java.util.Set;

/**
 * The optional functions switched on at this till, by their function code (e.g. "100016", the
 * upgrade): kept in the stored values; a check answers its callback at once.
 */
public final class OptionalFunctionCheckUtil {

    private static final ConfigStore STORE = new ConfigStore("optional_functions");
    private static final String KEY = "codes";

    public interface CheckCallback {
        void onResult(boolean exist);
    }

    private OptionalFunctionCheckUtil() {
    }

    public static void checkFunction(String code, CheckCallback callback) {
        callback.onResult(codes().contains(code));
    }

    public static void addFunction(String code) {
        Set<String> codes = codes();
        codes.add(code);
        save(codes);
    }

    public static void removeFunction(String code) {
        Set<String> codes = codes();
        codes.remove(code);
        save(codes);
    }

    private static Set<String> codes() {
        return new HashSet<>(STORE.prefs().getStringSet(KEY, new HashSet<>()));
    }

    private static void save(Set<String> codes) {
        SharedPreferences.Editor editor = STORE.prefs().edit();
        editor.putStringSet(KEY, codes).apply();
    }
}
