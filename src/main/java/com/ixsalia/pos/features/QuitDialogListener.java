/*
 * Reacts to the quit confirmation by finishing the host activity; cancelling leaves everything as
 * it is.
 */
package com.ixsalia.pos.features;

import com.ixsalia.ui.dialog.ConfirmDialog;

/** The quit prompt: confirming leaves the export screen, cancelling stays. */
class QuitDialogListener implements ConfirmDialog.ConfirmListener {
    private final ScanOrderExportFragment fragment;

    QuitDialogListener(ScanOrderExportFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onConfirm() {
        // The activity is null once the fragment is detached. Then confirming does nothing instead
        // of failing.
        if (fragment.getActivity() != null) {
            fragment.getActivity().finish();
        }
    }

    @Override
    public void onCancel() {
    }
}
