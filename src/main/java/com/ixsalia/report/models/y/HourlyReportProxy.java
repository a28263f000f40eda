/*
 * Stands in for the hourly report source and creates the server-backed HourlyReportModel only on
 * the first call, then forwards every call unchanged to that single instance. The context and view
 * given to the constructor are held until then and passed to the model.
 */
package com.ixsalia.report.models.y;

import android.content.Context;

import com.ixsalia.report.models.ReportCondition;
import com.ixsalia.report.models.ReportOptions;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 按时段报表数据源，延迟创建实际实现
 */
public class HourlyReportProxy implements HourlyReportSource {

    /**
     * Null until getDelegate first runs; after that it is reused by all later calls.
     */
    private HourlyReportSource delegate;

    private HourlyReportView view;
    private Context context;

    public HourlyReportProxy(Context context, HourlyReportView view) {
        this.context = context;
        this.view = view;
    }

    /**
     * Lazily builds the model with the stored context and view, so constructing the proxy does no
     * work.
     */
    public HourlyReportSource getDelegate() {
        if (delegate == null) {
            delegate = new HourlyReportModel(this.context, this.view);
        }
        return delegate;
    }

    @Override
    public double[] queryDayTotals(String date, ReportOptions options, ReportCondition condition) {
        return getDelegate().queryDayTotals(date, options, condition);
    }

    @Override
    public void setDate(String date) {
        getDelegate().setDate(date);
    }

    @Override
    public ArrayList<HashMap<String, String>> queryHourlyReport(ReportOptions options, ReportCondition condition) {
        return getDelegate().queryHourlyReport(options, condition);
    }

    @Override
    public double queryEmployeeSales(String date, long employeeId, long begin, long end) {
        return getDelegate().queryEmployeeSales(date, employeeId, begin, end);
    }
}
