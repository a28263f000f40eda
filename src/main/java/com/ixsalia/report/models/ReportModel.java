package com.ixsalia.report.models;

import android.content.Context;

import app.report.shift.ShiftReportProxy;
import app.report.shift.ShiftReportSource;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The shift hand-over report: one row a shift of the period (who, from when to when, the imprest
 * and the takings), newest first, from the server's shift records; the totals are the number of
 * shifts and the takings of the period.
 */
public class ReportModel extends ReportUtils {
    public static final String KEY_BEGIN_TIME = "beginTime";
    public static final String KEY_END_TIME = "endTime";
    public static final String KEY_DATE_LABEL = "dateLabel";
    public static final String KEY_USER_NAME = "userName";
    public static final String KEY_IMPREST = "imprest";
    public static final String KEY_AMOUNT = "amount";

    /** [0] the number of shifts, [1] their takings; set by the source when it sums them. */
    public double[] summary = new double[2];
    private final ShiftReportSource source;
    private ReportCondition condition;

    public ReportModel(Context context) {
        super(context);
        source = new ShiftReportProxy(context, this);
    }

    @Override
    public void loadData(ReportCondition condition) {
        this.condition = condition;
        lastRows = null;
        pageIndex = 0;
    }

    /** Totals are summed from the rows only when all rows of the period are loaded; a page's come from the server. */
    public boolean isSummaryNeeded() {
        return !isPagingEnabled();
    }

    /** The day a shift ended (its end time written with the report's day and time pattern). */
    public String formatDateLabel(String endTime) {
        int space = endTime.indexOf(' ');
        return space < 0 ? endTime : endTime.substring(0, space);
    }

    private ReportOptions options() {
        ReportOptions options = new ReportOptions();
        // the shift source reads the period from endTime/createTime and the employee from startTime
        options.endTime = condition.getStartTime();
        options.createTime = condition.getEndTime();
        options.startTime = condition.getUserId();
        options.showDetail = !isPagingEnabled();
        options.type = pageIndex + 1;
        options.title = isPagingEnabled() ? String.valueOf(getPageSize()) : "";
        return options;
    }

    @Override
    public ArrayList<HashMap<String, String>> getReportData() {
        return source.loadReport(options(), condition);
    }

    @Override
    protected double[] getSummaryValues() {
        return source.loadSummary(null, options(), condition);
    }
}
