/*
 * Hands out a new handle on each call that reads the receipt print settings through
 * ReceiptSettingsStore. Every getter ends in the same load, so each call reads the stored settings
 * again, or the defaults when none are stored.
 */
package com.ixsalia.print.usage.receipt.model;

import android.content.Context;

/**
 * The receipt printing data of the shop: its receipt print settings.
 */
public class ReceiptPrintData {
    private final Context context;

    private ReceiptPrintData(Context context) {
        // Keeps the application context rather than the caller's, so a handle kept longer than an
        // activity doesn't hold on to it.
        this.context = context.getApplicationContext();
    }

    public static ReceiptPrintData getInstance(Context context) {
        return new ReceiptPrintData(context);
    }

    public static ReceiptPrintData from(Context context) {
        return getInstance(context);
    }

    public ReceiptPrintSettings getSettings() {
        return ReceiptSettingsStore.getInstance(context).load();
    }

    public ReceiptPrintSettings getConfig() {
        return getSettings();
    }

    public ReceiptPrintSettings getPrintData() {
        return getSettings();
    }
}
