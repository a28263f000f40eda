/*
 * Fetches hourly sales report data from the server and turns it into display rows and totals for
 * an HourlyReportView. Each query builds a parameter map, posts it through a new NetworkClient,
 * parses the JSON reply, and writes results both into its return value and into fields on the
 * shared view (totals, lastDate, hasMore, day header amounts). A failed response shows the server
 * message as a toast, and any exception is printed and swallowed, so callers get the empty or
 * zeroed result.
 */
package com.ixsalia.report.models.y;

import android.content.Context;
import android.text.format.Time;

import com.ixsalia.network.NetworkClient;
import com.ixsalia.pos.core.ServerUrls;
import com.ixsalia.report.models.ReportCondition;
import com.ixsalia.report.models.ReportOptions;
import com.ixsalia.report.models.ReportUtils;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.StringUtils;
import com.ixsalia.util.helpers.JsonUtils;
import com.ixsalia.util.helpers.NumberFormatter;
import com.ixsalia.util.helpers.ToastUtils;
import com.ixsalia.util.network.model.LqkResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 按时段报表：从服务端请求数据
 */
public class HourlyReportModel implements HourlyReportSource {

    /**
     * The view is shared, mutable state: queries read its currency, page size and flags, and
     * overwrite its totals array and lastDate.
     */
    private HourlyReportView view;
    private Context context;

    public HourlyReportModel(Context context, HourlyReportView view) {
        this.context = context;
        this.view = view;
    }

