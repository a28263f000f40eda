/*
 * Forwards the spinner dialog's selected position to the activity's onStatusSelected, and passes
 * dialog state changes on to DialogCallbacks.
 */
package com.ixsalia.report.sync;

import com.ixsalia.ui.dialog.DialogCallbacks;
import com.ixsalia.ui.dialog.SpinnerDialog2;

public final class SyncQueueDialogListener implements SpinnerDialog2.SpinnerDialogListener {

    private final OnlineSyncQueueReportActivity activity;

    public SyncQueueDialogListener(OnlineSyncQueueReportActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(int position) {
        activity.onStatusSelected(position);
    }

    public void onStateChanged(boolean state) {
        DialogCallbacks.onStateChanged(this, state);
    }
}
