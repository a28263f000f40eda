package com.ixsalia.report.models;

import android.content.Context;

import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.util.helpers.NumberFormatter;

import java.io.File;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * Base of the report models: a report loads its rows for a condition a page at a time (or all of
 * them for printing), gives its totals, and writes a report table to an Excel file for export.
 * Day header rows in a list are marked so that printing and export can tell them from data rows.
 */
public abstract class ReportUtils {
    /** Rows a page holds. */
    public static final int PAGE_SIZE = 20;
    private static final String DATE_ROW = "isDateRow";

    protected final Context mContext;
    /** The same context, under the name the report models use. */
    protected final Context context;
    /** The totals the report's summary query left; null before it ran. */
    public double[] summaryValues;
    /** The rows loaded since the condition was last set, all pages; null before the first page. */
    protected ArrayList<HashMap<String, String>> lastRows;
    /** The page the next load asks for, from 0. */
    protected int pageIndex;
    protected boolean hasMore;
    public String currencySymbol;
    private boolean pagingEnabled = true;
    private String exportFileName;

    public ReportUtils(Context context) {
        mContext = context;
        this.context = context;
        currencySymbol = context.getString(com.ixsalia.db.R.string.pos_money_symbol);
    }

    /** Takes a new condition: the next load starts again at the first page. */
    public abstract void loadData(ReportCondition condition);

    /** The rows of the current page, or all rows while paging is off. */
    public abstract ArrayList<HashMap<String, String>> getReportData();

    protected abstract double[] getSummaryValues();

    public void setCondition(ReportCondition condition) {
        loadData(condition);
    }

    /** The next page of rows; they are kept with the pages loaded before. */
    public ArrayList<HashMap<String, String>> getDataList() {
        ArrayList<HashMap<String, String>> rows = getReportData();
        if (lastRows == null) {
            lastRows = new ArrayList<>();
        }
        lastRows.addAll(rows);
        pageIndex++;
        return rows;
    }

    /** True while pages remain that were not loaded. */
    public boolean isPartial() {
        return hasMore;
    }

    /** Every row of the condition, for printing, without moving the paging on. */
    public ArrayList<HashMap<String, String>> getDataPrint() {
        pagingEnabled = false;
        try {
            return getReportData();
        } finally {
            pagingEnabled = true;
        }
    }

    public double[] getTotals() {
        return getSummaryValues();
    }

    /** True while all rows are read at once (for printing) instead of page by page. */
    public boolean isLoadAll() {
        return !pagingEnabled;
    }

    /** The queried period: the export file is named after it. */
    public void setDateRange(long startTime, long endTime) {
        prepareExportFile(startTime, endTime, getClass().getSimpleName());
    }

    public String formatAmount(double amount) {
        return NumberFormatter.formatAmount(amount);
    }

    /** "Today", "Yesterday" or the day itself, for a day written as yyyy-MM-dd. */
    public String getDateLabel(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        long now = System.currentTimeMillis();
        if (date.equals(format.format(new Date(now)))) {
            return mContext.getString(com.ixsalia.db.R.string.pos_report_fastSelect_today);
        }
        if (date.equals(format.format(new Date(now - 86400000L)))) {
            return mContext.getString(com.ixsalia.db.R.string.pos_report_fastSelect_yesterday);
        }
        return date;
    }

    /** The name of a weekday numbered from Sunday = 0 (as android.text.format.Time has it). */
    public String getWeekDayName(int weekDay) {
        return new DateFormatSymbols().getWeekdays()[weekDay + 1];
    }

    /**
     * Whether a day header's totals must be queried for the whole day: only while more pages
     * follow, since the day's last orders may still be on them.
     */
    public boolean shouldQueryDayTotal() {
        return !isLoadAll() && isPartial();
    }

    public boolean isPagingEnabled() {
        return pagingEnabled;
    }

