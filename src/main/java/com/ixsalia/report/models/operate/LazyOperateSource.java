/*
 * Defers creating the operate report's NetworkOperateSource until it is first needed, then reuses
 * it; setSql and buildRows both go through getDataSource, so whichever is called first creates it.
 */
package com.ixsalia.report.models.operate;

import android.content.Context;

import com.ixsalia.report.models.ReportCondition;
import com.ixsalia.report.models.ReportOptions;

import java.util.ArrayList;
import java.util.HashMap;

public class LazyOperateSource implements OperateDataSource {
    /**
     * Null until the first forwarded call; after that, every call shares this one instance, built
     * with the given context and report.
     */
    private OperateDataSource dataSource;
    private Context context;
    private OperateReport report;

    public LazyOperateSource(Context context, OperateReport report) {
        this.context = context;
        this.report = report;
    }

    public OperateDataSource getDataSource() {
        if (dataSource == null) {
            // 数据来自服务器
            dataSource = new NetworkOperateSource(context, report);
        }

        return dataSource;
    }

    @Override
    public void setSql(String sql) {
        getDataSource().setSql(sql);
    }

    @Override
    public ArrayList<HashMap<String, String>> buildRows(ReportOptions options, ReportCondition condition) {
        return getDataSource().buildRows(options, condition);
    }
}
