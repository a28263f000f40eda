/*
 * Routes connection and print calls for third-party printers to the callback held by
 * PrinterManager. The callback is looked up again on each call, so one set or replaced later takes
 * effect. connect, isConnected and print first require type code 6 and a ThirdPartyPrinter
 * instance. When that check fails, or no callback is set, they fall back to false or an error
 * code. print moves a PrintJob through printing to done or failed, storing the numeric status as
 * its priority and a readable message as its name.
 */
package com.ixsalia.print.model.thirdparty;

import android.content.Context;

import com.ixsalia.print.model.PrintJob;
import com.ixsalia.print.model.PrinterConfig;
import com.ixsalia.print.model.PrinterConnection;
import com.ixsalia.print.model.PrinterManager;

import java.util.ArrayList;

public enum ThirdPartyPrintManager implements PrinterConnection {
    INSTANCE;

    private static final String TAG = "ThirdPartyPrintManager";

    /**
     * These status codes are shared with ThirdPartyPrintCallBack.print, and getErrorMessage turns
     * them into text.
     */
    public static final int SUCCESS = 0;
    public static final int ERROR_NO_PRINTER = 1;
    public static final int ERROR_PRINT_FAILED = 2;

    private boolean initialized = false;

    @Override
    public boolean connect(PrinterConfig printer) {
        if (printer.getType() == 6 && printer instanceof ThirdPartyPrinter) {
            ThirdPartyPrintCallBack callBack = PrinterManager.INSTANCE.getThirdPartyPrintCallBack();
            if (callBack == null) {
                return false;
            } else {
                return callBack.connect(printer);
            }
        } else {
            return false;
        }
    }

    public ArrayList<ThirdPartyPrinter> getPrinterList() {
        ThirdPartyPrintCallBack callBack = PrinterManager.INSTANCE.getThirdPartyPrintCallBack();
        if (callBack == null) {
            return new ArrayList<>();
        } else {
            return callBack.getPrinters();
        }
    }

    /**
     * Any code other than 0, 1 or 2 yields "Unknown", including the -1 that print uses when no
     * callback is set.
     */
    public static String getErrorMessage(int code) {
        switch (code) {
            case ERROR_NO_PRINTER: return "No such printer";
            case ERROR_PRINT_FAILED: return "Transfer error";
            case SUCCESS: return "Success";
        }
        return "Unknown";
    }

    public void init(Context context) {
        initialized = true;
    }

    @Override
    public boolean isConnected(PrinterConfig printer) {
        if (printer.getType() == 6 && printer instanceof ThirdPartyPrinter) {
            ThirdPartyPrintCallBack callBack = PrinterManager.INSTANCE.getThirdPartyPrintCallBack();
            if (callBack == null) {
                return false;
            } else {
                return callBack.isConnected(printer);
            }
        } else {
            return false;
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public void print(PrintJob job) {
        // The job is marked printing before the checks, so even a rejected job passes through
        // printing on its way to failed.
        job.markPrinting();
        int statusCode;
        ThirdPartyPrintCallBack callBack = PrinterManager.INSTANCE.getThirdPartyPrintCallBack();
        if (job.getPrinter().getType() == 6 && job.getPrinter() instanceof ThirdPartyPrinter) {
            if (callBack != null) {
                statusCode = callBack.print(job);
            } else {
                statusCode = -1;
            }
        } else {
            statusCode = ERROR_NO_PRINTER;
        }
        // For example, a job whose printer is not a ThirdPartyPrinter gets priority 1 and the name
        // "No such printer", then is marked failed.
        job.setPriority(statusCode);
        job.setName(getErrorMessage(statusCode));
        if (statusCode == SUCCESS) {
            job.markDone();
        } else {
            job.markFailed();
        }
    }

    public int read(PrinterConfig printerConfig, byte[] out) {
        if (printerConfig.getType() == 6 && printerConfig instanceof ThirdPartyPrinter) {
            return ERROR_NO_PRINTER;
        } else {
            return -1;
        }
    }
}
