/*
 * Chooses the product report's data source on first use and forwards setSql and buildRows to it,
 * so callers need not know whether rows come from the local database or the server.
 */
package com.ixsalia.report.models.product;

import android.content.Context;

import com.ixsalia.db.AppConfiguration;
import com.ixsalia.report.models.ReportCondition;
import com.ixsalia.report.models.ReportOptions;

import java.util.ArrayList;
import java.util.HashMap;

class ProductSourceSelector implements ProductDataSource {
    private ProductDataSource dataSource;
    private Context context;
    private PeriodProductModel report;

    public ProductSourceSelector(Context context, PeriodProductModel report) {
        this.context = context;
        this.report = report;
    }

    public ProductDataSource getDataSource() {
        if (dataSource == null) {
            // Data mode 0 selects the local SQLite source and any other value the network source;
            // the choice is cached, so a later mode change does not affect this instance.
            if (AppConfiguration.ShopSettingsHolder().getDataMode() == 0) {
                // 数据来自本地
                dataSource = new SqlProductSource(context, report);
            } else {
                //数据来自服务器
                dataSource = new NetworkProductSource(context, report);
            }
        }
        return dataSource;
    }

    @Override
    public ArrayList<HashMap<String, String>> buildRows(ReportOptions options, ReportCondition condition) {
        return getDataSource().buildRows(options, condition);
    }

    @Override
    public void setSql(String sql) {
        getDataSource().setSql(sql);
    }
}
