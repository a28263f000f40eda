package com.ixsalia.report.models.product;

import com.ixsalia.report.models.ReportCondition;
import com.ixsalia.report.models.ReportOptions;

import java.util.ArrayList;
import java.util.HashMap;

/** Where the period product report's rows come from (local database or server). */
public interface ProductDataSource {
    /** The rows of the page the options describe: product name, then one value per time column. */
    ArrayList<HashMap<String, String>> buildRows(ReportOptions options, ReportCondition condition);

    /** The local query of the rows, without its limit clause. */
    void setSql(String sql);
}
