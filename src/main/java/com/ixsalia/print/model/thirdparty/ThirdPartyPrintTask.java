/*
 * Discovers third-party printers once, on the calling thread. start builds a map keyed by
 * identifier from ThirdPartyPrintManager's printer list. It passes each config through
 * PrinterManager.getPrinter, registers the result with the base task, then finishes.
 */
package com.ixsalia.print.model.thirdparty;

import com.ixsalia.print.model.BasePrintTask;
import com.ixsalia.print.model.PrinterConfig;
import com.ixsalia.print.model.PrinterManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ThirdPartyPrintTask extends BasePrintTask {

    private PrinterManager printManager;

    public ThirdPartyPrintTask(PrinterManager printManager) {
        this.printManager = printManager;
        setState(1);
    }

    /**
     * Keying by identifier drops duplicates: when two printers share an identifier, only the later
     * one in the list is kept.
     */
    private HashMap<String, PrinterConfig> createPrinterMap() {
        HashMap<String, PrinterConfig> printerMap = new HashMap<>();
        ArrayList<ThirdPartyPrinter> allPrinters = ThirdPartyPrintManager.INSTANCE.getPrinterList();
        for (ThirdPartyPrinter printerConfig : allPrinters) {
            printerMap.put(printerConfig.getIdentifier(), printerConfig);
        }
        return printerMap;
    }

    @Override
    public void cancel() {
        // Canceling is not supported
    }

    @Override
    public void start() {
        notifyStarted();
        synchronized (this) {
            HashMap<String, PrinterConfig> printerMap = createPrinterMap();
            for (Map.Entry<String, PrinterConfig> entry : printerMap.entrySet()) {
                registerDevice(printManager.getPrinter(entry.getValue()));
            }
        }
        finish();
    }
}
