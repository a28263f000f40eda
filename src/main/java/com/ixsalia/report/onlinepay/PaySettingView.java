package com.ixsalia.report.onlinepay;

import com.ixsalia.ui.dialog.SpinnerDialog2;

/** The online pay report's status picker: the picked row becomes the report's order (or refund) status filter. */
class PaySettingView implements SpinnerDialog2.SpinnerDialogListener {
    private final OnlinePayReportActivity activity;

    PaySettingView(OnlinePayReportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(int index) {
        activity.onOrderStatusSelected(index);
    }
}
