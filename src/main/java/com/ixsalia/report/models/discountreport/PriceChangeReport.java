/*
 * Builds the price-change report: it turns a query condition into SQL-style filters, loads rows
 * and summaries through a DiscountDataSource, and lays them out for receipt printing. loadData
 * must run first; it stores queryParams, resets paging, lastDate and summaryValues, and builds
 * whereClause, which the order-number, sum and discount builders append. getReportData loads
 * everything in one request or fetches a page of order numbers, then details for just those
 * orders. The data source is a proxy given this report, so the loader reads its titles and writes
 * lastDate and summaryValues back here.
 */
package com.ixsalia.report.models.discountreport;

import android.content.Context;
import android.util.Pair;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.AppConfiguration;
import com.ixsalia.db.R;
import com.ixsalia.print.builder.ReceiptBuilder;
import com.ixsalia.print.model.PrintContent;
import com.ixsalia.print.usage.receipt.model.ReceiptPrintData;
import com.ixsalia.print.usage.receipt.model.ReceiptPrintSettings;
import com.ixsalia.print.usage.receipt.model.ReceiptPrintManager;
import com.ixsalia.print.util.ThreadUtil;
import com.ixsalia.report.models.ReportCondition;
import com.ixsalia.report.models.ReportListener;
import com.ixsalia.report.models.ReportOptions;
import com.ixsalia.report.models.ReportUtils;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.DateUtils;
import com.ixsalia.util.helpers.NumberFormatter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 价格调整表
 */
public class PriceChangeReport extends ReportUtils implements ReportListener {
    /**
     * Titles are read from application string resources when the class loads, so the application
     * instance must exist first; the loader uses them as row map keys.
     */
    public static final String DATE_TITLE = RootApplication.getAppInstance().getString(R.string.pos_report_transaction_export_date);
    public static final String TIME_TITLE = RootApplication.getAppInstance().getString(R.string.pos_report_transaction_export_time);
    public static final String PRODUCT_TITLE;
    public static final String AMOUNT_TITLE;
    /**
     * Date of the last header row added; read and written by the loader across pages and cleared
     * by loadData.
     */
    public String lastDate;
    private long startTime, endTime;
    /**
     * Filter built by buildWhereClause and appended by the sum, discount and order-number SQL
     * builders.
     */
    private String whereClause;
    public ReportCondition queryParams;
    private DiscountDataSource dataSource;

    static {
        RootApplication.getAppInstance().getString(R.string.pos_report_transaction_export_source);
        PRODUCT_TITLE = RootApplication.getAppInstance().getString(R.string.pos_report_transaction_export_product);
        AMOUNT_TITLE = RootApplication.getAppInstance().getString(R.string.pos_report_transaction_export_amount);
    }

    public PriceChangeReport(Context context) {
        super(context);
        // The proxy gets this report so the loader can share its state.
        this.dataSource = new DiscountDataProxy(context, this);
    }

    /**
     * Keeps types 100001, 100015 and 100045; adds the time range only when either bound is
     * positive and the user filter only for ids above 1; always filters by shop and drops deleted
     * rows and rows whose fSpareField3 is within 0.000001 of zero.
     */
    private String buildWhereClause(ReportCondition user) {
        StringBuilder sb = new StringBuilder();
        sb.append(" nProductTransacType in(100001,100015,100045)");
        if ((user.getStartTime() > 0) || (user.getEndTime() > 0)) {
            sb.append(" and nDateTime").append(" >= ").append(user.getStartTime())
                    .append(" and nDateTime").append(" <= ").append(user.getEndTime());
        }
        if (user.getUserId() > 1) {
            sb.append(" and nUserID").append(" = ").append(user.getUserId());
        }

        sb.append(" and nSHopID").append(" = ").append(getShopId())
                .append(" and (nDeletionFlag is null or nDeletionFlag != 1) ")
                .append(" and (fSpareField3 > 0.000001 or fSpareField3 < -0.000001) ");

        whereClause = sb.toString();
        return whereClause;
    }

