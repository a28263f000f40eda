/*
 * Passes summary fetches to a fetcher created on first use, which is always a CashSummaryApi. The
 * constructor's arguments are not stored, so localOnly has no effect on where fetches go.
 */
package com.ixsalia.report.models.cashsummaryreport;

import android.content.Context;

import com.ixsalia.report.models.ReportCondition;
import com.ixsalia.util.network.model.LqkResponse;

public class CashSummaryRepository implements CashSummaryFetcher {

    private CashSummaryFetcher dataSource;

    public CashSummaryRepository(Context context, CashSummaryReport report, boolean localOnly) {
    }

    public CashSummaryFetcher getDataSource() {
        if (dataSource == null) {
            dataSource = new CashSummaryApi();
        }

        return dataSource;
    }

    @Override
    public LqkResponse fetchSummary(ReportCondition condition) {
        return getDataSource().fetchSummary(condition);
    }
}
