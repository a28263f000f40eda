/*
 * Keeps at most one LoadingDialog per activity in a weak map. show replaces and closes any earlier
 * dialog of that activity, and dismiss removes the entry under the lock and closes the dialog on
 * the activity's UI thread.
 */
package com.ixsalia.ui.dialog;

import android.app.Activity;

import java.util.Map;
import java.util.WeakHashMap;

/** One waiting dialog per screen while its background work runs; dismiss may be called from any thread. */
public final class ProgressDialogHelper {
    private static final Map<Activity, LoadingDialog> SHOWN = new WeakHashMap<>();

    private ProgressDialogHelper() {
    }

    /**
     * Builds and shows the dialog in place, so it runs on the main thread.
     */
    public static void show(Activity activity) {
        LoadingDialog dialog = new LoadingDialog(activity);
        dialog.setCancelable(false);
        LoadingDialog previous;
        synchronized (SHOWN) {
            previous = SHOWN.put(activity, dialog);
        }
        if (previous != null) {
            activity.runOnUiThread(previous::dismiss);
        }
        dialog.show();
    }

    public static void dismiss(Activity activity) {
        // A null activity is ignored.
        if (activity == null) {
            return;
        }
        LoadingDialog dialog;
        synchronized (SHOWN) {
            dialog = SHOWN.remove(activity);
        }
        if (dialog != null) {
            activity.runOnUiThread(dialog::dismiss);
        }
    }
}
