/*
 * Defers building the sales report source until it is first needed. The context and view are kept,
 * and each call is forwarded to one SalesReportLoader, which is created on the first call and then
 * reused, so running totals from earlier loads carry over.
 */
package com.ixsalia.report.models.sales;

import android.content.Context;

import com.ixsalia.report.models.ReportCondition;
import com.ixsalia.report.models.ReportOptions;

import java.util.ArrayList;
import java.util.HashMap;

public class LazySalesReport implements SalesReport {
    private SalesReport report;
    private Context context;
    private ReportView view;

    public LazySalesReport(Context context , ReportView view){
        //报表在首次使用时才创建
        this.context = context;
        this.view = view;
    }

    /**
     * Builds the loader on the first call and returns the same instance afterwards.
     */
    public SalesReport getReport(){
        if(report == null){
            report = new SalesReportLoader(context,view);
        }
        return report;
    }

    @Override
    public void setFilter(String filter){
        getReport().setFilter(filter);
    }

    @Override
    public ArrayList<HashMap<String, String>> loadReport(ReportOptions options , ReportCondition condition){
        return getReport().loadReport(options,condition);
    }
}
