package com.ixsalia.report.onlinepay;

import com.ixsalia.ui.dialog.SpinnerDialog2;

/** The online pay report's pay type picker: the picked row becomes the report's pay type filter. */
class OtherPayLayout implements SpinnerDialog2.SpinnerDialogListener {
    private final OnlinePayReportActivity activity;

    OtherPayLayout(OnlinePayReportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(int index) {
        activity.onPayModeSelected(index);
    }
}
