package com.ixsalia.report.models.y;

import com.ixsalia.report.models.ReportCondition;
import com.ixsalia.report.models.ReportOptions;

import java.util.ArrayList;
import java.util.HashMap;

/** The data of the hourly sales report: the hours of a period, the period's totals, one employee's sales of a day. */
public interface HourlyReportSource {
    /** [0] orders, [1] amount, [2] quantity of the period options.endTime to options.createTime. */
    double[] queryDayTotals(String date, ReportOptions options, ReportCondition condition);

    void setDate(String date);

    /** One row an hour, under a header row a day (options.type: the page from 1; options.title: the limit, empty for all). */
    ArrayList<HashMap<String, String>> queryHourlyReport(ReportOptions options, ReportCondition condition);

    /** What the employee sold from begin to end. */
    double queryEmployeeSales(String date, long employeeId, long begin, long end);
}
