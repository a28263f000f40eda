/*
 * Connects a confirm dialog to an OrderDetailsRoot: confirming finishes it, cancelling hands
 * control back to it, and the extra button does nothing.
 */
package com.ixsalia.report.ui;

import com.ixsalia.report.transactiondetail.OrderDetailsRoot;
import com.ixsalia.ui.dialog.ConfirmDialog;

class OrderDetailsListener implements ConfirmDialog.ConfirmListener {
    final OrderDetailsRoot root;

    OrderDetailsListener(OrderDetailsRoot root) {
        this.root = root;
    }

    @Override
    public void onConfirm() {
        root.finish();
    }

    @Override
    public void onCancel() {
        root.handleConfirmDialogCancel();
    }

    @Override
    public void onExtra() {
        // do nothing
    }
}