    private String buildDetailSql(String orderNoFilter) {
        String shopID = getShopId();
        StringBuilder sb = new StringBuilder();
        appendDetailSql(orderNoFilter, shopID, sb, "");

        // Drops orders whose summed amount is within 0.000001 of zero and lists newest first.
        sb.append(" having (amount > 0.000001 or amount < -0.000001)");
        sb.append(" order by dateTime desc ");

        String getDetailSql = sb.toString();
        CommonUtil.logDebug((Object) ("最终查询的SQL语句：" + sb));
        return getDetailSql;
    }

    private String buildOrderNoSql() {
        StringBuilder sb = new StringBuilder();
        appendOrderNoSql(sb, "");

        sb.append(" order by dateTime desc");
        // The page limit comes from getLimitClause.
        sb.append(getLimitClause());

        String getOrderNoSql = sb.toString();
        CommonUtil.logDebug((Object) ("查询前50个单据号的SQL语句：" + sb));
        return getOrderNoSql;
    }

    @Override
    public void loadData(ReportCondition u) {
        this.queryParams = u;
        summaryValues = null;
        lastDate = null;
        pageIndex = 0;

        startTime = u.getStartTime();
        endTime = u.getEndTime();
        // A failure to set the date range is printed and ignored, so the where clause is still
        // built.
        try {
            setDateRange(startTime, endTime);
        } catch (Exception e) {
            e.printStackTrace();
        }

        buildWhereClause(u);
    }

    @Override
    public ArrayList<HashMap<String, String>> getReportData() {
        // Load-all with a nonzero report mode sends one request without an order-number list.
        if (isLoadAll() && (AppConfiguration.getInstance().getReportMode() != 0)) {
            ReportOptions options = new ReportOptions();
            options.enabled = isLoadAll();
            // endTime carries the query start, createTime the end, startTime the user id and title
            // the page size; the loader reads them in this arrangement.
            options.endTime = queryParams.getStartTime();
            options.createTime = queryParams.getEndTime();
            options.startTime = queryParams.getUserId();
            options.title = String.valueOf(getPageSize());
            return dataSource.loadReport(options, queryParams);
        }
        // Paged path: fetch this page's order numbers first, then details for only those orders.
        int clickState = pageIndex;
        String sqlString = buildOrderNoSql();
        Pair<Integer, String> orderNos = dataSource.fetchOrderNos(sqlString, queryParams, clickState, getPageSize());
        if (!isLoadAll()) {
            // hasMore is true when a full page came back: with page size 50, 50 returned orders
            // means more, 37 means this was the last page.
            setHasMore((orderNos.first).intValue() >= getPageSize());
        }
        // With no orders an empty list is returned instead of querying with an empty in().
        String orderNoFilter = "tpd.sOrderNo in(" + (orderNos.second) + ")";
        if ((orderNos.first).intValue() > 0) {
            sqlString = buildDetailSql(orderNoFilter);
            dataSource.setFilter(sqlString);

            ReportOptions options = new ReportOptions();
            options.enabled = isLoadAll();
            options.endTime = queryParams.getStartTime();
            options.createTime = queryParams.getEndTime();
            options.startTime = queryParams.getUserId();
            options.title = String.valueOf(getPageSize());
            // footerText adds the quoted order list and type the page index.
            options.footerText = orderNos.second;
            options.type = clickState;
            return dataSource.loadReport(options, queryParams);
        } else {
            return new ArrayList<HashMap<String, String>>();
        }
    }

    /**
     * Quantities written as 1 followed by only zeros, like "1.0" or "1.00", get no suffix; "1",
     * "2.0" or "1.5" get " X" plus the formatted value.
     */
    public String formatQuantity(String qty) {
        String s;
        if (qty.matches("1\\.0+")) {
            s = "";
        } else {
            s = " X" + NumberFormatter.INSTANCE.formatOrKeep(context, qty, false);
        }
        return s;
    }

