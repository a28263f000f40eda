/*
 * Reacts to a settlement confirm dialog: cancelling unticks the dialog's print checkbox and stores
 * print-check as disabled, while extra and confirm do nothing.
 */
package com.ixsalia.main;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.ui.dialog.ConfirmDialog;

class PosSettlementDialogCallback implements ConfirmDialog.ConfirmListener {
    private final PosActivitySettlementDialog dialog;

    PosSettlementDialogCallback(PosActivitySettlementDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCancel() {
        // isUpdatingPrintCheck is raised only around setChecked, marking that change as made by
        // code.
        dialog.isUpdatingPrintCheck = true;
        dialog.print_check.setChecked(false);
        dialog.isUpdatingPrintCheck = false;
        RootApplication.getDbHelper().setPrintCheckEnabled(false);
    }

    @Override
    public void onExtra() {

    }

    @Override
    public void onConfirm() {

    }
}
