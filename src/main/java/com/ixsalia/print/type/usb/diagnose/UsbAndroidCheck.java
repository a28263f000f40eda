/*
 * Diagnostic step that lists every USB device Android's UsbManager reports, logging each one, and
 * passes only if one of them matches the configured vendor and product id. Unlike UsbSystemCheck,
 * it reads the raw device list rather than going through the printer detector, so any matching
 * device counts, whether or not it is a printer.
 */
package com.ixsalia.print.type.usb.diagnose;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import androidx.annotation.NonNull;

import com.ixsalia.infrastructure.R;
import com.ixsalia.print.diagnose.DiagnoseStep;

import java.util.Iterator;

public class UsbAndroidCheck extends DiagnoseStep {
    private Context context;
    private UsbManager usbManager;
    private int vendorId;
    private int productId;

    /**
     * The manager is supplied by the caller and used as given on each run.
     */
    public UsbAndroidCheck(Context context, @NonNull UsbManager usbManager, int vendorId, int productId) {
        super(context.getString(R.string.diagnose_usb_printer_android_title));
        this.context = context;
        this.usbManager = usbManager;
        this.vendorId = vendorId;
        this.productId = productId;
    }

    @Override
    public void run() {
        log(context.getString(R.string.diagnose_usb_printer_android_1));
        Iterator<UsbDevice> iterator = usbManager
                .getDeviceList().values()
                .iterator();
        boolean found = false;
        // The loop does not stop at the first match, so every device is still logged. For example,
        // three attached devices produce three found lines before the finish line.
        for (; iterator.hasNext(); ) {
            UsbDevice device = iterator.next();
            log(context.getString(R.string.diagnose_usb_printer_android_1_found) + device.toString());
            if (vendorId == device.getVendorId()
                    && productId == device.getProductId()) {
                found = true;
            }
        }
        log(context.getString(R.string.diagnose_usb_printer_android_1_finish));
        // found stays false on an empty device list, which fails the step.
        if (found) {
            log(context.getString(R.string.diagnose_usb_printer_android_1_success));
            markPassed();
        } else {
            log(context.getString(R.string.diagnose_usb_printer_android_1_failed));
            markFailed();
        }
    }
}
