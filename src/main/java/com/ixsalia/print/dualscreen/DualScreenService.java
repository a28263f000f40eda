package com.ixsalia.print.dualscreen;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.view.Display;
import android.view.WindowManager;

import com.ixsalia.db.AppConfiguration;

/**
 * Shows the customer-facing presentation on the second display while it runs. Screens bind to it
 * ({@link LocalBinder}) to drive the presentation.
 */
public class DualScreenService extends Service {

    private static volatile boolean running;

    private final IBinder binder = new LocalBinder();
    private DualScreenPresentation presentation;

    public class LocalBinder extends Binder {
        public DualScreenService getService() {
            return DualScreenService.this;
        }
    }

    /** The first display that can show a presentation, or null when the device has none. */
    private static Display findPresentationDisplay(Context context) {
        DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        if (displayManager == null) {
            return null;
        }
        Display[] displays = displayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
        return displays.length > 0 ? displays[0] : null;
    }

    public static boolean isDualScreenSupported(Context context) {
        return findPresentationDisplay(context) != null;
    }

    /** The shop has the second screen switched on and the device has one. */
    public static boolean isDualScreenEnabled(Context context) {
        return AppConfiguration.getShopSettingsHolder().isDualScreenEnabled() && isDualScreenSupported(context);
    }

    public static boolean isRunning(Context context) {
        return running;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
    }

    /** Made on first use, on the presentation display; null when there is none. */
    public DualScreenPresentation getPresentation() {
        if (presentation == null) {
            Display display = findPresentationDisplay(this);
            if (display == null) {
                return null;
            }
            presentation = new DualScreenPresentation(this, display);
            // from Android 11 a presentation made from a service has its own presentation window context, whose window type must stay
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && presentation.getWindow() != null) {
                presentation.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
            presentation.show();
        }
        return presentation;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        getPresentation();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (presentation != null) {
            presentation.dismiss();
            presentation = null;
        }
        running = false;
        super.onDestroy();
    }
}
