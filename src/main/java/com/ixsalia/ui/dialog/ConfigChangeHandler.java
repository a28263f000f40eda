package com.ixsalia.ui.dialog;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * Applies a changed configuration (locale, font scale, orientation) to an activity's resources,
 * which systems before API 24 do not always do for activities that handle the change themselves.
 */
public final class ConfigChangeHandler {

    private ConfigChangeHandler() {
    }

    public static void onConfigChanged(Activity activity, Configuration newConfig) {
        if (activity == null || newConfig == null) {
            return;
        }
        Resources resources = activity.getResources();
        resources.updateConfiguration(newConfig, resources.getDisplayMetrics());
    }
}
