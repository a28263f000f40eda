/*
 * Declares one call that fetches a cash summary for a report condition.
 */
package com.ixsalia.report.models.cashsummaryreport;

import com.ixsalia.report.models.ReportCondition;
import com.ixsalia.util.network.model.LqkResponse;

public interface CashSummaryFetcher {
    LqkResponse fetchSummary(ReportCondition condition);
}
