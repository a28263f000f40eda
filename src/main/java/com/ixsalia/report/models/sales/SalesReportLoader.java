/*
 * Fetches sales ranking rows from the server and turns them into display maps for a ReportView.
 * loadReport builds request parameters from the options and condition, and picks the paged or
 * load-all endpoint. It reads grand totals from the "sum" object on the first page, then formats
 * each row and computes its share of those totals. The totals are kept in fields, so later pages
 * depend on an earlier first-page or load-all call on the same instance.
 */
package com.ixsalia.report.models.sales;

import android.content.Context;

import com.ixsalia.network.NetworkClient;
import com.ixsalia.pos.core.ServerUrls;
import com.ixsalia.print.util.ThreadUtil;
import com.ixsalia.report.models.ReportCondition;
import com.ixsalia.report.models.ReportOptions;
import com.ixsalia.util.StringUtils;
import com.ixsalia.util.helpers.JsonUtils;
import com.ixsalia.util.helpers.NumberFormatter;
import com.ixsalia.util.helpers.ToastUtils;
import com.ixsalia.util.network.model.ApiResponse;
import com.ixsalia.vip.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SalesReportLoader implements SalesReport {

    /**
     * Grand totals from the last first-page or load-all response, used as the denominators for the
     * row percentages.
     */
    private double totalQty = 0.0;
    private double totalAmount = 0.0;

    private Context context;
    private ReportView view;

    public SalesReportLoader(Context context, ReportView view) {
        this.context = context;
        this.view = view;
    }


    @Override
    public void setFilter(String filter) {
        //我们不用外部的filter，在下面内部构建
    }

    @Override
    public ArrayList<HashMap<String, String>> loadReport(ReportOptions options, ReportCondition condition) {
        ArrayList<HashMap<String,String>> data = new ArrayList<>();
        // The page limit doubles as a flag: it is cleared when loading everything, and an empty
        // value means no paging state is reported.
        String filter = options.limit;
        //根据放回的数据进行处理
        HashMap<String, Object> params = new HashMap<>();
        params.put("start", condition.getStartTime());
        params.put("end", condition.getEndTime());
        params.put("employeeID", condition.getEmployeeId());


        if (!options.loadAll) {
            params.put("page", options.page);
            params.put("limit", options.limit);
        } else {
            filter = "";
        }
        // isAll is true when loading everything, and also when the limit is empty. In either case
        // hasMore is left unchanged.
        boolean isAll = filter.length()==0;
        params.put("orderBy", options.orderBy);
        params.put("showType", options.showType);

        NetworkClient httpUtil = new NetworkClient();
        try {
            // Paged requests send page and limit; load-all requests omit them and use the separate
            // all-report URL.
            ApiResponse response = httpUtil.request(httpUtil.buildParams(params),
                    options.loadAll ? ServerUrls.INSTANCE.salesRankAllReport() :
                            ServerUrls.INSTANCE.salesRankReport(), 1);
            if (response.isSuccess()) {
                JSONObject jsonObject = new JSONObject(response.getMessage());
                // Totals are refreshed only on a full load or on page 0. Later pages reuse the
                // stored values, so the percentages stay relative to the whole result set.
                if (options.loadAll||options.page==0) {//读取总销售额和总数量
                    JSONObject sumObject = jsonObject.getJSONObject("sum");
                    totalQty = StringUtils.toDouble(sumObject.getString("qtys"));
                    totalAmount = StringUtils.toDouble(sumObject.getString("amount"));
                }
                ArrayList<Map<String, String>> list = JsonUtils.parseJsonArray((Object) jsonObject.getString("data"));
                if (list != null) {
                    // A full page, one with at least getPageSize rows, signals that another page
                    // may exist. A shorter page ends the paging.
                    if (!isAll) {
                        //设置是否还有更多数据
                        view.setHasMore(list.size() >= view.getPageSize());
                    }
                    for (Map<String, String> item : list) {
                        String id = item.get("id");
                        String name = item.get("name");
                        String qty = item.get("qty");
                        String amount = item.get("amount");

                        //列表在没有分类的情况是表现为没有分类类型的销售统计
                        if (view.getShowType() == 1 && "500000".equals(id)) {
                            name = context.getString(R.string.pos_no_type);
                        }
                        HashMap<String,String> it = new HashMap<>();
                        it.put("name",name);
                        // The name is stored under both the fixed "name" key and the view's own
                        // name key.
                        it.put(view.getNameKey(), name);
                        it.put(ReportView.KEY_QTY, NumberFormatter.INSTANCE.formatOrKeep(context, qty, false));
                        it.put(ReportView.KEY_AMOUNT, NumberFormatter.INSTANCE.formatOrKeep(context, amount, true));

                        // Both value and total are rounded through formatDouble before dividing.
                        // For example, qty 25 against a total of 200 gives 100*25/200 = 12.5
                        // before grouping and the % sign.
                        it.put(ReportView.KEY_QTY_PERCENT, percentOf(StringUtils.toDouble(NumberFormatter.INSTANCE.formatDouble(StringUtils.toDouble(qty))), StringUtils.toDouble(NumberFormatter.INSTANCE.formatDouble(totalQty))));
                        it.put(ReportView.KEY_AMOUNT_PERCENT, percentOf(StringUtils.toDouble(NumberFormatter.INSTANCE.formatDouble(StringUtils.toDouble(amount))), StringUtils.toDouble(NumberFormatter.INSTANCE.formatDouble(totalAmount))));

                        data.add(it);
                    }
                }
            } else {
                //如果请求失败，显示错误信息
                ThreadUtil.execute(() -> ToastUtils.INSTANCE.showText(response.getMessage()));
            }
        } catch (Exception e) {
            // On a parse or network exception, the rows added so far are still returned, and none
            // are added on an early failure.
            e.printStackTrace();
        }
        return data;
    }

    private String percentOf(double value1, double value2) {
        // A zero value or a zero total yields "0%", which also avoids dividing by zero.
        String s = value1!=0 && value2!=0 ? NumberFormatter.INSTANCE.formatGrouped(100 * value1 / value2) : "0";
        return s + "%";
    }

}