    public int getPageSize() {
        return PAGE_SIZE;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    /** " limit OFFSET,COUNT" for the current page; empty while paging is off. */
    public String getLimitClause() {
        return pagingEnabled ? " limit " + pageIndex * getPageSize() + "," + getPageSize() : "";
    }

    public String getShopId() {
        return new PreferenceManager2(mContext).getShopId();
    }

    public String getMailTitle() {
        return exportFileName;
    }

    /** android.text.format.Time pattern of a day. */
    public static String getDateFormat() {
        return "%Y-%m-%d";
    }

    /** Day and minute, one space between them. */
    public static String getDateTimePattern() {
        return "%Y-%m-%d %H:%M";
    }

    public static String getDateTimeFormat() {
        return getDateTimePattern();
    }

    /** Day and second, one space between them. */
    public static String getTimeFormat() {
        return "%Y-%m-%d %H:%M:%S";
    }

    /** The weekday name of a day written as yyyy-MM-dd; the text itself when it is not one. */
    public String getDay(String date) {
        try {
            Date day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date);
            return new SimpleDateFormat("EEEE", Locale.getDefault()).format(day);
        } catch (Exception e) {
            return date;
        }
    }

    /** Marks a day header row of a list. */
    public static void markDateRow(Map<String, String> row) {
        row.put(DATE_ROW, "true");
    }

    /** A day header row gets the header mark. */
    public static void fillDefaults(Map<String, String> row) {
        markDateRow(row);
    }

    public static boolean isDateRow(Map<String, String> row) {
        return "true".equals(row.get(DATE_ROW));
    }

    public String formatTimeRange(long startTime, long endTime) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        return format.format(new Date(startTime)) + " - " + format.format(new Date(endTime));
    }

    /** Names the export file after the report and its period. */
    public void prepareExportFile(long startTime, long endTime, String name) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        exportFileName = name + "_" + format.format(new Date(startTime)) + "_" + format.format(new Date(endTime));
    }

    public String getExportFileName() {
        return exportFileName;
    }

    public File getExportFile() {
        return new File(mContext.getExternalFilesDir("export"), exportFileName + ".xls");
    }

    /**
     * Writes the table to the export file: its name and subtitle, the conditions, the totals, the
     * column headers, one line a row (day header rows left out) and the footer. Returns the file's
     * path.
     */
    public String exportTable(ReportTable table) throws Exception {
        File file = getExportFile();
        file.getParentFile().mkdirs();
        WritableWorkbook workbook = Workbook.createWorkbook(file);
        try {
            WritableSheet sheet = workbook.createSheet(table.getName(), 0);
            int line = 0;
            sheet.addCell(new Label(0, line++, table.getName()));
            if (table.getSubtitle() != null && !table.getSubtitle().equals(table.getName())) {
                sheet.addCell(new Label(0, line++, table.getSubtitle()));
            }
            for (ArrayList<ReportTable.KeyValuePair> items : new ArrayList[]{table.getPrimaryItems(), table.getSecondaryItems()}) {
                if (items == null) continue;
                for (ReportTable.KeyValuePair item : items) {
                    sheet.addCell(new Label(0, line, item.key));
                    sheet.addCell(new Label(1, line++, item.value));
                }
            }
            // a table built without columns keys its rows by the headers
            String[] columns = table.getColumns() != null ? table.getColumns() : table.getHeaders();
            String[] headers = table.getHeaders() != null ? table.getHeaders() : columns;
            for (int c = 0; c < headers.length; c++) {
                sheet.addCell(new Label(c, line, headers[c]));
            }
            line++;
            for (HashMap<String, String> row : table.getRows()) {
                if (isDateRow(row)) continue;
                for (int c = 0; c < columns.length; c++) {
                    String value = row.get(columns[c]);
                    sheet.addCell(new Label(c, line, value == null ? "" : value));
                }
                line++;
            }
            if (table.getFooter() != null) {
                sheet.addCell(new Label(0, line, table.getFooter()));
            }
            workbook.write();
        } finally {
            workbook.close();
        }
        return file.getPath();
    }

    // The cash summary report (CashSummaryReport) keeps its totals and the user it is for under these names.
    /** The totals of the last load; null before one (createEmptyData stands in then). */
    protected double[] summaryData;
    /** The user whose figures are shown (0: all). */
    protected long currentUserId;
}
