package com.ixsalia.print.usage.receipt.model;

import android.content.Context;

import com.ixsalia.print.config.ReceiptPrintSettingsProvider;
import com.ixsalia.print.manager.UsagePrinterManager;
import com.ixsalia.print.model.PrinterConfig;

import java.util.List;

/**
 * The receipt printers and their saved settings (copies, blank lines, paper width), for screens
 * that print receipts of their own such as the reports.
 */
public class ReceiptPrintManager {
    private static ReceiptPrintManager instance;
    private final Context context;

    private ReceiptPrintManager(Context context) {
        this.context = context;
    }

    public static synchronized ReceiptPrintManager getInstance(Context context) {
        if (instance == null) {
            instance = new ReceiptPrintManager(context.getApplicationContext());
        }
        return instance;
    }

    public ReceiptPrintSettings getSavedSettings() {
        return ReceiptPrintSettingsProvider.getInstance(context).getReceiptSettings();
    }

    /** The saved settings, read for the paper width. */
    public ReceiptPrintSettings getPaperSize() {
        return getSavedSettings();
    }

    public List<PrinterConfig> getPrinters() {
        return UsagePrinterManager.getInstance(context).getReceiptPrinters();
    }
}