    /**
     * Returns count, amount and a second sum (server keys count0, sum0, sum2) at indexes 0, 1 and
     * 2. The array starts at zeros and stays so on any failure, including an empty data list,
     * whose get(0) throws into the catch.
     */
    @Override
    public double[] queryDayTotals(String date, ReportOptions options, ReportCondition condition) {
        view.totals = new double[3];
        HashMap params = new HashMap();
        NetworkClient network = new NetworkClient();
        // The request's start comes from options.endTime and its end from options.createTime; the
        // date argument is not sent.
        params.put("start", options.endTime);
        params.put("end", options.createTime);
        LqkResponse response;
        try {
            response = network.post(network.buildParams(params),
                    ServerUrls.INSTANCE.timeSalesSumReport(), 1);
            if (response.isSuccess()) {
                HashMap map = JsonUtils.parseJsonStringMap(response.getMessage());
                if (map != null && map.containsKey("data")) {
                    ArrayList<Map<String, String>> list = JsonUtils.parseJsonArray(map.get("data"));
                    if (list != null) {
                        Map<String, String> sum = list.get(0);
                        view.totals[0] = StringUtils.toDouble(NumberFormatter.INSTANCE.formatOrKeep(context, sum.get("count0"), false));
                        view.totals[1] = StringUtils.toDouble(NumberFormatter.INSTANCE.formatOrKeep(context, sum.get("sum0"), true));
                        view.totals[2] = StringUtils.toDouble(NumberFormatter.INSTANCE.formatOrKeep(context, sum.get("sum2"), true));
                    }
                }
            } else {
                ToastUtils.INSTANCE.showText(response.getMessage());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return view.totals;
    }

    @Override
    public void setDate(String date) {
    }

    /**
     * Builds a flat list in which a day header row precedes that day's hourly rows. For example,
     * rows for day A at 9:00 and 10:00, then day B at 8:00, give header A, A 9:00, A 10:00, header
     * B, B 8:00, with header A given amount a9+a10 when B's header is added.
     */
    @Override
    public ArrayList<HashMap<String, String>> queryHourlyReport(ReportOptions options, ReportCondition condition) {
        ArrayList<HashMap<String, String>> datas = new ArrayList<HashMap<String, String>>();
        // An empty title means the whole day is shown on one page, so paging state and the server
        // day total are skipped.
        boolean showInDay = false;
        if (options.title.length() == 0) {
            showInDay = true;
        }
        NetworkClient network = new NetworkClient();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("start", condition.getStartTime());
        params.put("end", condition.getEndTime());
        params.put("page", options.type);
        params.put("employeeID", condition.getEmployeeId());
        // The title string is sent as the limit and options.type as the page.
        params.put("limit", options.title);
        LqkResponse response;
        try {
            response = network.post(network.buildParams(params),
                    ServerUrls.INSTANCE.periodSalesReport(), 1);
            if (response.isSuccess()) {
                ArrayList<Map<String, String>> list = JsonUtils.parseJsonArray(response.getMessage());
                if (list == null) {
                    return datas;
                }
                if (!showInDay) {
                    // A full page, meaning at least page size rows, is taken as a sign that more
                    // pages may follow.
                    view.setHasMore(list.size() >= view.getPageSize());
                }

                boolean showTotal = view.isShowTotal();
                double totalAmount = 0;
                double totalCount = 0;
                double totalQty = 0;

                Time time = new Time();
                String dateFormat = view.getDateFormat(Time.class);
                HashMap daily = null;
                double dailyTotalAmount = 0;
                Map data;
                String dateTime;
                int count;
                double amount;
                for (Object aList : list) {
                    data = (Map) aList;
                    HashMap reportItem = new HashMap();
                    // dateTime is milliseconds, so the hour and weekday come from local time; hour
                    // 23 gives the label 23:00-24:00.
                    time.set(CommonUtil.parseLong((String) data.get("dateTime")));
                    reportItem.put(HourlyReportView.TIME_PERIOD,
                            "" + time.hour + ":00-" + (time.hour + 1) + ":00");
                    count = CommonUtil.parseInt((String) data.get("orderCount"));
                    reportItem.put(HourlyReportView.ORDER_COUNT,
                            NumberFormatter.INSTANCE.formatOrKeep(context, count, false));
                    amount = StringUtils.toDouble((String) data.get("fAmount"));
                    reportItem.put(HourlyReportView.SALES_AMOUNT,
                            (view.currency + NumberFormatter.INSTANCE.formatOrKeep(context, amount, true)));
                    // With zero orders the average falls back to the amount itself instead of
                    // dividing by zero.
                    if (count == 0) {
                        reportItem.put(HourlyReportView.AVERAGE_AMOUNT,
                                view.currency + NumberFormatter.INSTANCE.formatOrKeep(context, amount, true));
                    } else {
                        reportItem.put(HourlyReportView.AVERAGE_AMOUNT,
                                view.currency + NumberFormatter.INSTANCE.formatOrKeep(context, amount / count, true));
                    }
                    double nProductQty = StringUtils.toDouble((String) data.get("nProductQty"));
                    reportItem.put(HourlyReportView.PRODUCT_QTY,
                            NumberFormatter.INSTANCE.formatOrKeep(context, nProductQty, false));
                    if (showTotal) {
                        totalCount += count;
                        totalQty += nProductQty;
                        totalAmount += amount;
                    }
                    dateTime = time.format(dateFormat);
                    // view.lastDate persists across pages, so when a page starts on the same day
                    // as the previous one, no header is added and daily stays null; those rows are
                    // then left out of every day total built in this call.
                    if (dateTime.equals(view.lastDate)) {
                        if (daily != null) {
                            dailyTotalAmount += amount;
                        }
                    } else {
                        // a new date starts: insert a day header row and close the previous day's total
                        HashMap dayRow = new HashMap();
                        dayRow.put(HourlyReportView.DATE, dateTime);
                        dayRow.put("day", view.getDayLabel(dateTime));
                        dayRow.put("week", view.getWeekName(time.weekDay));
                        ReportUtils.fillDefaults(dayRow);
                        datas.add(dayRow);
                        view.lastDate = dateTime;
                        // Closes the previous day's header with its summed amount; the value goes
                        // through formatDouble and back to a double so it matches the displayed
                        // rounding. On the first new day, daily is still null.
                        view.setRowAmount(daily,
                                StringUtils.toDouble(NumberFormatter.INSTANCE.formatDouble(dailyTotalAmount)));
                        daily = dayRow;
                        // The new day's running total starts with the current row's amount.
                        dailyTotalAmount = amount;
                    }
                    datas.add(reportItem);
                }
                // The last day is closed after the loop because no later date change will do it.
                if (daily != null) {
                    if (view.isSummaryEnabled() && !showInDay) {
                        // With paging and summaries on, the last day may continue on the next
                        // page, so its total is asked from the view instead of taken from the rows
                        // on hand.
                        double dayTotalAmount = view.computeDailyTotal(view.lastDate, condition.getEmployeeId());
                        view.setRowAmount(daily, StringUtils.toDouble(NumberFormatter.INSTANCE.formatDouble(dayTotalAmount)));
                    } else {
                        view.setRowAmount(daily,
                                StringUtils.toDouble(NumberFormatter.INSTANCE.formatDouble(dailyTotalAmount)));
                    }
                }
                if (showTotal) {
                    // A new array replaces the one from queryDayTotals, in the same order: count,
                    // amount, quantity.
                    view.totals = new double[3];
                    view.totals[0] = StringUtils.toDouble(NumberFormatter.INSTANCE.formatDouble(totalCount));
                    view.totals[1] = StringUtils.toDouble(NumberFormatter.INSTANCE.formatDouble(totalAmount));
                    view.totals[2] = StringUtils.toDouble(NumberFormatter.INSTANCE.formatDouble(totalQty));
                }
            } else {
                ToastUtils.INSTANCE.showText(response.getMessage());
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return datas;
    }

    /**
     * Returns the sum0 value of the summary reply for one employee and time range, or 0 on
     * failure, an empty map or an exception; the title is not sent.
     */
    @Override
    public double queryEmployeeSales(String title, long employeeId, long begin, long end) {
        NetworkClient network = new NetworkClient();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("start", begin);
        params.put("end", end);
        params.put("employeeID", employeeId);
        LqkResponse response;
        try {
            response = network.post(network.buildParams(params),
                    ServerUrls.INSTANCE.periodSalesSumReport(), 1);
            double totalAmount = 0;
            if (response.isSuccess()) {
                HashMap map = JsonUtils.parseJsonStringMap(response.getMessage());
                if (map != null && map.size() > 0) {
                    totalAmount = StringUtils.toDouble(NumberFormatter.INSTANCE.formatOrKeep(context, (String) map.get("sum0"), false));
                }
            } else {
                ToastUtils.INSTANCE.showText(response.getMessage());
            }
            return totalAmount;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }
}
