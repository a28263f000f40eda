/*
 * Keeps at most one progress dialog per activity in a static weak map. Each static entry point
 * runs its body through ThreadUtil.runOnMainThread. It first purges entries whose activity is
 * destroyed, then reuses or creates that activity's dialog; a show call on a dialog that is
 * already showing changes nothing. Both show variants share the cached instance and differ only in
 * whether a touch outside closes it.
 */
package com.ixsalia.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;

import com.ixsalia.infrastructure.R;
import com.ixsalia.print.util.ThreadUtil;
import com.ixsalia.util.CommonUtil;

import java.util.Iterator;
import java.util.WeakHashMap;

public class LoadingDialog2 extends BaseDialog2 {

    /**
     * One cached dialog per activity. Each dialog holds its activity, so entries of destroyed
     * activities are removed on the next call.
     */
    private static WeakHashMap<Activity, LoadingDialog2> dialogs = new WeakHashMap<>();

    private static void removeDestroyed() {
        // Removing through the key iterator is what lets entries be dropped during the loop
        // without a ConcurrentModificationException.
        Iterator<Activity> it = dialogs.keySet().iterator();
        while (it.hasNext()) {
            Activity key = it.next();
            if (key == null || CommonUtil.isActivityDestroyed(key)) {
                it.remove();
            }
        }
    }

    public LoadingDialog2(Context context) {
        super(context);
        // requestFeature must come before setContentView, because requesting a window feature
        // after content is added throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_progress);
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    public static void dismissLoading(final Activity activity) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                removeDestroyed();

                LoadingDialog2 dialog = dialogs.get(activity);
                // Does nothing for a gone activity or for one with no showing dialog; the
                // dismissed instance stays cached for the next show.
                if (activity != null && !CommonUtil.isActivityDestroyed(activity) && dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

    }

    public static void showLoading(final Activity activity) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                removeDestroyed();
                if (CommonUtil.isActivityInvalid(activity)) {
                    return;
                }
                LoadingDialog2 dialog = dialogs.get(activity);
                if (dialog == null) {
                    dialog = new LoadingDialog2(activity);
                    dialogs.put(activity, dialog);
                }
                if (!dialog.isShowing()) {
                    // Set on each show because the cached instance may last have been shown
                    // cancelable by showCancelableLoading.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
            }
        });
    }

    public static void showCancelableLoading(final Activity activity) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                removeDestroyed();
                LoadingDialog2 dialog = dialogs.get(activity);
                if (dialog == null) {
                    dialog = new LoadingDialog2(activity);
                    dialogs.put(activity, dialog);
                }
                if (!dialog.isShowing()) {
                    // This flag stays on the cached instance until showLoading turns it off again.
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                }
            }
        });
    }
}
