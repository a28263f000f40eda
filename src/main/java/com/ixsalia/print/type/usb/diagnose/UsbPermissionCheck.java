/*
 * Diagnostic step that finds the first attached USB device matching the vendor and product id and
 * passes only if the app already holds permission for it. A missing device fails with the
 * not-found message.
 */
package com.ixsalia.print.type.usb.diagnose;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.ixsalia.infrastructure.R;
import com.ixsalia.print.diagnose.DiagnoseStep;
import com.ixsalia.util.view.SystemServiceHelper;

public class UsbPermissionCheck extends DiagnoseStep {
    private Context context;
    private int vendorId;
    private int productId;

    public UsbPermissionCheck(Context context, int vendorId, int productId) {
        super(context.getString(R.string.diagnose_usb_printer_permission_title));
        this.context = context;
        this.vendorId = vendorId;
        this.productId = productId;
    }

    @Override
    public void run() {
        UsbManager usbManager = (UsbManager) SystemServiceHelper.getSystemService(context, Context.USB_SERVICE);
        UsbDevice device = null;
        for (UsbDevice inListDevice : usbManager.getDeviceList().values()) {
            if (inListDevice.getVendorId() == vendorId
                    && inListDevice.getProductId() == productId) {
                device = inListDevice;
                // Stopping at the first match means that, when duplicates are attached, only the
                // first listed device's permission is checked.
                break;
            }
        }
        if (device == null) {
            log(context.getString(R.string.diagnose_usb_printer_device_not_found));
            markFailed();
            return;
        }
        // hasPermission only reports the current grant and does not prompt the user, so no
        // permission request is made by this step.
        if (!usbManager.hasPermission(device)) {
            log(context.getString(R.string.diagnose_usb_printer_permission_failed));
            markFailed();
        } else {
            log(context.getString(R.string.diagnose_state_pass));
            markPassed();
        }

    }
}
