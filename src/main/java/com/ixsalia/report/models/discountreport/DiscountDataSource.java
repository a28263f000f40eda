/*
 * Price-change report source that adds two calls: one returning a page of order numbers with their
 * count, one returning a day's totals as strings.
 */
package com.ixsalia.report.models.discountreport;

import android.util.Pair;

import com.ixsalia.report.models.BaseReportSource;
import com.ixsalia.report.models.ReportCondition;

/**
 * Source of the price change report data.
 */

public interface DiscountDataSource extends BaseReportSource {

    Pair<Integer, String> fetchOrderNos(String sql, ReportCondition user, int option, int moreOption);

    String[] fetchDayTotals(String sql, ReportCondition user);

}
