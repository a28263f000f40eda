/*
 * Implements the cash-summary report view so that a PosDownloaderAfterLogin receives loaded report
 * data, tagged with the PayTypeItem callback and type fixed at construction.
 */
package com.ixsalia.pos;

import com.ixsalia.report.models.PayTypeItem;
import com.ixsalia.report.models.cashsummaryreport.CashSummaryReport;
import com.ixsalia.report.models.cashsummaryreport.CashSummaryUtil;
import com.ixsalia.report.models.cashsummaryreport.CashSummaryView;

import java.util.ArrayList;

public final class PosDownloadCallback implements CashSummaryView {
    private final PosDownloaderAfterLogin downloader;
    private final PayTypeItem.Callback callback;
    private final int type;

    public PosDownloadCallback(PosDownloaderAfterLogin downloader, PayTypeItem.Callback callback, int type) {
        this.downloader = downloader;
        this.callback = callback;
        this.type = type;
    }

    @Override
    public void showLoading() {
        // A loading notice is answered by asking CashSummaryUtil to refresh this view.
        CashSummaryUtil.refreshView(this);
    }

    @Override
    public final void showData(ArrayList list, double[] amounts, CashSummaryReport report) {
        // Passes the report on unchanged, adding the stored callback and type so the downloader
        // can match the result to its request.
        downloader.onCashSummaryLoaded(callback, type, list, amounts, report);
    }
}
