/*
 * Diagnostic step that counts attached USB devices carrying the configured vendor and product id.
 * A count of zero fails with the not-found message, two or more fails as a duplication, and
 * exactly one passes.
 */
package com.ixsalia.print.type.usb.diagnose;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.ixsalia.infrastructure.R;
import com.ixsalia.print.diagnose.DiagnoseStep;
import com.ixsalia.util.view.SystemServiceHelper;

public class UsbDuplicationCheck extends DiagnoseStep {
    private Context context;
    private int vendorId;
    private int productId;

    public UsbDuplicationCheck(Context context, int vendorId, int productId) {
        super(context.getString(R.string.diagnose_usb_printer_duplication_title));
        this.context = context;
        this.vendorId = vendorId;
        this.productId = productId;
    }

    @Override
    public void run() {
        // The manager is looked up at run time, so the count reflects whatever is attached when
        // the step runs.
        UsbManager usbManager = (UsbManager) SystemServiceHelper.getSystemService(context, Context.USB_SERVICE);
        int count = 0;
        for (UsbDevice device :
                usbManager.getDeviceList().values()) {
            if (device.getVendorId() == vendorId
                    && device.getProductId() == productId) {
                count++;
            }
        }
        if (count == 0) {
            log(context.getString(R.string.diagnose_usb_printer_device_not_found));
            markFailed();
            return;
        }
        // For example, two identical printers give a count of 2 and fail. The other USB steps look
        // devices up only by this id pair, so they could not tell the two apart.
        boolean duplication = count >= 2;
        if (duplication) {
            log(context.getString(R.string.diagnose_usb_printer_duplication_1_failed));
            markFailed();
        } else {
            log(context.getString(R.string.diagnose_usb_printer_duplication_1_success));
            markPassed();
        }
    }
}
