package com.ixsalia.report.models;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A report's data source (over the shop database or the server): the rows for a page of a
 * condition, the totals of a period, and the message a report passes on.
 */
public interface BaseReportSource {
    /** A filter (SQL or server side) the report hands over; a source that builds its own ignores it. */
    void setFilter(String filter);

    /** The rows of one page (options.title: the limit clause; options.enabled: paging). */
    ArrayList<HashMap<String, String>> loadReport(ReportOptions options, ReportCondition condition);

    /** The totals of a period for the given query; only the sources of reports with totals have them. */
    default double[] loadSummary(String sql, ReportOptions options, ReportCondition condition) {
        throw new UnsupportedOperationException(getClass().getSimpleName() + " has no totals");
    }
}