    /**
     * Totals for one day, clipped to the query range: the date parses to midnight and the day ends
     * 86399999 ms later, at 23:59:59.999. A query from 10:00 to 18:00 that day replaces both ends,
     * giving 10:00 to 18:00. Returns amount, order count and preferential amount, or three "0"
     * strings when the date cannot be parsed.
     */
    public String[] loadDayTotal(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat(getDateFormat());
        try {
            long nDateTime = sdf.parse(date).getTime();
            String dLastTime = String.valueOf(nDateTime + 86399999);
            String dFirstTime = String.valueOf(nDateTime);
            if (queryParams.getStartTime() >= nDateTime) {
                dFirstTime = String.valueOf(queryParams.getStartTime());
            }
            if (queryParams.getEndTime() < (nDateTime + 86399999)) {
                dLastTime = String.valueOf(queryParams.getEndTime());
            }
            StringBuilder sb = new StringBuilder();
            appendSumSql(Long.parseLong(dFirstTime), Long.parseLong(dLastTime), sb, "");

            CommonUtil.logDebug((Object) ("手动查询该天总金额的SQL语句:" + sb));

            long t1 = System.currentTimeMillis();
            // The condition carries the clipped range and the query's user to the data source.
            ReportCondition user = new ReportCondition(Long.parseLong(dFirstTime), Long.parseLong(dLastTime));
            user.setUserId(queryParams.getUserId());

            String[] strings = dataSource.fetchDayTotals(sb.toString(), user);

            long t2 = System.currentTimeMillis();
            CommonUtil.logDebug((Object) ("手动查询该天总金额的SQL语句的时间:" + (t2 - t1)));
            return strings;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return new String[]{"0", "0", "0"};
    }

    @Override
    protected double[] getSummaryValues() {//订单减免合计
        summaryValues = new double[2];
        StringBuilder sb = new StringBuilder();
        appendDiscountSql(sb, "");

        CommonUtil.logDebug((Object) ("查询订单数优惠总额的SQL语句:" + sb));
        ReportOptions options = new ReportOptions();
        options.enabled = isLoadAll();
        options.type = pageIndex;
        options.endTime = queryParams.getStartTime();
        options.createTime = queryParams.getEndTime();
        options.startTime = queryParams.getUserId();
        options.title = String.valueOf(getPageSize());
        return dataSource.loadSummary(sb.toString(), options, queryParams);
    }

    private void appendSumSql(long startTime, long endTime, StringBuilder sb, String prefix) {
        // Stock direction 300002 adds fSpareField3 and any other direction subtracts it; both the
        // given day range and whereClause's range apply.
        sb.append("select sum(case when nStcokDirection=300002 then fSpareField3 else -fSpareField3 end) amount,count(distinct sOrderNo) orderCount")
                .append(" from ").append(prefix).append("t_productdoc ")
                .append(" where t_productdoc.nDateTime>=").append(startTime)
                .append(" and t_productdoc.nDateTime<=").append(endTime)
                .append(" and ").append(whereClause);
    }

    private void appendDiscountSql(StringBuilder sb, String prefix) {
        // Same sign rule as the day sum, over the whole where clause, as count0 and sum0.
        sb.append("select count(distinct sOrderNo) count0,sum(case when nStcokDirection=300002 then fSpareField3 else -fSpareField3 end) sum0")
                .append(" from ").append(prefix).append("t_productdoc where ").append(whereClause);
    }

    private void appendDetailSql(String orderNoFilter, String shopID, StringBuilder sb, String prefix) {
        // One row per order; a product's name falls back to the document's name when no product
        // matches in this shop, and names, quantities and types are joined with ',,', the
        // separator the loader splits on. amount here is a plain sum of fSpareField3 with no
        // direction sign.
        sb.append("select tpd.sOrderNo orderNo")
                .append(",group_concat(ifnull(t_product.sProductName,tpd.sProductName),',,') productNames")
                .append(",group_concat(tpd.nProductQty,',,') qtys")
                .append(",sum(tpd.fSpareField3) amount,tpd.nDateTime dateTime")
                .append(",group_concat(tpd.nProductTransacType,',,') productTransacTypes")
                .append(",ifnull(tpd.nSpareField2,0) filed ")
                .append(", sum(ifnull(tpd.nSpareField4,0)) sumfiled ")
                .append(" from ").append(prefix).append("t_productdoc tpd left join t_product on t_product.nShopID=")
                .append(shopID)
                .append(" and tpd.nProductID=t_product._id ")
                .append(" where ").append(orderNoFilter)
                .append(" and tpd.nShopID=").append(shopID)
                .append(" and tpd.nProductTransacType in(100001,100015,100045)")
                .append(" group by tpd.sOrderNo");
    }

    private void appendOrderNoSql(StringBuilder sb, String prefix) {
        sb.append("select distinct sOrderNo  orderNo ,nDateTime dateTime from ")
                .append(prefix).append("t_productdoc where ")
                .append(whereClause).append(" group by orderNo ");
    }

    @Override
    public PrintContent.Builder buildPrintContent(long beginTime, long endTime, ArrayList<HashMap<String, String>> reportData) {
        PrintContent.Builder contentBuilder = new PrintContent.Builder();
        ReceiptBuilder builder = new ReceiptBuilder(contentBuilder);
        int width;
        int[] w;
        //顶部空行
        ReceiptPrintSettings settings = ReceiptPrintData.getInstance(context).getSettings();
        for (int i = 0; i < settings.getTopLines(); i++) {
            builder.appendLine("");
        }
        //标题
        builder.appendTitle(context.getString(com.ixsalia.diamond.R.string.report_price_change_title));
        builder.appendDivider('-');
        //纸张宽度
        width = ReceiptPrintManager.getInstance(RootApplication.getAppInstance()).getPaperSize().getWidth();
        builder.setWidth(width);
        double totalWidth = ThreadUtil.getCharCount(builder.getWidth());
        //打印时间两列宽度
        w = new int[2];
        w[0] = (int) (totalWidth * 0.35d);
        w[1] = (int) (totalWidth - w[0]);
        builder.setColumnWidths(w);

        Date date = new Date(beginTime);
        builder.appendPair(
                context.getString(R.string.pos_print_time_begin),
                DateUtils.INSTANCE.formatDateTime(date));
        date.setTime(endTime);
        builder.appendPair(
                context.getString(R.string.pos_print_time_end),
                DateUtils.INSTANCE.formatDateTime(date));

        builder.appendDivider('-');

        //编号、实收、优惠三列宽度
        w = new int[3];
        w[0] = (int) (totalWidth * 0.20d);
        w[1] = (int) (totalWidth * 0.40d);
        w[2] = (int) (totalWidth - w[0] - w[1]);
        builder.setColumnWidths(w);

        //标题
        String titles[] = new String[3];
        titles[0] = context.getString(com.ixsalia.diamond.R.string.report_price_change_number);
        titles[1] = context.getString(com.ixsalia.diamond.R.string.report_price_change_paid);
        titles[2] = context.getString(com.ixsalia.diamond.R.string.report_price_change_discount_amount);
        builder.appendRow(titles);
        //内容
        int j = 1;
        for (int i = 0; i < reportData.size(); i++) {
            HashMap<String, String> tHashMap = reportData.get(i);
            if(!ReportUtils.isDateRow(tHashMap)){
                String[] itemString = new String[3];
                itemString[0] = j + "";
                itemString[1] = CommonUtil.formatPrintAmount(tHashMap.get("paid_amount"));//金额
                itemString[2] = CommonUtil.formatPrintAmount(tHashMap.get(AMOUNT_TITLE));//优惠
                j++;
                builder.appendRow(itemString);
            }
        }
        builder.appendDivider('-');
        builder.feedLines(3);
        w = new int[2];
        w[0] = (int) (totalWidth * 0.45d);
        w[1] = (int) (totalWidth - w[0]);
        builder.setColumnWidths(w);//金额占多宽
        builder.appendPair(context.getString(com.ixsalia.diamond.R.string.report_price_change_discount_sum), NumberFormatter.INSTANCE.formatGrouped(summaryValues[1]));
        return contentBuilder;
    }
}
