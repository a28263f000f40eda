/*
 * Decides whether the configured hardware counts as ready. A skip setting forces false. Otherwise
 * the printer, device-setting, card-reader binding and customer display connection checks must all
 * pass, and then a stored status flag gives the result.
 */
package com.ixsalia.hardware;

import android.content.Context;

import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.pos.hardware.CustomerDisplayConfig;
import com.ixsalia.pos.hardware.CustomerDisplaySettings;
import com.ixsalia.print.cardreader.CardReaderBindingStore;
import com.ixsalia.print.model.PrinterManager;

/**
 * Checks whether the configured hardware is ready.
 */
public final class HardwareStatusChecker {

    /**
     * Synchronized on the class, so concurrent callers run the checks one at a time. The
     * application context is passed to every lookup below.
     */
    public static synchronized boolean isHardwareReady(Context context) {
        Context appContext = context.getApplicationContext();
        PreferenceManager2 preferenceManager = new PreferenceManager2(appContext);
        try {
            // A skipped check reports not ready, never ready.
            if (preferenceManager.isHardwareCheckSkipped()) {
                return false;
            }

            PrinterManager printerManager = PrinterManager.getInstance(appContext);
            boolean printerReady = printerManager.isConnected(printerManager.getPrinters());

            boolean kdsReady = preferenceManager.isDeviceReady(preferenceManager.getDeviceSetting());

            CardReaderBindingStore bindingStore = CardReaderBindingStore.getInstance(appContext);
            boolean openTableReady = bindingStore.isConnected(bindingStore.getDevices());

            CustomerDisplaySettings customerDisplaySettings = CustomerDisplayConfig.INSTANCE.getSettings();
            boolean customerDisplayReady = CustomerDisplayConfig.INSTANCE.isConnected(customerDisplaySettings);

            // All four queries above run before this test, even when an earlier one has already
            // failed.
            if (!printerReady || !kdsReady || !openTableReady || !customerDisplayReady) {
                return false;
            }

            return preferenceManager.isHardwareStatusOk();
        } finally {
            // Runs on every exit, including the early returns and any exception, so the preference
            // manager is always closed.
            preferenceManager.close();
        }
    }
}
