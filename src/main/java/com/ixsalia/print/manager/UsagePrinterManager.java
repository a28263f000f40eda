/*
 * Lists the printers configured for one usage, receipt or kitchen. Each call loads the configs
 * from the printer usage store afresh and keeps the printer of every config that has the usage, in
 * the store's order. One instance serves the whole process and holds the application context.
 */
package com.ixsalia.print.manager;

import android.content.Context;

import com.ixsalia.print.PrintDestination;
import com.ixsalia.print.PrinterUsageConfig;
import com.ixsalia.print.model.PrinterConfig;
import com.ixsalia.print.usage.PrinterUsageStore;

import java.util.ArrayList;
import java.util.List;

/** The configured printers of one usage, read from the printer store on each call. */
public class UsagePrinterManager {
    private static UsagePrinterManager instance;
    private final Context context;

    private UsagePrinterManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The first caller's context sets up the instance; later contexts are ignored, and the lock
     * stops two first calls from making two instances.
     */
    public static synchronized UsagePrinterManager getInstance(Context context) {
        if (instance == null) {
            instance = new UsagePrinterManager(context);
        }
        return instance;
    }

    public List<PrinterConfig> getReceiptPrinters() {
        return printersFor(PrintDestination.RECEIPT);
    }

    public List<PrinterConfig> getKitchenPrinters() {
        return printersFor(PrintDestination.KITCHEN);
    }

    /**
     * A config with both receipt and kitchen usages shows up in both lists; with no configs stored
     * the list is empty.
     */
    private List<PrinterConfig> printersFor(PrintDestination usage) {
        List<PrinterConfig> printers = new ArrayList<>();
        for (PrinterUsageConfig config : PrinterUsageStore.getInstance(context).loadConfigs()) {
            if (config.hasUsage(usage)) {
                printers.add(config.getPrinter());
            }
        }
        return printers;
    }
}
