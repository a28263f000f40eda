package com.ixsalia.report.models.operate;

import com.ixsalia.report.models.ReportCondition;
import com.ixsalia.report.models.ReportOptions;

import java.util.ArrayList;
import java.util.HashMap;

/** Where the daily operating rows come from: the query the report built, then one page (or all) of rows. */
public interface OperateDataSource {
    void setSql(String sql);

    ArrayList<HashMap<String, String>> buildRows(ReportOptions options, ReportCondition condition);
}
