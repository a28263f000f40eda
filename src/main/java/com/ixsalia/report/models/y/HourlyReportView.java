package com.ixsalia.report.models.y;

import android.content.Context;
import android.text.format.DateUtils;

import com.ixsalia.report.models.ReportCondition;
import com.ixsalia.report.models.ReportOptions;
import com.ixsalia.report.models.ReportUtils;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * The hourly sales report: one row an hour of the period (orders, amount, average, quantity) under a
 * header row a day that carries the day's amount; the totals are the period's orders, amount and
 * quantity. Its data come from the server through {@link HourlyReportProxy}.
 */
public class HourlyReportView extends ReportUtils {
    public static final String DATE = "date";
    public static final String TIME_PERIOD = "timePeriod";
    public static final String ORDER_COUNT = "orderCount";
    public static final String SALES_AMOUNT = "salesAmount";
    public static final String AVERAGE_AMOUNT = "averageAmount";
    public static final String PRODUCT_QTY = "productQty";
    public static final String DAY_AMOUNT = "dayAmount";

    /** [0] orders, [1] amount, [2] quantity; set by the source. */
    public double[] totals = new double[3];
    public String currency;
    /** The day of the last header row, kept across pages so a day that goes on is not headed twice. */
    public String lastDate;
    private final HourlyReportSource source;
    private ReportCondition condition;

    public HourlyReportView(Context context) {
        super(context);
        currency = currencySymbol;
        source = new HourlyReportProxy(context, this);
    }

    @Override
    public void loadData(ReportCondition condition) {
        this.condition = condition;
        lastRows = null;
        lastDate = null;
        pageIndex = 0;
    }

    /** The totals are summed from the rows only when all rows of the period are loaded. */
    public boolean isShowTotal() {
        return !isPagingEnabled();
    }

    /** While paging, a day's amount is asked for the whole day (its hours may go on on the next page). */
    public boolean isSummaryEnabled() {
        return isPagingEnabled();
    }

    /** The android.text.format.Time pattern of a day. */
    public String getDateFormat(Class<?> timeClass) {
        return getDateFormat();
    }

    public String getDayLabel(String date) {
        return getDay(date);
    }

    /** The name of a weekday, 0 Sunday. */
    public String getWeekName(int weekDay) {
        return new DateFormatSymbols(Locale.getDefault()).getWeekdays()[weekDay + 1];
    }

    /** Writes a day's amount into its header row (none before the first header). */
    public void setRowAmount(HashMap<String, String> dayRow, double amount) {
        if (dayRow != null) {
            dayRow.put(DAY_AMOUNT, currency + amount);
        }
    }

    /** What the employee (0: everyone) sold on the day written as yyyy-MM-dd. */
    public double computeDailyTotal(String date, long employeeId) {
        try {
            long begin = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date).getTime();
            return source.queryEmployeeSales(date, employeeId, begin, begin + DateUtils.DAY_IN_MILLIS - 1);
        } catch (Exception e) {
            throw new IllegalStateException("Daily sales unavailable for " + date, e);
        }
    }

    private ReportOptions options() {
        ReportOptions options = new ReportOptions();
        options.endTime = condition.getStartTime();
        options.createTime = condition.getEndTime();
        options.type = pageIndex + 1;
        options.title = isPagingEnabled() ? String.valueOf(getPageSize()) : "";
        return options;
    }

    @Override
    public ArrayList<HashMap<String, String>> getReportData() {
        return source.queryHourlyReport(options(), condition);
    }

    @Override
    protected double[] getSummaryValues() {
        return isShowTotal() ? totals : source.queryDayTotals(null, options(), condition);
    }
}
