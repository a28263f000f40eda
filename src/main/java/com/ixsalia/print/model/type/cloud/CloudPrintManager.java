/*
 * Routes print jobs for cloud printers to a host-registered CloudPrintCallback, which is fetched
 * from PrinterManager on each call rather than kept. A job is sent only when its printer has type
 * 5 and is a CloudPrinterInfo. The brand then picks XinYeRequestBuilder or JiaBoRequestBuilder to
 * turn the contents into a JSON array, and the callback's integer result becomes the job's status
 * code. init only sets a flag that isInitialized reports.
 */
package com.ixsalia.print.model.type.cloud;

import android.content.Context;

import com.ixsalia.print.model.PrintJob;
import com.ixsalia.print.model.PrinterConfig;
import com.ixsalia.print.model.PrinterConnection;
import com.ixsalia.print.model.PrinterManager;
import com.ixsalia.print.model.type.cloud.request.JiaBoRequestBuilder;
import com.ixsalia.print.model.type.cloud.request.XinYeRequestBuilder;

import java.util.ArrayList;

public enum CloudPrintManager implements PrinterConnection {
     INSTANCE;
    private static final String TAG = "CloudPrintManager";
    /**
     * Status codes stored on a job; the callback's return value is read with the same meaning, and
     * getErrorMessage maps each code to text.
     */
    public static final int SUCCESS = 0;
    public static final int ERROR_NO_PRINTER = 1;
    public static final int ERROR_PRINT_FAILED = 2;

    private boolean initialized = false;

    @Override
    public boolean connect(PrinterConfig printer) {
        // Type 5 is what the CloudPrinterInfo constructor passes, so the two checks together
        // accept only cloud printers.
        if(printer.getType() != 5 || !(printer instanceof CloudPrinterInfo))
            return false;

        CloudPrintCallback callback = PrinterManager.INSTANCE.getCloudPrintCallBack();
        if(callback == null) return false;
        return callback.connect(printer);
    }

    public ArrayList<CloudPrinterInfo> getPrinterList() {
        CloudPrintCallback callback = PrinterManager.INSTANCE.getCloudPrintCallBack();
        // With no callback registered an empty list comes back, so callers can iterate without a
        // null check.
        if(callback == null) return new ArrayList<>();
        return callback.listPrinters();
    }

    public void init(Context context) {
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public void print(PrintJob printJob) {
        printJob.markPrinting();
        int priority;
        CloudPrintCallback callback = PrinterManager.INSTANCE.getCloudPrintCallBack();
        // Outcomes: a non-cloud printer gives ERROR_NO_PRINTER; a missing callback gives -1, shown
        // as "Unknown"; a cloud printer of neither known brand gives SUCCESS without sending
        // anything.
        if (printJob.getPrinter().getType() != 5 || !(printJob.getPrinter() instanceof CloudPrinterInfo)) {
            priority = ERROR_NO_PRINTER;
        } else if (null == callback) {
            priority = -1;
        } else {
            CloudPrinterInfo cloudPrinterInfo = (CloudPrinterInfo) printJob.getPrinter();
            if (cloudPrinterInfo.isXinYeCloudPrintType()) {
                priority = callback.sendPrintRequest(XinYeRequestBuilder.INSTANCE.buildRequest(printJob.getContents(), cloudPrinterInfo), printJob.getPrinter());
            } else if(cloudPrinterInfo.isJiaBoCloudPrintType()) {
                priority = callback.sendPrintRequest(JiaBoRequestBuilder.INSTANCE.buildRequest(printJob.getContents(), cloudPrinterInfo), printJob.getPrinter());
            } else {
                priority = SUCCESS;
            }
        }

        // The code goes into the job's priority and its message into the job's name; for example,
        // a callback returning 2 leaves the name "Transfer error" and marks the job failed.
        printJob.setPriority(priority);
        printJob.setName(getErrorMessage(priority));
        if (priority == SUCCESS)
            printJob.markDone();
        else
            printJob.markFailed();
    }

    public int read(PrinterConfig printer, byte[] buffer) {
        // Default operation. Actually not supported.
        if (printer.getType() == 5 && printer instanceof CloudPrinterInfo)
            return ERROR_NO_PRINTER;

        return -1;
    }

    @Override
    public boolean isConnected(PrinterConfig printer) {
        return false;
    }

    public static String getErrorMessage(int error) {
        String msg;
        switch (error) {
            case SUCCESS:
                msg = "Success";
                break;
            case ERROR_NO_PRINTER:
                msg = "No such printer";
                break;
            case ERROR_PRINT_FAILED:
                msg = "Transfer error";
                break;
            default:
                msg = "Unknown";
        }
        return msg;
    }
}
