package com.ixsalia.print.model;

import android.content.Context;

import com.ixsalia.print.model.network.SocketPrinter;
import com.ixsalia.print.model.thirdparty.ThirdPartyPrintCallBack;
import com.ixsalia.print.model.thirdparty.ThirdPartyPrintManager;
import com.ixsalia.print.model.type.cloud.CloudPrintCallback;
import com.ixsalia.print.model.type.cloud.CloudPrintManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends print jobs to the connection for their printer's type (network sockets, cloud and
 * third-party printers through the callbacks the application sets), one job after another on a
 * print thread, and keeps one printer record per printer identifier.
 */
public enum PrinterManager {
    INSTANCE;

    private final Map<String, BluetoothPrinter> printers = new LinkedHashMap<>();
    private final ExecutorService printThread = Executors.newSingleThreadExecutor();
    private CloudPrintCallback cloudPrintCallBack;
    private ThirdPartyPrintCallBack thirdPartyPrintCallBack;

    public static PrinterManager getInstance(Context context) {
        return INSTANCE;
    }

    public void init(Context context) {
        SocketPrinter.INSTANCE.init(context);
        CloudPrintManager.INSTANCE.init(context);
        ThirdPartyPrintManager.INSTANCE.init(context);
    }

    /** The connection that serves this printer's type; null for types with none here. */
    private PrinterConnection connectionFor(PrinterConfig printer) {
        switch (printer.getType()) {
            case PrinterConfig.TYPE_NET:
                return SocketPrinter.INSTANCE;
            case PrinterConfig.TYPE_CLOUD_PRINTER:
                return CloudPrintManager.INSTANCE;
            case PrinterConfig.TYPE_THIRD_PARTY_PRINTER:
                return ThirdPartyPrintManager.INSTANCE;
            default:
                return null;
        }
    }

    /** The record for this printer, made on first use. */
    public synchronized BluetoothPrinter getPrinter(PrinterConfig config) {
        BluetoothPrinter printer = printers.get(config.getIdentifier());
        if (printer == null || !printer.getConfig().equals(config)) {
            printer = new BluetoothPrinter(config, 1);
            printers.put(config.getIdentifier(), printer);
        }
        return printer;
    }

    public synchronized List<BluetoothPrinter> getPrinters() {
        return new ArrayList<>(printers.values());
    }

    /** Queues the job; a printer without a connection fails it. */
    public void print(final PrintJob job) {
        printThread.execute(() -> {
            PrinterConnection connection = connectionFor(job.getPrinter());
            if (connection == null) {
                job.setName("Cannot connect to printer");
                job.markFailed();
            } else {
                connection.print(job);
            }
        });
    }

    public void print(List<PrintJob> jobs) {
        for (PrintJob job : jobs) {
            print(job);
        }
    }

    /** Tries the job's printer; the job ends done (connected) or failed. */
    public void connect(final PrintJob job) {
        printThread.execute(() -> {
            job.markPrinting();
            if (connectNow(job.getPrinter())) {
                job.markDone();
            } else {
                job.markFailed();
            }
        });
    }

    /** Tries the printer in the background and records the outcome on its config. */
    public void connect(final PrinterConfig printer) {
        printThread.execute(() -> printer.setConnected(connectNow(printer)));
    }

    private boolean connectNow(PrinterConfig printer) {
        PrinterConnection connection = connectionFor(printer);
        return connection != null && connection.connect(printer);
    }

    public boolean isConnected(PrinterConfig printer) {
        PrinterConnection connection = connectionFor(printer);
        return printer.isConnected() || (connection != null && connection.isConnected(printer));
    }

    public boolean isNetPrintAvailable() {
        return SocketPrinter.INSTANCE.isInitialized();
    }

    /** No USB connection is served here: USB printers are devices this build has no stand-in for. */
    public boolean isUsbPrintAvailable() {
        return false;
    }

    public CloudPrintCallback getCloudPrintCallBack() {
        return cloudPrintCallBack;
    }

    public void setCloudPrintCallBack(CloudPrintCallback callBack) {
        this.cloudPrintCallBack = callBack;
    }

    public ThirdPartyPrintCallBack getThirdPartyPrintCallBack() {
        return thirdPartyPrintCallBack;
    }

    public void setThirdPartyPrintCallBack(ThirdPartyPrintCallBack callBack) {
        this.thirdPartyPrintCallBack = callBack;
    }
}
