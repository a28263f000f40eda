package com.ixsalia.pos;

import android.app.Activity;

import com.ixsalia.ui.dialog.QrcodeDialog;

import java.util.Iterator;
import java.util.WeakHashMap;

/**
 * The takeaway platforms' binding by scanning: shows the platform's binding address as a QR code for the shop owner
 * to scan with the platform's app; once the screen learns the shop is bound, its QR code closes.
 */
public final class ScanCodeHelper {

    /** The QR code each screen shows. */
    private static final WeakHashMap<Activity, QrcodeDialog> SHOWN = new WeakHashMap<>();

    private ScanCodeHelper() {
    }

    /** Shows the binding address as a QR code titled title; nothing when there is no address yet. */
    public static void startScan(Activity activity, String url, String title) {
        if (url == null || url.isEmpty()) {
            return;
        }
        // Each dialog holds its screen, so the entries of destroyed screens are removed here.
        for (Iterator<Activity> it = SHOWN.keySet().iterator(); it.hasNext(); ) {
            if (it.next().isDestroyed()) {
                it.remove();
            }
        }
        QrcodeDialog dialog = new QrcodeDialog(activity);
        QrcodeDialog previous = SHOWN.put(activity, dialog);
        if (previous != null) {
            previous.dismiss();
        }
        dialog.showQrcode(url, title);
    }

    public static void bindScanCode(Activity activity, String url, String title) {
        startScan(activity, url, title);
    }

    public static void showScanCode(Activity activity, String url, String title) {
        startScan(activity, url, title);
    }

    /** The screen's shop is bound (or not): a bound shop needs no more scanning. */
    public static void updateBindStatus(Activity activity, boolean bound) {
        QrcodeDialog dialog = SHOWN.get(activity);
        if (bound && dialog != null) {
            dialog.dismiss();
            SHOWN.remove(activity);
        }
    }

    public static void setBindState(Activity activity, boolean bound) {
        updateBindStatus(activity, bound);
    }
}
