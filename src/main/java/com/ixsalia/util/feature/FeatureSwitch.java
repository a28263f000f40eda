package com.ixsalia.util.feature;

import com.ixsalia.db.ConfigStore;

/**
 * The shop's feature switches by feature code (e.g. "100015", printing adverts on the platforms' receipts), kept in
 * the "feature_switch" preferences; a feature with nothing stored is off.
 */
public final class FeatureSwitch {

    public interface Callback {
        void onResult(boolean exist);
    }

    private static final ConfigStore STORE = new ConfigStore("feature_switch");

    private FeatureSwitch() {
    }

    /** Answers whether the feature is on. */
    public static void query(String code, Callback callback) {
        callback.onResult(STORE.bool(code, false));
    }
}
