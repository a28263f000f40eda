package com.ixsalia.pos;

import android.app.Activity;

import com.ixsalia.ui.dialog.QrcodeDialog;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.WeakHashMap;

/**
 * The takeaway platforms' binding by scanning: shows the platform's binding address as a QR code for the shop owner
 * to scan with the platform's app; once the screen learns the shop is bound, its QR code closes.
 */
public final class ScanCodeHelper {

    /**
     * The QR code each screen shows. The dialog holds its screen, so it is held weakly here (a shown dialog is held by
     * its window); a strong value would keep its weak key, the screen, from ever being collected.
     */
    private static final WeakHashMap<Activity, WeakReference<QrcodeDialog>> SHOWN = new WeakHashMap<>();

    private ScanCodeHelper() {
    }

    /** Shows the binding address as a QR code titled title; nothing when there is no address yet. */
    public static void startScan(Activity activity, String url, String title) {
        if (url == null || url.isEmpty()) {
            return;
        }
        // The entries of destroyed screens are removed here.
        for (Iterator<Activity> it = SHOWN.keySet().iterator(); it.hasNext(); ) {
            if (it.next().isDestroyed()) {
                it.remove();
            }
        }
        QrcodeDialog dialog = new QrcodeDialog(activity);
        WeakReference<QrcodeDialog> replaced = SHOWN.put(activity, new WeakReference<>(dialog));
        QrcodeDialog previous = replaced != null ? replaced.get() : null;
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
        WeakReference<QrcodeDialog> shown = SHOWN.get(activity);
        QrcodeDialog dialog = shown != null ? shown.get() : null;
        if (bound && dialog != null) {
            dialog.dismiss();
            SHOWN.remove(activity);
        }
    }

    public static void setBindState(Activity activity, boolean bound) {
        updateBindStatus(activity, bound);
    }
}
