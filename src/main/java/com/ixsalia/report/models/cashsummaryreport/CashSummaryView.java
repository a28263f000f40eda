/*
 * Callbacks a cash summary screen receives: one to show loading, one to show pay-type rows with
 * numeric totals and the report.
 */
package com.ixsalia.report.models.cashsummaryreport;

import com.ixsalia.report.models.PayTypeItem;

import java.util.ArrayList;

public interface CashSummaryView {
    void showLoading();

    void showData(ArrayList<PayTypeItem> items, double[] doubles, CashSummaryReport report);
}
