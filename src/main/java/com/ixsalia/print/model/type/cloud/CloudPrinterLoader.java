/*
 * Background task that registers every printer the cloud callback lists with the host
 * PrinterManager. start runs synchronously. It notifies the start, builds a map keyed by
 * identifier, passes each printer through host.getPrinter before registering it, and then signals
 * the end through notifyCancelled.
 */
package com.ixsalia.print.model.type.cloud;

import com.ixsalia.print.model.BasePrintTask;
import com.ixsalia.print.model.PrinterConfig;
import com.ixsalia.print.model.PrinterManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CloudPrinterLoader extends BasePrintTask {
    private PrinterManager host;

    public CloudPrinterLoader(PrinterManager host) {
        this.host = host;
        setState(1);
    }

    // Get the available printer list.
    private HashMap<String, PrinterConfig> getPrinterMap() {
        HashMap<String, PrinterConfig> printerMap = new HashMap<>();
        List<CloudPrinterInfo> printerList = CloudPrintManager.INSTANCE.getPrinterList();

        // Keyed by identifier, so when two listed printers share one, the later one replaces the
        // earlier.
        for (CloudPrinterInfo printer : printerList) {
            printerMap.put(printer.getIdentifier(), printer);
        }

        return printerMap;
    }

    @Override
    public void start() {
        notifyStarted();

        // Holds this task's lock while registering, so concurrent start calls on the same instance
        // don't interleave.
        synchronized (this) {
            HashMap<String, PrinterConfig> printerMap = getPrinterMap();
            Set<Map.Entry<String, PrinterConfig>> entry = printerMap.entrySet();

            for (Map.Entry<String, PrinterConfig> e : entry) {
                PrinterConfig printerInfo = e.getValue();
                registerDevice(host.getPrinter(printerInfo));
            }
        }

        notifyCancelled();
    }

    @Override
    public void cancel() {
        // Do nothing. This task can not be cancelled.
    }
}
