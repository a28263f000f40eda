/*
 * Drives the daily operate report. loadData stores the condition and builds a per-day summary SQL
 * over t_productdoc. getReportData asks the data source for rows under the current paging limit,
 * and exportReport writes given rows to a file. Rows are maps keyed by localized labels that are
 * shared with the source that fills them. loadData must run before getReportData, whose stored
 * condition goes straight to buildRows.
 */
package com.ixsalia.report.models.operate;

import android.content.Context;
import android.text.format.Time;

import androidx.annotation.NonNull;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.AppConfiguration;
import com.ixsalia.db.entity.PayType;
import com.ixsalia.diamond.R;
import com.ixsalia.report.models.ExportableReport;
import com.ixsalia.report.models.ReportCondition;
import com.ixsalia.report.models.ReportOptions;
import com.ixsalia.report.models.ReportTable;
import com.ixsalia.report.models.ReportUtils;
import com.ixsalia.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class OperateReport extends ReportUtils implements ExportableReport {
    /**
     * Resolved from string resources when the class first loads, so the application instance must
     * exist by then; the same labels serve as row keys and export headers.
     */
    public static final String KEY_DATE = RootApplication.getInstance2().getString(R.string.pos_report_operate_date);//日期
    public static final String KEY_AMOUNT = RootApplication.getInstance2().getString(R.string.pos_report_operate_amount);//营业额
    public static final String KEY_ORDER_COUNT = RootApplication.getInstance2().getString(R.string.pos_report_operate_ordercount);//订单数
    public static final String KEY_CUSTOMER_PRICE = RootApplication.getInstance2().getString(R.string.pos_report_operate_customerprice);//客单价
    public static final String KEY_PRODUCT_COUNT = RootApplication.getInstance2().getString(R.string.pos_report_operate_productcount);//菜品数量
    public static final String KEY_CUP_COUNT_AVERAGE = RootApplication.getInstance2().getString(R.string.pos_report_operate_cupcountaverage);//平均每单菜品数
    public static final String KEY_CUP_PRICE_AVERAGE = RootApplication.getInstance2().getString(R.string.pos_report_operate_cuppriceaverage);//平均菜品单价
    private long startTime;
    private long endTime;
    public ReportCondition condition;
    /**
     * Set to now on construction; its gmtoff supplies the local offset for day grouping, and the
     * network source reuses it to format row dates.
     */
    public Time time = new Time();
    private OperateDataSource dataSource;

    public OperateReport(Context context) {
        super(context);
        time.setToNow();
        dataSource = new LazyOperateSource(mContext, this);
    }

    @Override
    public void loadData(ReportCondition condition) {
        // Clearing cached rows and the page index restarts paging; the time fields are set before
        // appendSql because it reads them for the date range.
        lastRows = null;
        pageIndex = 0;
        startTime = condition.getStartTime();
        endTime = condition.getEndTime();
        this.condition = condition;
        StringBuilder sql = new StringBuilder();
        appendSql(condition, sql, "");
        // Order by
        sql.append(" order by nDateTime desc ");
        dataSource.setSql(sql.toString());
    }

    @NonNull
    @Override
    public String getMailTitle() {
        return mContext.getString(com.ixsalia.db.R.string.pos_report_export_mail_title_operate);
    }

    @Override
    public ArrayList<HashMap<String, String>> getReportData() {
        ReportOptions options = new ReportOptions();
        // The limit clause travels in options.title; an empty one tells the source to return
        // everything and leave hasMore alone.
        options.enabled = isPagingEnabled();
        options.title = getLimitClause();
        return dataSource.buildRows(options, condition);
    }

    @Override
    protected double[] getSummaryValues() {
        CommonUtil.logDebug("这里不会进来");
        return new double[]{0d, 0d};
    }

    private void appendSql(ReportCondition condition, StringBuilder sql, String year) {
        // Per day, fReceived is summed with a sign chosen by direction, and distinct order numbers
        // are counted only for direction 300002. Quantity is summed signed, with the nSpareField3
        // test checked first so those lines count 0 even for counted types.
        sql.append("select nDateTime,sum(case when nStcokDirection=300002 then fReceived else -fReceived end) amount,count(distinct  case when nStcokDirection =300002  then  sOrderNo else null end) orderNoCount,sum(case when nSpareField3=2 then 0 when nProductTransacType in (100001,100047) then nProductQty  when nProductTransacType=100015 then -nProductQty else 0 end) productCount");
        sql.append(" from ");
        sql.append(year);
        sql.append("t_productdoc where ");
        // Each optional filter ends with " and " so the fixed clauses after it join correctly; the
        // range is added when either bound is positive.
        if (condition.getStartTime() > 0 || condition.getEndTime() > 0) {
            sql.append(" nDatetime>=");
            sql.append(startTime);
            sql.append(" and nDatetime<=");
            sql.append(endTime);
            sql.append(" and ");
        }
        // Only user IDs above 1 add a user filter; 0 or 1 covers all users.
        if (condition.getUserId() > 1) {
            sql.append(" nUserID=");
            sql.append(condition.getUserId());
            sql.append(" and ");
        }
        sql.append(" nStcokDirection =300002 and nProductTransacType in(100001,100045,100047,100060,100015) and ");
        sql.append(" nShopID=");
        sql.append(getShopId());
        sql.append(" and (nDeletionFlag is null or nDeletionFlag<>1) ");
        // 按本地时区的日期分组
        if (AppConfiguration.ShopSettingsHolder().isLocalMode()) {
            // gmtoff is in seconds, so it is scaled to milliseconds before integer division by one
            // day; an offset of +8 hours adds 28,800,000 so days split at local midnight.
            sql.append(" group by (nDateTime+" + time.gmtoff * 1000L + ")/86400000 ");
        } else {
            // Otherwise the database's FROM_UNIXTIME converts the millisecond time to seconds and
            // groups by a yyyymmdd string.
            sql.append("group by FROM_UNIXTIME(nDateTime/1000");
            sql.append(",'%Y%m%d')  ");
        }
    }

    @Override
    public String exportReport(ArrayList<HashMap<String, String>> rows, long startTime, long endTime, long shopId, long[] productIds, PayType payType, String username, String reportName) {
        String msg;
        try {
            prepareExportFile(startTime, endTime, mContext.getString(R.string.pos_report_export_filename_operate));
            ArrayList<ReportTable.KeyValuePair> conditions = new ArrayList<>();
            conditions.add(new ReportTable.KeyValuePair(mContext.getString(com.ixsalia.db.R.string.pos_report_export_screen_time), formatTimeRange(startTime, endTime)));
            conditions.add(new ReportTable.KeyValuePair(mContext.getString(com.ixsalia.db.R.string.pos_report_export_screen_user), username));

            ArrayList<ReportTable.KeyValuePair> summary = new ArrayList<>();

            // This order fixes the export layout and uses the same keys the data source writes
            // into each row.
            String[] columns = new String[]{KEY_DATE, KEY_AMOUNT, KEY_ORDER_COUNT,
                    KEY_CUSTOMER_PRICE, KEY_PRODUCT_COUNT, KEY_CUP_COUNT_AVERAGE, KEY_CUP_PRICE_AVERAGE};
            ReportTable table = new ReportTable(
                    mContext.getString(R.string.pos_report_export_title_operate),
                    mContext.getString(R.string.pos_report_export_title_operate),
                    conditions, summary, rows, null, columns);
            // Returns exportTable's result, or the exception message if preparing or writing
            // fails.
            msg = exportTable(table);
        } catch (Exception e) {
            e.printStackTrace();
            msg = e.getMessage();
        }
        return msg;
    }
}
