/*
 * Diagnostic step that sends a one-line test print to the matching USB device through the print
 * pipeline. run finds the device, converts it to a UsbPrinter, builds a PrintContent, creates a
 * job through PrinterManager and hands the job to UsbPrintManager. Pass or fail is set from the
 * job's status listener rather than directly in run. A missing device or a failed conversion fails
 * the step immediately.
 */
package com.ixsalia.print.type.usb.diagnose;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.ixsalia.infrastructure.R;
import com.ixsalia.print.diagnose.DiagnoseStep;
import com.ixsalia.print.model.PrintContent;
import com.ixsalia.print.model.PrinterManager;
import com.ixsalia.print.model.PrintJob;
import com.ixsalia.print.model.type.usb.UsbPrintManager;
import com.ixsalia.print.model.type.usb.UsbPrinter;
import com.ixsalia.util.view.SystemServiceHelper;

public class UsbTransmitCheck extends DiagnoseStep {
    private Context context;
    private int vendorId;
    private int productId;

    public UsbTransmitCheck(Context context, int vendorId, int productId) {
        super(context.getString(R.string.diagnose_usb_printer_transmit_title));
        this.context = context;
        this.vendorId = vendorId;
        this.productId = productId;
    }

    @Override
    public void run() {
        UsbManager usbManager = (UsbManager) SystemServiceHelper.getSystemService(context, Context.USB_SERVICE);
        UsbPrintManager printManager = UsbPrintManager.INSTANCE;
        UsbDevice device = null;
        // There is no break here, so with several matching devices the last one listed is used,
        // whereas UsbPermissionCheck stops at the first.
        for (UsbDevice inListDevice : usbManager.getDeviceList().values()) {
            if (inListDevice.getVendorId() == vendorId
                    && inListDevice.getProductId() == productId) {
                device = inListDevice;
            }
        }
        if (device == null) {
            log(context.getString(R.string.diagnose_usb_printer_device_not_found));
            markFailed();
            return;
        }
        // A null result means the manager did not accept the device as a printer, and the step
        // fails.
        UsbPrinter printer = printManager.convertDeviceToPrinter(device);
        if (printer == null) {
            log(context.getString(R.string.diagnose_usb_printer_not_printer));
            markFailed();
            return;
        }

        PrintContent.Builder builder = new PrintContent.Builder();
        builder.appendLine("hello printer\n");
        PrintContent content = builder.build();
        PrintJob.StatusListener listener = new PrintJob.StatusListener() {
            @Override
            public void onStatusChanged(PrintJob job, int status) {
                // Calls for a job that is not yet finished are ignored; only a finished job
                // settles the step.
                if (job.isFinished()) {
                    // A finished job passes only when its status equals 4. Any other finished
                    // status logs the failure text followed by the job name.
                    if (job.getStatus() == 4) {
                        // These calls are qualified with the outer instance so that the step, not
                        // the listener, is logged to and marked.
                        UsbTransmitCheck.this.log(context.getString(R.string.diagnose_state_pass));
                        UsbTransmitCheck.this.markPassed();
                    } else {
                        UsbTransmitCheck.this.log(context.getString(R.string.diagnose_usb_printer_transmit_failed)
                                + job.getName());
                        UsbTransmitCheck.this.markFailed();
                    }
                }
            }
        };
        PrintJob job = PrinterManager.INSTANCE.getPrinter(printer).createJob(content);
        // The listener is attached before print is called, so status changes raised while printing
        // still reach it.
        job.setStatusListener(listener);
        printManager.print(job);
    }
}
