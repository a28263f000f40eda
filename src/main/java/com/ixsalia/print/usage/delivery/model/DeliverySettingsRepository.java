/*
 * Process-wide singleton that loads and saves delivery settings through
 * ReceiptPrintSettingsProvider and lists printer configurations from PrinterConfigStore.
 * getSettings returns the provider's object with a null title replaced by the shop name when the
 * shop table can be opened. saveSettings accepts any PrintConfigurable but stores only delivery
 * settings.
 */
package com.ixsalia.print.usage.delivery.model;

import android.content.Context;

import com.ixsalia.db.bpartnercharge.ShopDao;
import com.ixsalia.print.config.PrintConfigurable;
import com.ixsalia.print.i0.PrintSettingsRepository;
import com.ixsalia.print.i0.PrinterConfigStore;
import com.ixsalia.print.i0.ReceiptPrintSettingsProvider;
import com.ixsalia.print.model.PrinterConfig;
import com.ixsalia.print.model.PrinterManager;

import java.util.List;

public class DeliverySettingsRepository implements PrintSettingsRepository {

    /**
     * volatile so the double-checked lock in getInstance publishes a fully constructed instance to
     * other threads.
     */
    private static volatile DeliverySettingsRepository instance;
    private Context context;
    private PrinterConfigStore settingsStore;

    private DeliverySettingsRepository(Context context) {
        this.context = context;
        PrinterManager printerManager = PrinterManager.INSTANCE;
        settingsStore = PrinterConfigStore.getInstance(context);
    }

    public static DeliverySettingsRepository getInstance(Context context) {
        if (instance == null) {
            synchronized (DeliverySettingsRepository.class) {
                if (instance == null) {
                    // Keeps the application context so the singleton does not hold an activity;
                    // the first caller's context is used and later ones are ignored.
                    instance = new DeliverySettingsRepository(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public DeliveryPrintSettings getSettings() {
        DeliveryPrintSettings settings = ReceiptPrintSettingsProvider.getInstance(context)
                .getDeliverySettings();
        // Only a null title is filled in; an empty title is kept as is.
        if (settings.getTitle() == null) {
            ShopDao shopDao = null;
            // If ShopDao cannot be created the error is only logged and the title stays null.
            try {
                shopDao = new ShopDao(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (shopDao != null) {
                settings.setTitle(shopDao.findShopData().shopName);
            }
        }
        return settings;
    }

    public void saveSettings(PrintConfigurable settings) {
        // Any other PrintConfigurable type is silently ignored.
        if (settings instanceof DeliveryPrintSettings) {
            ReceiptPrintSettingsProvider.getInstance(context).saveDeliverySettings(
                    (DeliveryPrintSettings) settings
            );
        }
    }

    public List<PrinterConfig> getPrintItems() {
        return settingsStore.getPrinterConfigs();
    }
}
