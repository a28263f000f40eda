package com.ixsalia.mobileopentable;

import com.ixsalia.ui.dialog.ConfirmDialog;

/** The account was signed in on another phone: confirming signs in again (the link connects again). */
class ReloginDialogListener implements ConfirmDialog.ConfirmListener {
    private final OrderResultActivity activity;

    ReloginDialogListener(OrderResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        activity.showProgress();
        activity.reconnect();
    }

    @Override
    public void onCancel() {
    }
}
