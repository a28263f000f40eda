/*
 * Routes a confirm dialog's buttons to the order details screen: confirm finishes the screen,
 * cancel calls setMemberData(false), and the extra button does nothing.
 */
package com.ixsalia.report.transactiondetail;

import com.ixsalia.ui.dialog.ConfirmDialog;

class OrderDetailsDialogListener implements ConfirmDialog.ConfirmListener {
    final OrderDetailsRoot root;

    OrderDetailsDialogListener(OrderDetailsRoot root) {
        this.root = root;
    }

    @Override
    public void onConfirm() {
        root.finish();
    }

    @Override
    public void onCancel() {
        root.setMemberData(false);
    }

    @Override
    public void onExtra() {

    }
}
