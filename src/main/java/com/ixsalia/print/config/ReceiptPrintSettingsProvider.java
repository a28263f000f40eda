package com.ixsalia.print.config;

import android.content.Context;

import com.ixsalia.print.usage.kitchen.settings.KitchenPrintSettings;
import com.ixsalia.print.usage.kitchen.settings.KitchenSettingsStore;
import com.ixsalia.print.usage.receipt.model.ReceiptPrintSettings;
import com.ixsalia.print.usage.receipt.model.ReceiptSettingsStore;

/** The print settings of each usage as their stores hold them, read anew on each call. */
public class ReceiptPrintSettingsProvider {
    private static ReceiptPrintSettingsProvider instance;
    private final Context context;

    private ReceiptPrintSettingsProvider(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ReceiptPrintSettingsProvider getInstance(Context context) {
        if (instance == null) {
            instance = new ReceiptPrintSettingsProvider(context);
        }
        return instance;
    }

    public ReceiptPrintSettings getReceiptSettings() {
        return ReceiptSettingsStore.getInstance(context).load();
    }

    /** Stores the receipt print settings (the receipt advert registration sets its QR code type). */
    public void saveSettings(ReceiptPrintSettings settings) {
        ReceiptSettingsStore.getInstance(context).save(settings);
    }

    public KitchenPrintSettings getKitchenSettings() {
        return KitchenSettingsStore.getInstance(context).load();
    }
}
