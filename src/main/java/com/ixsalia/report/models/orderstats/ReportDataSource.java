/*
 * Order statistics source contract: extends BaseReportSource with an order count plus order-number
 * string lookup and a string summary.
 */
package com.ixsalia.report.models.orderstats;

import android.util.Pair;

import com.ixsalia.report.models.BaseReportSource;
import com.ixsalia.report.models.ReportCondition;
import com.ixsalia.report.models.ReportOptions;

public interface ReportDataSource extends BaseReportSource {
    Pair<Integer, String> loadOrderNumbers(String filterText, ReportOptions options);

    String[] getSummary(String cachedPageKey, ReportOptions options, ReportCondition filters);
}
