/*
 * Adapts a spinner dialog to the receipt preview screen: a picked position goes to the activity's
 * QR code option handler, and a confirm hands this listener and the print flag to
 * DialogCallbacks.dispatchResult.
 */
package com.ixsalia.print.usage.receipt;

import com.ixsalia.ui.dialog.SpinnerDialog2;
import com.ixsalia.ui.dialog.DialogCallbacks;

public final class PreviewActivityDialogListener implements SpinnerDialog2.SpinnerDialogListener {
    private final ReceiptPreviewActivity activity;

    public PreviewActivityDialogListener(ReceiptPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(int position) {
        activity.onQrcodeOptionSelected(position);
    }

    @Override
    public void onConfirm(boolean isPrint) {
        DialogCallbacks.dispatchResult(this, isPrint);
    }
}
