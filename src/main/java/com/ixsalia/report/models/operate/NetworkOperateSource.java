/*
 * Fetches per-day sales summaries from the server and turns each JSON record into a row of display
 * strings keyed by OperateReport's column labels. The request carries the condition's time range
 * and employee. It borrows the report's shared Time object, date format and currency symbol, so
 * rows follow the report's current settings.
 */
package com.ixsalia.report.models.operate;

import android.content.Context;
import android.text.format.Time;

import com.ixsalia.network.NetworkClient;
import com.ixsalia.pos.core.ServerUrls;
import com.ixsalia.report.models.ReportCondition;
import com.ixsalia.report.models.ReportOptions;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.StringUtils;
import com.ixsalia.util.helpers.JsonUtils;
import com.ixsalia.util.helpers.NumberFormatter;
import com.ixsalia.util.helpers.ToastUtils;
import com.ixsalia.util.network.model.LqkResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NetworkOperateSource implements OperateDataSource {
    private Context context;
    private OperateReport operateReport;

    public NetworkOperateSource(Context context, OperateReport operateReport) {
        this.context = context;
        this.operateReport = operateReport;
    }

    @Override
    public void setSql(String sql) {

    }

    @Override
    public ArrayList<HashMap<String, String>> buildRows(ReportOptions options, ReportCondition condition) {

        ArrayList<HashMap<String, String>> rows = new ArrayList<>();

        // An empty title means no paging clause, so the whole result is wanted and hasMore is left
        // as it was.
        boolean isFull = options.title.length() == 0;

        HashMap<String, Object> map = new HashMap<>();
        map.put("start", condition.getStartTime());
        map.put("end", condition.getEndTime());
        map.put("employeeID", condition.getUserId());
        NetworkClient client = new NetworkClient();

        String jsonStr;
        try {
            LqkResponse lqkResponse = client.request(client.toRequestBody(map), ServerUrls.instance.daySummaryReport(), 1);
            // On a failed response the server message is shown as a toast and an empty list is
            // returned; on success the same message field carries the JSON payload.
            if (!lqkResponse.isSuccess()) {
                ToastUtils.instance.showText(lqkResponse.getMessage());
                return rows;
            }
            jsonStr = lqkResponse.getMessage();
            ArrayList<Map<String, String>> products = JsonUtils.parseJsonArray(jsonStr);
            if (products == null) {
                return rows;
            }

            // A page that came back full, for example 20 records with page size 20, means more may
            // follow.
            if (!isFull) {
                operateReport.setHasMore(products.size() >= operateReport.getPageSize());
            }
            for (Map<String, String> product : products) {
                HashMap<String, String> row = new HashMap<>();
                // nDateTime is treated as epoch milliseconds and written into the report's shared
                // Time, which is then formatted; the day label is derived from that formatted
                // text.
                operateReport.time.set(CommonUtil.parseLong(product.get("nDateTime")));
                String dateTime = operateReport.time.format(operateReport.getDateFormat());
                row.put(OperateReport.KEY_DATE, dateTime);
                row.put("day", operateReport.getDay(dateTime));
                double amount = StringUtils.toDouble(product.get("amount"));
                row.put(OperateReport.KEY_AMOUNT, operateReport.currencySymbol + NumberFormatter.instance.formatOrKeep(context, amount, true));
                int orderNoCount = CommonUtil.parseInt(product.get("orderNoCount"));
                row.put(OperateReport.KEY_ORDER_COUNT, NumberFormatter.instance.formatOrKeep(context, orderNoCount, false));
                // Averages are forced to 0 when their divisor is 0. For example, amount 120 with 8
                // orders and 30 products gives a customer price of 15, 3.75 products per order and
                // a product price of 4.
                double customerPrice = orderNoCount == 0 ? 0 : amount / orderNoCount;
                row.put(OperateReport.KEY_CUSTOMER_PRICE, operateReport.currencySymbol + NumberFormatter.instance.formatOrKeep(context, customerPrice, true));
                double productCount = StringUtils.toDouble(product.get("productCount"));
                row.put(OperateReport.KEY_PRODUCT_COUNT, NumberFormatter.instance.formatOrKeep(context, productCount, false));
                double avgNumber = orderNoCount == 0 ? 0 : productCount * 1.0 / orderNoCount;
                row.put(OperateReport.KEY_CUP_COUNT_AVERAGE, NumberFormatter.instance.formatOrKeep(context, avgNumber, false));
                double avgPrice = productCount == 0 ? 0 : amount / productCount;
                row.put(OperateReport.KEY_CUP_PRICE_AVERAGE, operateReport.currencySymbol + NumberFormatter.instance.formatOrKeep(context, avgPrice, true));
                rows.add(row);
            }
        } catch (Exception e1) {
            // Any failure is only printed, and rows built before it are still returned.
            e1.printStackTrace();
        }

        return rows;
    }
}
