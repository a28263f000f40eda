/*
 * Fetches per-product sales for a time-of-day period from the server and formats them as rows for
 * PeriodProductModel. buildRows derives today's period bounds from ReportOptions and picks a paged
 * or a full-detail endpoint. It then maps each JSON record's fields to the model's columns.
 * Failures are shown as toasts posted to the main thread.
 */
package com.ixsalia.report.models.product;

import android.content.Context;
import android.text.format.Time;

import com.ixsalia.network.NetworkClient;
import com.ixsalia.pos.core.ServerUrls;
import com.ixsalia.print.util.ThreadUtil;
import com.ixsalia.report.models.ReportCondition;
import com.ixsalia.report.models.ReportOptions;
import com.ixsalia.util.StringUtils;
import com.ixsalia.util.helpers.JsonUtils;
import com.ixsalia.util.helpers.NumberFormatter;
import com.ixsalia.util.helpers.ToastUtils;
import com.ixsalia.util.network.model.LqkResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NetworkProductSource implements ProductDataSource {
    private PeriodProductModel report;

    public NetworkProductSource(Context context, PeriodProductModel report) {
        this.report = report;
    }

    @Override
    public void setSql(String sql) {

    }

    @Override
    public ArrayList<HashMap<String, String>> buildRows(ReportOptions options, ReportCondition condition) {
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();

        Time tmpTime = new Time();

        //本期开始时间
        tmpTime.setToNow();
        // Time.set takes second, minute, hour, day, month and year, so options.pageHeight is
        // today's start hour, and normalize(false) returns epoch milliseconds. With pageHeight 9
        // and columnCount 17, the period runs from 09:00 to 17:00 local time today.
        tmpTime.set(0, 0, options.pageHeight, tmpTime.monthDay, tmpTime.month, tmpTime.year);
        long timePeriodStart = tmpTime.normalize(false);
        //本期结束时间
        tmpTime.setToNow();
        tmpTime.set(0, 0, options.columnCount, tmpTime.monthDay, tmpTime.month, tmpTime.year);
        long timePeriodEnd = tmpTime.normalize(false);
        String title = options.title;

        HashMap<String, Object> map = new HashMap<>();
        map.put("start", condition.getStartTime());
        map.put("end", condition.getEndTime());
        // In detail mode no page or limit is sent and title is cleared, so the result counts as
        // full and hasMore is not touched; otherwise options.type is the page and options.title
        // the limit.
        if (!options.showDetail) {
            map.put("page", options.type);
            map.put("limit", options.title);
        } else {
            title = "";
        }
        map.put("employeeID", condition.getUserId());
        map.put("timePeriodStart", timePeriodStart);
        map.put("timePeriodEnd", timePeriodEnd);
        map.put("startHour", options.pageHeight);

        boolean isFull = title.length() == 0;
        NetworkClient client = new NetworkClient();
        String jsonStr;
        try {

            LqkResponse lqkResponse = client.request(client.toRequestBody(map), options.showDetail ? ServerUrls.instance.periodProductSalesAllReport() : ServerUrls.instance.periodProductSalesReport(), 1);
            if (lqkResponse.isSuccess()) {
                jsonStr = lqkResponse.getMessage();
            } else {
                // The toast is posted to the main thread, so buildRows can be called from a worker
                // thread.
                ThreadUtil.runOnMainThread(() -> ToastUtils.instance.showText(lqkResponse.getMessage()));
                return rows;
            }
            ArrayList<Map<String, String>> products = JsonUtils.parseJsonArray(jsonStr);
            if (products == null) {
                return rows;
            }

            if (!isFull) {
                // A response at least one page long marks the report as having more rows.
                report.setHasMore(products.size() >= report.getPageSize());
            }

            for (Map<String, String> product : products) {
                HashMap<String, String> row = new HashMap<>();
                row.put(PeriodProductModel.KEY_PRODUCT_NAME, product.get("productName"));
                // Each value is read from the JSON field named by the pair's second element and
                // stored, group-formatted, under its first element.
                for (int i = 0; i < report.columns.size(); i++) {
                    double value = StringUtils.toDouble(product.get(report.columns.get(i).second));
                    row.put(report.columns.get(i).first, NumberFormatter.instance.formatValueGrouped(value, false, true));
                }
                rows.add(row);
            }
        } catch (Exception e1) {
            // Exceptions are logged and shown, and no partial rows are returned.
            e1.printStackTrace();
            rows.clear();
            ThreadUtil.runOnMainThread(() -> ToastUtils.instance.showText(e1.toString()));
        }
        return rows;
    }
}
