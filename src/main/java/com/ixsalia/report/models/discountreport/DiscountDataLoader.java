/*
 * Fetches price-change report data from the server and turns it into rows for the report list.
 * Each method posts a parameter map through a new NetworkClient and shows the server message as a
 * toast when the response is not a success. It prints and swallows any exception, returning what
 * it has built so far or its defaults. loadReport turns each order record into a row and inserts a
 * date header row whenever the day changes. For this it uses the PriceChangeReport it was given
 * for titles and formatting, the lastDate it shares across pages and the summary array it fills.
 */
package com.ixsalia.report.models.discountreport;

import android.content.Context;
import android.text.format.Time;
import android.util.Pair;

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

import org.json.JSONObject;

/**
 * Default implementation of {@link DiscountDataSource} interface
 * Giving data by network
 */

public class DiscountDataLoader implements DiscountDataSource {

  /**
   * Report that owns this loader; supplies column titles and formatters and receives lastDate and
   * summaryValues updates, so both objects share that state.
   */
  private PriceChangeReport report;

  /**
   * Only the report is stored; the context argument is not kept.
   */
  public DiscountDataLoader(Context context, PriceChangeReport report) {
    this.report = report;
  }


  @Override
  public ArrayList<HashMap<String, String>> loadReport(ReportOptions options, ReportCondition user) {
    ArrayList<HashMap<String, String>> details = new ArrayList<HashMap<String, String>>();
    // Running totals for the current date group: amount sum, fSpareField2 sum and row count,
    // written into that group's header row when the next date starts or after the last record.
    double itemsAmount = 0.0;
    double spareFieldAmount = 0.0;
    int childCount = 0;
    // Whole-result totals, accumulated only when options.enabled is set.
    double totalQty = 0.0;
    double totalAmount = 0.0;
    Time time = new Time();
    // Header row of the date group being summed; stays null while records continue a date whose
    // header was added by an earlier call.
    HashMap<String, String> details2 = null;
    HashMap<String, Object> params = new HashMap<>();
    // PriceChangeReport puts the query start in endTime, the end in createTime, the user id in
    // startTime and the quoted order-number list in footerText, so these keys receive start, end,
    // user and orders.
    params.put("start", options.endTime);
    params.put("end", options.createTime);
    params.put("employeeID", options.startTime);
    params.put("orderNo", options.footerText);
    params.put("isDiscountData", true);
    NetworkClient client = new NetworkClient();
    try {
      // options.enabled picks the endpoint for all records; otherwise the paged endpoint filtered
      // by the order numbers is used.
      LqkResponse response = client.post(client.encodeParams(params), options.enabled ? ServerUrls.INSTANCE.discountDataAllReport() : ServerUrls.INSTANCE.discountDataReport(), 1);
      if (response.isSuccess()) {
        // The message is a JSON array of string maps; a null result leaves details empty.
        ArrayList<Map<String, String>> jsonList = JsonUtils.parseJsonArray((Object) response.getMessage());
        if (jsonList != null) {
          int recordCount = jsonList.size();
          String transacType = null;
          for (Map<String, String> jsonMap : jsonList) {
            HashMap<String, String> map = new HashMap<String, String>();

            map.put("orderNo", jsonMap.get("orderNo"));
            map.put("orderTime", jsonMap.get("dateTime"));

            // These three fields are lists joined with ',,' as in the detail SQL, so index i means
            // the same product in each; the loop runs over the quantity list's length.
            String[] productNames = jsonMap.get("productNames").split(",,");
            String[] productQty = jsonMap.get("qtys").split(",,");
            String[] transacTypes = jsonMap.get("productTransacTypes").split(",,");
            String transacTypeTemp;
            StringBuilder productInfoSb = new StringBuilder();
            transacType = null;
            // Example: names "Tea,,Cake,,Bag", qtys "1.0,,2.0,,1.0", types
            // "100001,,100001,,100045" give "Tea / Cake" with " X" and the formatted 2.0 after
            // Cake, skip the bag and set transacType to 100001.
            for (int i = 0, len = productQty.length; i < len; i++) {
              transacTypeTemp = transacTypes[i];
              // 100045 rows are left out of the product text
              if ("100045".equals(transacTypeTemp)) {
                continue;
              }
              // transacType keeps the first kept row's type; if every row is 100045 it stays null
              // and the product text is empty.
              if (transacType == null) {
                transacType = transacTypeTemp;
              }
              if (productInfoSb.length() > 0) {
                productInfoSb.append(" / ");
              }
              productInfoSb.append(productNames[i]).append(report.formatQuantity(productQty[i]));
            }
            map.put(report.PRODUCT_TITLE, productInfoSb.toString());
            double oneAmount = StringUtils.toDouble(jsonMap.get("amount"));
            // The quantity total is read from the profit field and negated when the first kept
            // type is 100015.
            double oneQty = StringUtils.toDouble(jsonMap.get("profit"));
            double oneOff = StringUtils.toDouble(jsonMap.get("fSpareField2"));
            if ("100015".equals(transacType)) {
              oneQty *= -1;
            }
            map.put(report.AMOUNT_TITLE, report.formatAmount(oneAmount));
            if (options.enabled) {
              totalAmount += oneAmount;
              totalQty += oneQty;
            }
            // dateTime is epoch milliseconds; the formatted text must contain a space, splitting
            // into the date used for grouping and the time shown in the row.
            long nDateTime = CommonUtil.parseLong(jsonMap.get("dateTime"));
            time.set(nDateTime);
            String[] tmp = time.format(ReportUtils.getDateTimeFormat()).split(" ");
            String date = tmp[0];

            map.put(report.TIME_TITLE, tmp[1]);
            map.put("sourceCode", CommonUtil.parseInt(jsonMap.get("filed")) + "");
            map.put("tmp_change_price", CommonUtil.parseInt(jsonMap.get("sumfiled")) + "");
            map.put("paid_amount", jsonMap.get("sumreceived") + "");
            // lastDate survives between calls until loadData clears it, so a page that starts on
            // the previous page's last day adds no new header, and its rows are only summed once a
            // header exists in this call.
            if (date.equals(report.lastDate)) {
              if (details2 != null) {
                //join this item in the prev cateogry
                itemsAmount += oneAmount;
                spareFieldAmount += oneOff;
                childCount++;
              }
            } else {
              // New day: add a header before this record with the date, a date label and the
              // weekday name, close the previous header's totals, then restart the sums with this
              // record.
              HashMap<String, String> dateRow = new HashMap<String, String>();
              time.set(nDateTime);
              dateRow.put(report.DATE_TITLE, date);
              dateRow.put(report.TIME_TITLE, report.getDateLabel(date));
              dateRow.put(report.PRODUCT_TITLE, report.getWeekDayName(time.weekDay));
              ReportUtils.markDateRow(dateRow);
              dateRow.put("hideLine", "true");
              dateRow.put("tmp_change_price", "0");
              map.put("hideLine", "true");
              details.add(dateRow);
              report.lastDate = date;
              if (details2 != null) {
                details2.put(report.AMOUNT_TITLE, report.formatAmount(itemsAmount));
                details2.put("preferentialAmount", report.formatAmount(spareFieldAmount));
                details2.put("childCount", String.valueOf(childCount));
              }
              itemsAmount = oneAmount;
              details2 = dateRow;
              spareFieldAmount = oneOff;
              childCount = 1;
            }
            details.add(map);
          }
          // The last header has no following day to close it: either ask for the whole day's
          // totals through loadDayTotal, whose array is amount, order count, preferential amount,
          // or use the sums from this call's rows.
          if (details2 != null) {
            if (report.shouldQueryDayTotal()) {
              String[] tmp = report.loadDayTotal(report.lastDate);
              details2.put(report.AMOUNT_TITLE, tmp[0]);
              details2.put("preferentialAmount", tmp[2]);
              details2.put("childCount", tmp[1]);
            } else {
              details2.put(report.AMOUNT_TITLE, report.formatAmount(itemsAmount));
              details2.put("preferentialAmount", report.formatAmount(spareFieldAmount));
              details2.put("childCount", String.valueOf(childCount));
            }
          }
          if (options.enabled) {
            // In load-all mode summaryValues becomes record count, total amount and total
            // quantity, each rounded by formatting with NumberFormatter and parsing back.
            report.summaryValues = new double[3];
            report.summaryValues[0] = recordCount;
            report.summaryValues[1] = StringUtils.toDouble(NumberFormatter.INSTANCE.formatDouble(totalAmount));
            report.summaryValues[2] = StringUtils.toDouble(NumberFormatter.INSTANCE.formatDouble(totalQty));
          }
        }
      } else {
        ToastUtils.INSTANCE.showText(response.getMessage());
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    // On failure or exception the rows built so far are returned, possibly an empty list.
    return details;
  }

  /**
   * Writes order count and amount from the one-day summary endpoint into slots 0 and 1 of
   * report.summaryValues and returns that array, so it must already hold at least two elements;
   * getSummaryValues allocates a new double[2] before calling. A missing key throws a
   * JSONException that is caught, leaving the remaining slots unchanged.
   */
  @Override
  public double[] loadSummary(String sql, ReportOptions reportOptions, ReportCondition reportCondition) {

    HashMap<String, Object> params = new HashMap<>();
    params.put("start", reportCondition.getStartTime());
    params.put("end", reportCondition.getEndTime());
    params.put("employeeID", reportCondition.getUserId());
    params.put("isDiscountData", true);
    NetworkClient client = new NetworkClient();
    try {
      LqkResponse response = client.post(client.encodeParams(params), ServerUrls.INSTANCE.oneDayDiscountSummaryReport(), 1);
      if (response.isSuccess()) {
        JSONObject map = new JSONObject(response.getMessage());
        report.summaryValues[0] = StringUtils.toDouble(NumberFormatter.INSTANCE.formatDouble(StringUtils.toDouble(map.getString("orderCount"))));
        report.summaryValues[1] = StringUtils.toDouble(NumberFormatter.INSTANCE.formatDouble(StringUtils.toDouble(map.getString("amount"))));
      } else {
        ToastUtils.INSTANCE.showText(response.getMessage());
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return report.summaryValues;
  }

  /**
   * Requests one page of order numbers (page = option, limit = moreOption) and returns their count
   * with a quoted, comma-separated list; orders A1 and B2 give (2, "'A1','B2'"), and failure gives
   * (0, "").
   */
  @Override
  public Pair<Integer, String> fetchOrderNos(String sql, ReportCondition user, int option, int moreOption) {
    HashMap<String, Object> params = new HashMap<>();
    params.put("start", user.getStartTime());
    params.put("end", user.getEndTime());
    params.put("employeeID", user.getUserId());
    params.put("page", option);
    params.put("limit", moreOption);
    params.put("isDiscountData", true);
    NetworkClient client = new NetworkClient();
    int recordCount = 0;
    StringBuilder productInfoSb = new StringBuilder();
    try {
      LqkResponse response = client.post(client.encodeParams(params), ServerUrls.INSTANCE.orderNumberList(), 1);
      if (response.isSuccess()) {
        ArrayList<Map<String, String>> jsonList = JsonUtils.parseJsonArray((Object) response.getMessage());
        if (jsonList != null) {
          recordCount = jsonList.size();
          for (int i = 0; i < jsonList.size(); i++) {
            Map<String, String> jsonMap = jsonList.get(i);
            if (i == 0) {
              productInfoSb.append("'").append(jsonMap.get("sOrderNo")).append("'");
            } else {
              productInfoSb.append(",'").append(jsonMap.get("sOrderNo")).append("'");
            }
          }
        }
      } else {
        ToastUtils.INSTANCE.showText(response.getMessage());
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return new Pair<Integer, String>(recordCount, productInfoSb.toString());
  }

  /**
   * Returns amount, order count and preferential amount in that order, each formatted by
   * NumberFormatter, with "0" as default. orderCount and amount are required keys; if amount is
   * missing the exception comes after orderCount was set, so the count is kept with zero amounts.
   * preferentialAmount falls back to "0" when absent.
   */
  @Override
  public String[] fetchDayTotals(String sql, ReportCondition user) {
    String attendanceAmount;
    String orderCount;
    String preferentialAmount = "0";
    attendanceAmount = "0";
    orderCount = "0";
    HashMap<String, Object> params = new HashMap<>();
    params.put("start", user.getStartTime());
    params.put("end", user.getEndTime());
    params.put("employeeID", user.getUserId());
    params.put("isDiscountData", true);
    NetworkClient client = new NetworkClient();
    try {
      LqkResponse response = client.post(client.encodeParams(params), ServerUrls.INSTANCE.oneDayDiscountSummaryReport(), 1);
      if (response.isSuccess()) {
        JSONObject map = new JSONObject(response.getMessage());
        orderCount = NumberFormatter.INSTANCE.formatDouble(StringUtils.toDouble(map.getString("orderCount")));
        attendanceAmount = NumberFormatter.INSTANCE.formatDouble(StringUtils.toDouble(map.getString("amount")));
        preferentialAmount = NumberFormatter.INSTANCE.formatDouble(StringUtils.toDouble(map.optString("preferentialAmount", "0")));
      } else {
        ToastUtils.INSTANCE.showText(response.getMessage());
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return new String[]{attendanceAmount, orderCount, preferentialAmount};
  }

  @Override
  public void setFilter(String msg) {

  }
}
