/*
 * Loads shift records and shift totals from the server and turns them into display rows and
 * summary numbers. loadReport and loadSummary each build a parameter map from ReportOptions
 * fields, send it with NetworkClient and parse the JSON reply. Both write into the shared
 * ReportModel: loadReport may update its has-more flag and its summary, and loadSummary always
 * replaces the summary. Failures show the server message as a toast or are printed and swallowed,
 * so callers get an empty or partial result instead of an exception.
 */
package app.report.shift;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.Time;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.infrastructure.R;
import com.ixsalia.network.NetworkClient;
import com.ixsalia.pos.core.ServerUrls;
import com.ixsalia.report.models.ReportCondition;
import com.ixsalia.report.models.ReportModel;
import com.ixsalia.report.models.ReportOptions;
import com.ixsalia.util.StringUtils;
import com.ixsalia.util.helpers.JsonUtils;
import com.ixsalia.util.helpers.NumberFormatter;
import com.ixsalia.util.helpers.ToastUtils;
import com.ixsalia.util.network.model.LqkResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class ShiftReportRemote implements ShiftReportSource {
    private Context context;
    private ReportModel report;

    public ShiftReportRemote(Context context, ReportModel report) {
        this.context = context;
        this.report = report;
    }

    /**
     * Filters are ignored by this source; the call does nothing.
     */
    @Override
    public void setFilter(String json) {
    }

    /**
     * 获取班次记录列表
     */
    @Override
    public ArrayList<HashMap<String, String>> loadReport(ReportOptions options, ReportCondition condition) {
        ArrayList<HashMap<String, String>> listItemReturn = new ArrayList<HashMap<String, String>>();
        HashMap<String, Object> params = new HashMap<>();
        // sName starts as the title, which is also sent as the page limit; an empty value is read
        // below as meaning no paging.
        String sName = options.title;
        // Option fields are reused as request parameters: endTime is sent as start, createTime as
        // end and startTime as employeeID.
        params.put("start", options.endTime);
        params.put("end", options.createTime);

        if (!options.showDetail) {
            params.put("page", options.type);
            params.put("limit", options.title);
        } else {
            // The detail request sends no paging parameters and uses the full report URL, so it is
            // always treated as unpaged.
            sName = "";
        }
        params.put("employeeID", options.startTime);
        // Unpaged when in detail mode or when no limit was given.
        boolean showEmpty = sName.length() == 0;

        NetworkClient transmit = new NetworkClient();
        try {
            LqkResponse serverReturn = transmit.send(transmit.buildRequest(params), options.showDetail ? ServerUrls.INSTANCE.shiftDataAllReport() : ServerUrls.INSTANCE.shiftDataReport(), 1);
            if (serverReturn.isSuccess()) {
                JSONObject json = new JSONObject(serverReturn.getMessage());
                if (json.has("data")) {
                    ArrayList<Map<String, String>> data = JsonUtils.parseJsonArray(json.get("data"));
                    if (data != null) {
                        int dataSize = data.size();
                        if (!showEmpty) {
                            // A full page means more may follow: with page size 20, 20 rows set
                            // hasMore true and 15 rows set it false.
                            report.setHasMore(dataSize >= report.getPageSize());
                        }
                        double dTotal = 0;
                        // 不分页或需要汇总时累计总额
                        boolean calculateTotal = showEmpty || report.isSummaryNeeded();
                        Iterator<Map<String, String>> it = data.iterator();
                        Time currentTime = new Time();
                        // The date pattern comes from app resources and is applied to both the
                        // begin and end times.
                        Resources r = RootApplication.getInstance2().getResources();
                        String simpleDateFormat = r.getString(R.string.pos_pos_SimpleDF);
                        while (it.hasNext()) {
                            Map<String, String> m = it.next();
                            HashMap<String, String> currentMap = new HashMap<String, String>();
                            currentMap.put("id", m.get("_id"));
                            String nShiftEndTime = m.get("nShiftEndTime");
                            currentMap.put("shiftEndTime", nShiftEndTime);
                            double amount = StringUtils.toDouble(m.get("amount"));
                            if (calculateTotal) dTotal += amount;

                            // Times are epoch milliseconds; a missing or non-numeric value throws,
                            // the catch below ends the loop, and the rows added so far are
                            // returned without a summary.
                            currentTime.set(Long.parseLong(nShiftEndTime));
                            String endTime = currentTime.format(simpleDateFormat);

                            currentTime.set(Long.parseLong(m.get("nShiftBeginTime")));
                            String shiftBeginTime = currentTime.format(simpleDateFormat);
                            currentMap.put(ReportModel.KEY_BEGIN_TIME, shiftBeginTime);
                            String sUserName = m.get("sUserName");
                            // Shows the phone number when the user name is null or empty.
                            if (sUserName != null && sUserName.length() != 0) {
                                currentMap.put(ReportModel.KEY_USER_NAME, sUserName);
                            } else {
                                currentMap.put(ReportModel.KEY_USER_NAME, m.get("sUserPhone"));
                            }
                            currentMap.put(ReportModel.KEY_DATE_LABEL, report.formatDateLabel(endTime));
                            currentMap.put(ReportModel.KEY_END_TIME, endTime);
                            currentMap.put(ReportModel.KEY_IMPREST, NumberFormatter.INSTANCE.formatObjectGrouped(context, m.get("imprest"),true, false));
                            // The amount is shown with the report's currency symbol in front.
                            currentMap.put(ReportModel.KEY_AMOUNT, report.currencySymbol + NumberFormatter.INSTANCE.formatOrKeep(context, amount, true));
                            listItemReturn.add(currentMap);
                        }
                        if (calculateTotal) {
                            // Summary holds the row count of this reply and the summed amount,
                            // e.g. three rows of 10, 20 and 5 give {3, 35}.
                            report.summary = new double[2];
                            report.summary[0] = dataSize;
                            report.summary[1] = dTotal;
                        }
                    }
                } else {
                    // Without a data field the raw reply body is shown as a toast and an empty
                    // list is returned.
                    ToastUtils.INSTANCE.showText(serverReturn.getMessage());
                }
            } else {
                ToastUtils.INSTANCE.showText(serverReturn.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listItemReturn;
    }

    /**
     * 取得统计数据
     */
    @Override
    public double[] loadSummary(String sql, ReportOptions options, ReportCondition condition) {
        // Replaced before the request, so any failure returns three zeros and the previous summary
        // is lost.
        report.summary = new double[3];
        HashMap<String, Object> params = new HashMap<>();
        params.put("start", options.endTime);
        params.put("end", options.createTime);
        // Paging parameters are always sent here, unlike in detail-mode loadReport.
        params.put("page", options.type);
        params.put("limit", options.title);
        params.put("employeeID", options.startTime);

        NetworkClient transmit = new NetworkClient();
        try {
            LqkResponse serverReturn = transmit.send(transmit.buildRequest(params), ServerUrls.INSTANCE.shiftDataReport(), 1);
            if (serverReturn.isResult()) {
                JSONObject json = new JSONObject(serverReturn.getMessage());
                // Count and total are read from the count0 and sum0 strings in the sum object.
                if (json.has("sum")) {
                    JSONObject jsonSum = json.getJSONObject("sum");
                    if (jsonSum != null) {
                        //概括只有两项：数量和总额，第三项未使用。
                        report.summary[0] = StringUtils.toDouble(jsonSum.getString("count0"));
                        report.summary[1] = StringUtils.toDouble(jsonSum.getString("sum0"));
                    }
                } else {
                    ToastUtils.INSTANCE.showText(serverReturn.getMessage());
                }
            } else {
                ToastUtils.INSTANCE.showText(serverReturn.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return report.summary;
    }
}
