/*
 * Diagnostic step that runs UsbPrinterDetector over the system USB manager and passes only if a
 * detected printer has the configured vendor and product id. Each detected printer is logged, then
 * a finish line, then the success or failure message.
 */
package com.ixsalia.print.type.usb.diagnose;

import android.content.Context;
import android.hardware.usb.UsbManager;

import com.ixsalia.infrastructure.R;
import com.ixsalia.print.diagnose.DiagnoseStep;
import com.ixsalia.print.model.type.usb.detect.DetectedUsbPrinter;
import com.ixsalia.print.model.type.usb.detect.UsbPrinterDetector;

public class UsbSystemCheck extends DiagnoseStep {
    private Context context;
    private int vendorId;
    private int productId;

    public UsbSystemCheck(Context context, int vendorId, int productId) {
        super(context.getString(R.string.diagnose_usb_printer_sys_title));
        this.context = context;
        this.vendorId = vendorId;
        this.productId = productId;
    }

    @Override
    public void run() {
        // Unlike the other USB steps, this one takes the manager straight from
        // context.getSystemService rather than through SystemServiceHelper.
        UsbPrinterDetector detector
                = new UsbPrinterDetector((UsbManager) context.getSystemService(Context.USB_SERVICE));
        log(context.getString(R.string.diagnose_usb_printer_sys_1));
        boolean found = false;
        // Only devices returned by the detector are considered. A device that is attached but not
        // returned by the detector therefore fails here, even though UsbAndroidCheck can still
        // pass for it.
        for (DetectedUsbPrinter printer : detector.detectPrinters().values()) {
            log(context.getString(R.string.diagnose_usb_printer_sys_1_found) + printer.getDevice().toString());
            if (vendorId == printer.getDevice().getVendorId()
                    && productId == printer.getDevice().getProductId()) {
                found = true;
            }
        }
        log(context.getString(R.string.diagnose_usb_printer_sys_1_finish));
        if (!found) {
            log(context.getString(R.string.diagnose_usb_printer_sys_1_failed));
            markFailed();
            return;
        }
        log(context.getString(R.string.diagnose_usb_printer_sys_1_success));
        markPassed();
    }
}
