package com.ixsalia.pos.industry.weiorder;

import com.ixsalia.ui.dialog.ConfirmDialog;

/** The quit-save question: its sure (right) button saves, the other leaves without saving. */
final class QuitSaveDialogListener implements ConfirmDialog.ConfirmListener {
    private final TakeOutMarketingActivity activity;

    QuitSaveDialogListener(TakeOutMarketingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        activity.exit();
    }

    @Override
    public void onCancel() {
        activity.save();
    }
}
