/*
 * Builds SQLite query text for a transaction report of product document rows (t_productdoc) and
 * hands it, with a ReportOptions bundle, to a ReportDataSource that runs it. bindParams must run
 * first: it stores the ReportCondition, opens the database and builds the shared whereClause and
 * product-ID filters that loadRows, getDailyTotals and the order-number query read. loadRows first
 * fetches one page of order numbers, then one row per order, with extra joined columns in detail
 * mode. sumTotals and getDailyTotals build aggregate queries, exportReportAs rebinds an export
 * condition and writes a ReportTable, and buildPrintContent queries the database directly to lay
 * out a receipt.
 */
package com.ixsalia.report.models.orderstats;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.Time;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.AppConfiguration;
import com.ixsalia.db.R;
import com.ixsalia.db.entity.PayType;
import com.ixsalia.print.layout.ReceiptBuilder;
import com.ixsalia.print.model.PrintContent;
import com.ixsalia.print.util.ThreadUtil;
import com.ixsalia.report.models.ExportableReport;
import com.ixsalia.report.models.ReportCondition;
import com.ixsalia.report.models.ReportListener;
import com.ixsalia.report.models.ReportOptions;
import com.ixsalia.report.models.ReportRecorder;
import com.ixsalia.report.models.ReportTable;
import com.ixsalia.report.models.ReportUtils;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.StringUtils;
import com.ixsalia.util.helpers.NumberFormatter;
import com.ixsalia.util.helpers.StringHelper;
import com.ixsalia.util.helpers.ZeroChecker;

import app.shop.ShopUserQuery;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Leans on members not declared in this class, such as context, reportType, loadState,
 * cachedPageKey, isDetailMode, getShopId, getPageSize, setHasMore and getTotals. Most queries also
 * read fields that only bindParams or buildAccountJoin set, so the order of calls matters.
 */
public class TransactionReport extends ReportUtils implements ReportListener, ExportableReport {

    /**
     * Opened by bindParams only when loadState is 0. buildPrintContent calls rawQuery on it
     * directly, so printing requires an earlier bindParams that opened it.
     */
    private SQLiteDatabase database;
    /** 数据查询*/
    private ReportDataSource dataSource;

    /**
     * 选中的商品ID
     */
    private long[] productIds;
    /**
     * group by 后的条件语句
     */
    private String productIdsHavingClause;

    /**
     * True when productIds is non-null and has at least one entry. Both bindParams and
     * buildWhereClause recompute it, and needsOrderIdSubquery reads it to decide whether detail
     * mode pages by order number.
     */
    private boolean hasProductIds;
    /** 订单来源筛选*/
    private String sourceFilter;
    /**
     * Never folded into the SQL built here. It travels to the data source through
     * options.includeCancelled on every load.
     */
    private boolean includeCancelled;
    /**
     * Copied into options on each query, so a new value set through setPayChannel takes effect on
     * the next load without rebinding.
     */
    private String payChannel;
    /** 按单据号模糊筛选*/
    private String spareField1Filter;
    /**
     * Reset to null together with cachedPageKey in bindParams, so binding new conditions starts
     * paging over.
     */
    public String pageMarker;
    /**
     * Copied from the condition in bindParams and used to pick the database. exportReportAs also
     * copies it into the saved export parameters.
     */
    private long startTime = 0L;
    private long endTime = 0L;

    /**
     * Static labels are resolved once, when the class is initialised, through the application
     * instance. They keep the language that was in effect at that moment.
     */
    public static final String EXPORT_DATE_LABEL = RootApplication.getInstance2().getString(
            R.string.pos_report_transaction_export_date);

    public static final String EXPORT_TIME_LABEL = RootApplication.getInstance2().getString(
            R.string.pos_report_transaction_export_time);

    public static final String EXPORT_SOURCE_LABEL = RootApplication.getInstance2().getString(
            R.string.pos_report_transaction_export_source);
    public static final String EXPORT_PRODUCT_LABEL = RootApplication.getInstance2().getString(
            R.string.pos_report_transaction_export_product);
    public static final String EXPORT_AMOUNT_LABEL = RootApplication.getInstance2().getString(
            R.string.pos_report_transaction_export_amount);
    public static final String EXPORT_PROFIT_LABEL =  RootApplication.getInstance2().getString(
            com.ixsalia.diamond.R.string.pos_report_transaction_export_profit);
    /**
     * The payment labels are used three ways: as export column titles, as keys in the list of
     * totalled columns, and as return values of getPayLabel.
     */
    public static final String EXPORT_PAY_CASH_LABEL = RootApplication.getInstance2().getString(
            R.string.pos_report_transaction_export_pay_cash);
    public static final String EXPORT_PAY_VIP_LABEL = RootApplication.getInstance2().getString(
            R.string.pos_report_transaction_export_pay_vip);
    public static final String EXPORT_VIP_NAME_LABEL = RootApplication.getInstance2().getString(
            R.string.pos_report_transaction_export_vip_name);
    public static final String EXPORT_VIP_BALANCE_LABEL = RootApplication.getInstance2().getString(
            R.string.pos_report_transaction_export_vip_balance);
    public static final String EXPORT_PAY_ALIPAY_LABEL = RootApplication.getInstance2().getString(
            R.string.pos_report_transaction_export_pay_alipay);
    public static final String EXPORT_PAY_WEIXIN_LABEL = RootApplication.getInstance2().getString(
            R.string.pos_report_transaction_export_pay_weixin);
    public static final String SWEEP_CODE_PAYMENT_LABEL = RootApplication.getInstance2().getString(com.ixsalia.util.R.string.pos_sweep_code_payment);
    public static final String PAY_UNION_LABEL = RootApplication.getInstance2().getString(R.string.pos_pay_union);
    public static final String EXPORT_PAY_MEITUAN_LABEL = RootApplication.getInstance2().getString(
            R.string.pos_report_transaction_export_pay_meituan);
    public static final String EXPORT_PAY_DAZHONG_LABEL = RootApplication.getInstance2().getString(
            R.string.pos_report_transaction_export_pay_dazhong);
    public static final String PAY_TYPE_EB_LABEL = RootApplication.getInstance2().getString(com.ixsalia.vip.R.string.pos_pay_type_eb);
    public static final String PAY_TYPE_DOUYIN_COUPON_LABEL = RootApplication.getInstance2().getString(com.ixsalia.vip.R.string.pos_paytype_douyin_coupon);
    public static final String PAY_TYPE_GROUP_LABEL = RootApplication.getInstance2().getString(R.string.pos_paytype_group);
    public static final String EXPORT_PAY_DIANPU_LABEL = RootApplication.getInstance2().getString(
            R.string.pos_report_transaction_export_pay_dianpu);
    public static final String EXPORT_PAY_CUSTOM_LABEL = RootApplication.getInstance2().getString(
            R.string.pos_report_transaction_export_pay_custom);
    public static final String EXPORT_PAY_CUSTOM_NAME_LABEL = RootApplication.getInstance2().getString(
            com.ixsalia.diamond.R.string.pos_report_transaction_export_pay_custom_name);
    public static final String EXPORT_USER_LABEL = RootApplication.getInstance2().getString(
            R.string.pos_report_transaction_export_user);
    public static final String SHOPPING_GUIDER_LABEL = RootApplication.getInstance2().getString(
            com.ixsalia.diamond.R.string.pos_shopping_guider);
    public static final String EXPORT_BILL_LABEL = RootApplication.getInstance2().getString(
            R.string.pos_report_transaction_export_bill);
    public static final String EXPORT_TABLE_NUM_LABEL = RootApplication.getInstance2().getString(
            com.ixsalia.diamond.R.string.pos_report_transaction_export_table_num);
    public static final String EXPORT_TABLE_NUMBER_LABEL = RootApplication.getInstance2().getString(
            com.ixsalia.diamond.R.string.pos_report_transaction_export_table_number);
    public static final String EXPORT_TAX_LABEL = RootApplication.getInstance2().getString(
            R.string.pos_report_transaction_export_tax);
    public static final String EXPORT_POINTS_LABEL = RootApplication.getInstance2().getString(
            com.ixsalia.diamond.R.string.pos_report_transaction_export_points);
    public static final String EXPORT_TAX_PRODUCT_LABEL = RootApplication.getInstance2().getString(
            R.string.pos_report_transaction_export_tax_product);
    public static final String EXPORT_DISCOUNT_LABEL = RootApplication.getInstance2().getString(
            R.string.pos_report_transaction_export_discount);
    public static final String EXPORT_ROUNDING_LABEL = RootApplication.getInstance2().getString(
            com.ixsalia.diamond.R.string.pos_report_transaction_export_rounding);
    public static final String PRODUCT_SERVICE_CHARGE_LABEL = RootApplication.getInstance2().getString(
            R.string.pos_product_service_charge);
    /**
     * Starts empty and is never assigned in this class. exportReportAs tests it with
     * StringHelper.isBlank to choose between the recorder-built table and the normal table.
     */
    private String deliveryManId = "";
    private String guiderId = "";
    /**
     * whereClause is rebuilt by bindParams. accountJoinClause is overwritten as a side effect of
     * every buildAccountJoin call and later read by appendDailySumSql. extraFilter goes to
     * options.externalFilter only.
     */
    private String whereClause, accountJoinClause, extraFilter;
    ReportRecorder reportRecorder;
    /**
     * Null until bindParams runs. sumTotals, loadRows, getDailyTotals and buildAccountJoin all
     * dereference it.
     */
    private ReportCondition reportParams;

    /**
     * The data source receives this instance as its report listener, and the recorder uses the
     * same context for saved export parameters.
     */
    public TransactionReport(Context ctx) {
        super(ctx);
        this.dataSource = new DelegatingReportDataSource(context, this);
        this.reportRecorder = new ReportRecorder(ctx);
    }

    /**
     * Totals use buildWhereClause rather than whereClause. Orders that contain a selected product
     * therefore contribute all of their lines, not only the matching ones.
     */
    @Override
    protected double[] sumTotals() {
        final StringBuilder querySQL = new StringBuilder();
        // The empty schema prefix makes table names resolve in the current database.
        appendProductSql(querySQL, "");
        ReportOptions options=new ReportOptions();
        options.detailMode = isDetailMode();
        options.reportType = reportType;
        options.startTime = reportParams.getStartTime();
        options.endTime = reportParams.getEndTime();
        options.userId = reportParams.getUserId();
        options.payChannel = payChannel;
        options.includeCancelled = includeCancelled;
        options.pageSize = String.valueOf(getPageSize());
        return dataSource.loadSummary(querySQL.toString(),options,reportParams);
    }

    /**
     * Order-source labels are instance fields, so each report reads them again from the
     * application resources when it is created.
     */
    public String eatLabel = RootApplication.getInstance2().getString(com.ixsalia.diamond.R.string.pos_order_source_eat);
    public String weixinLabel = RootApplication.getInstance2().getString(com.ixsalia.diamond.R.string.pos_order_source_weixin);
    public String koubeiLabel = RootApplication.getInstance2().getString(com.ixsalia.diamond.R.string.pos_order_source_koubei);
    public String telephoneLabel = RootApplication.getInstance2().getString(R.string.pos_telephone_order);
    public String opentableLabel = RootApplication.getInstance2().getString(R.string.pos_opentable_title);
    public String carOrderLabel = RootApplication.getInstance2().getString(R.string.pos_car_order);
    public String othersLabel = RootApplication.getInstance2().getString(R.string.main_setting_group_others);

    /**
     * Three signed sums: rows with nStcokDirection 300002 add, all others subtract. For a row of
     * type 100001 with qty 2, fReceived 10 and fStockAmount 6, the sums gain 2, 10 and 4 when the
     * direction is 300002, and lose them otherwise. A type 100045 row changes only amount, because
     * quantity and profit take only types 100001, 100015 and 100047.
     */
    private void appendProductSql(final StringBuilder querySQL, final String dbSchemaName) {
        querySQL.append("select ");
        querySQL.append("sum(case when tpd.nProductTransacType in(100001,100015,100047) then (case when tpd.nStcokDirection = 300002 then tpd.nProductQty else -1 * tpd.nProductQty end) else 0 end) productQty ");
        querySQL.append(", sum(case when tpd.nStcokDirection = 300002 then tpd.fReceived else -tpd.fReceived end) amount ");
        querySQL.append(", sum(case when tpd.nProductTransacType in(100001,100015,100047) then (case when tpd.nStcokDirection = 300002 then (tpd.fReceived-tpd.fStockAmount) else -1 * (tpd.fReceived-tpd.fStockAmount) end) else 0 end) profit ");
        querySQL.append(" from ").append(dbSchemaName).append("t_productdoc  tpd ");
        // The product join matches on both id and shop, so a product id reused by another shop
        // does not attach a wrong row.
        querySQL.append("left join T_PRODUCT on T_PRODUCT._id = tpd.nProductID and T_PRODUCT.nShopID = tpd.nShopID ");
        // Also refreshes accountJoinClause, which a later getDailyTotals call reuses.
        querySQL.append(buildAccountJoin(dbSchemaName));
        querySQL.append(" where ").append(buildWhereClause(reportParams, dbSchemaName));
    }

    /**
     * Returns one map per order. It either delegates the whole load to the data source or pages
     * through order numbers first and then loads details for that page.
     */
    @Override
    public ArrayList<HashMap<String, String>> loadRows() {
        ReportOptions options= new ReportOptions();
        options.reportType = reportType;
        options.startTime = reportParams.getStartTime();
        options.endTime = reportParams.getEndTime();
        options.userId = reportParams.getUserId();
        options.pageSize = String.valueOf(getPageSize());
        options.productTransacType = reportParams.getProductTransacTypes();
        // Reads getPayType().accountID and ID straight away, so the bound condition must carry a
        // pay type here.
        options.payType = reportParams.getPayType().accountID;
        options.payTypeCustomId = reportParams.getPayType().ID;
        options.orderId = reportParams.getOrderId();
        options.productIds = reportParams.getProductIds();
        options.externalFilter = extraFilter;
        options.payChannel = payChannel;
        options.includeCancelled = includeCancelled;
        options.productName = spareField1Filter;

        // In detail mode, when the shop settings mode is not 0, no SQL is built here. The data
        // source loads the report from options alone.
        if (isDetailMode() && AppConfiguration.getShopSettings().getMode() != 0) {
            options.detailMode = isDetailMode();
            return dataSource.loadReport(options,reportParams);
        }
        // This query always runs, even when its result only supplies the count checked below.
        String sql=buildOrderIdQuery();
        // first is compared with the page size and second is placed inside an in(...) list. The
        // data source must therefore return the count together with a comma-separated list of
        // order numbers usable in SQL.
        final Pair<Integer, String> orderNumbers = dataSource.loadOrderNumbers(sql,options);

        long timeMillis = System.currentTimeMillis();
        final ArrayList<HashMap<String, String>> report = new ArrayList<HashMap<String, String>>();
        final String subWhereClause;
        // List mode always limits the detail query to the page's order numbers. Detail mode does
        // so only when products are selected; otherwise it uses the full whereClause.
        if (needsOrderIdSubquery()) {
            if (!isDetailMode()){
                // A full page signals more data. With a page size of 50, 50 returned numbers set
                // hasMore to true and 37 set it to false.
                setHasMore(orderNumbers.first >= getPageSize());
            }
            subWhereClause="tpd.sOrderNo in(" + orderNumbers.second + ")";
        }else{
            if (!isDetailMode()){
                setHasMore(false);
            }
            // Without the order-number restriction, detail rows cover the whole bound range. In
            // list mode paging is switched off in this branch.
            subWhereClause=whereClause;
        }
        // Both branches still need at least one order number. When the order-number query finds
        // nothing, the empty list below is returned.
        if (orderNumbers.first > 0) {
            final String querySQL = buildDetailQuery(subWhereClause);

            // The data source receives the finished SQL here, and loadReport then runs it together
            // with the options.
            dataSource.setFilter(querySQL);
            options.detailMode = isDetailMode();
            orderNumbers.first.intValue();
            options.orderIds = orderNumbers.second;
            options.payChannel = payChannel;
            options.includeCancelled = includeCancelled;
            final ArrayList<HashMap<String, String>> rows = dataSource.loadReport(options,reportParams);
            CommonUtil.logDebug((Object) ("获取数据一共耗时：" + (System.currentTimeMillis() - timeMillis)));
            return rows;
        }
        // Reached only when no order numbers were found.
        return report;
    }

    /**
     * Returns the data source's summary strings for one calendar day, with three "0" strings when
     * the date cannot be parsed. It reads whereClause and accountJoinClause, so bindParams and
     * some query that called buildAccountJoin must come first.
     */
    public String[] getDailyTotals(String date) {
        SimpleDateFormat simple = new SimpleDateFormat(getDatePattern());
        try {
            long dayStartTime = simple.parse(date).getTime();
            // The day spans 86,400,000 ms minus one. A day starting at 0 ends at 86,399,999, so
            // its end is inclusive and the next midnight belongs to the next day.
            long dayEndTime = dayStartTime + 24 * 3600 * 1000 - 1;
            final StringBuilder querySQL = new StringBuilder();
            appendDailySumSql(dayStartTime, dayEndTime, querySQL, "");
            CommonUtil.logDebug((Object) ("手动查询该天总金额的SQL语句:" + querySQL));
            ReportOptions options=new ReportOptions();
            options.detailMode = isDetailMode();
            options.reportType = reportType;
            // The window is the overlap of the day and the bound range. A report from 10:00 on
            // that day gives options.startTime 10:00, not midnight.
            options.startTime = reportParams.getStartTime() >= dayStartTime ? reportParams.getStartTime() : dayStartTime;
            options.endTime = reportParams.getEndTime() < dayEndTime ? reportParams.getEndTime() : dayEndTime;
            options.userId = reportParams.getUserId();
            options.pageSize = String.valueOf(getPageSize());
            options.orderId = reportParams.getOrderId();
            options.payChannel = payChannel;
            options.includeCancelled = includeCancelled;
            return dataSource.getSummary(querySQL.toString(),options,reportParams);
        } catch (ParseException e) {
            e.printStackTrace();
            // Parse failures produce zero totals instead of an exception, so callers cannot tell
            // an unparsable date from an empty day.
            return new String[]{"0", "0", "0"};
        }
    }

    /**
     * Equivalent to !isDetailMode() || hasProductIds.
     */
    private boolean needsOrderIdSubquery() {
        return !isDetailMode() || (isDetailMode() && hasProductIds);
    }

    /**
     * An inner join keeps only lines whose order has an account document for the chosen pay type.
     * Pay type 10007 also accepts nSpareField1=4, and 10009 accepts nSpareField1=6. A custom pay
     * type must match both the account id and its own ID, and any other type matches the account
     * id alone. For example, 10009 gives "(tad.nAccountID=10009 or tad.nSpareField1=6)".
     */
    private String buildAccountJoin(final String dbSchemaName) {
        if (reportParams.getPayType() != null && reportParams.getPayType().accountID != 0) {
            // 如果有支付数据，关联accountdoc表
            final int payType = reportParams.getPayType().accountID;
            accountJoinClause = " inner join "
                    + dbSchemaName
                    + "t_accountdoc tad on "
                    + (payType == 10007 ? "(tad.nAccountID=" + payType + " or tad.nSpareField1=4)"
                    : (payType == 10009 ? "(tad.nAccountID=" + payType + " or tad.nSpareField1=6)"
                    : (reportParams.getPayType().isCustomPayType() ? "tad.nAccountID=" + payType + " and tad.nSpareField1=" + reportParams.getPayType().ID
                    : "tad.nAccountID=" + payType)))
                    + " and tad.nShopID=" + getShopId() + " and tad.sText=tpd.sOrderNo ";
        } else {
            // With no pay type, or an accountID of 0, the join and the cached clause become empty,
            // so there is no payment filter.
            accountJoinClause = "";
        }
        return accountJoinClause;
    }

    /**
     * Newest orders come first, matching the order-number page that supplied the subWhereClause.
     */
    private String buildDetailQuery(final String subWhereClause) {
        final String shopId = getShopId();

        final StringBuilder querySQL = new StringBuilder();
        appendOrderDetailSql(subWhereClause, shopId, querySQL, "");
        querySQL.append("  order by dateTime desc");
        CommonUtil.logDebug((Object) ("最终查询的SQL语句：" + querySQL));

        return querySQL.toString();
    }

    /**
     * sum0 is the signed received total and count1 is the number of distinct orders. sum2 is
     * profit: types 100001 and 100047 add, type 100015 subtracts, because each comparison
     * evaluates to 1 or 0 in SQLite. fAmount is rounded to RootApplication.pageIndex decimals
     * after a ±0.0001 nudge. With 2 decimals, fAmount 2.345 and stock 1, a type 100001 row adds
     * 1.35 (2.3451 rounds to 2.35) and a type 100015 row subtracts 1.34 (2.3449 rounds to 2.34).
     */
    private void appendDailySumSql(final long dayStartTime, final long dayEndTime, final StringBuilder querySQL, final String dbSchemaName) {
        querySQL.append("select sum(case when tpd.nStcokDirection=300002 then tpd.fReceived else -tpd.fReceived end) sum0,");
        querySQL.append("count(distinct tpd.sOrderNo) count1");
        querySQL.append(",sum((round(tpd.fAmount+0.0001,").append(RootApplication.pageIndex).append(")-tpd.fStockAmount)*(tpd.nProductTransacType in(100001,100047))-(round(tpd.fAmount-0.0001,").append(RootApplication.pageIndex).append(")-tpd.fStockAmount)*(tpd.nProductTransacType=100015 )) sum2");
        querySQL.append(" from ").append(dbSchemaName).append("t_productdoc tpd");
        // Reuses whatever join the last buildAccountJoin call cached, without recomputing it.
        querySQL.append(accountJoinClause);
        // whereClause already holds the bound time range, so the day bounds can only narrow it.
        querySQL.append(" where tpd.nDateTime>=").append(dayStartTime).append(" and tpd.nDateTime<=").append(dayEndTime).append(" and ").append(whereClause);
    }

    /**
     * Groups matching lines into one row per order. Multi-value columns are joined with ",," so
     * that readers can split them apart.
     */
    private void appendOrderDetailSql(final String subWhereClause, final String shopId, final StringBuilder querySQL, final String dbSchemaName) {
        String GROUP_SEPARATOR;
        // When the flag is true, the separator is passed as group_concat's second argument.
        // Otherwise the SEPARATOR keyword form is used. Both join values with ",,".
        if (AppConfiguration.getShopSettings().isGroupConcatSupported()){
            GROUP_SEPARATOR = ",',,'";
        }else{
            GROUP_SEPARATOR = " SEPARATOR ',,'";
        }
        // ifnull falls back to the name stored on the document line when the left-joined product
        // row is missing. The source column is the same nSpareField2 that sourceFilter restricts.
        querySQL.append(" select tpd.sOrderNo orderNo,")
                .append("group_concat(ifnull(t_product.sProductName,tpd.sProductName)").append(GROUP_SEPARATOR).append(") productNames")
                .append(",group_concat(tpd.nProductQty").append(GROUP_SEPARATOR).append(") qty")
                // 利润：实收金额减去成本金额
                .append(", sum(case when tpd.nProductTransacType in(100001,100015,100047) then (case when tpd.nStcokDirection = 300002 then (tpd.fReceived-tpd.fStockAmount) else -1 * (tpd.fReceived-tpd.fStockAmount) end) else 0 end) profit ")
                .append(",sum(case when nStcokDirection=300002 then tpd.fReceived else -tpd.fReceived end) amounts")
                .append(",tpd.nDateTime dateTime")
                .append(",group_concat(tpd.nProductTransacType").append(GROUP_SEPARATOR).append(") productTransacTypes")
                .append(",ifnull(tpd.nSpareField2,0) source")
                .append(",sum(ifnull(tpd.fSpareField2,0)) preferentialAmount ");
        // Detail-only columns. Point and amountRounding take type 100045 lines, selected by the
        // product name 'Points deduction' and by product id 101 respectively. tax takes type
        // 100060 and serviceCharge takes 100068. Each signed amount is multiplied by a 1-or-0
        // comparison, so only matching lines count. bpartnerNewAmount takes the smallest
        // fNewAmount when the order's lowest transaction type is 100001, and the largest
        // otherwise.
        if (isDetailMode()) {
            querySQL.append(",account.accountIDs accountIDs,account.accountAmounts accountAmounts")
                    .append(",case when min(nProductTransacType)=100001 then minNewAmount else maxNewAmount end bpartnerNewAmount")
                    .append(",t_bpartner.sNumber bpartnerNumber")
                    .append(",t_user.sUserPhone userPhone")
                    .append(",tpd.sSpareField1 billNumber")
                    .append(",tpd.nPhysicalInventoryID tableNum")
                    .append(",sum((case when nStcokDirection=300002 then tpd.fAmount else -tpd.fAmount end)*(tpd.nProductTransacType=100045 and tpd.sProductName='Points deduction')) point")
                    .append(",sum((case when nStcokDirection=300002 then tpd.fAmount else -tpd.fAmount end)*(tpd.nProductTransacType=100060)) tax ")
                    .append(",sum((case when nStcokDirection=300002 then tpd.fAmount else -tpd.fAmount end)*(tpd.nProductTransacType=100068 )) serviceCharge")
                    .append(",sum((case when nStcokDirection=300002 then tpd.fAmount else -tpd.fAmount end)*(tpd.nProductTransacType=100045 and tpd.nProductID=101)) amountRounding")
                    .append(",sum((case when nStcokDirection=300002 then tpd.fSpareField2 else -tpd.fSpareField2 end)) discount");
            // The two branches produce different column names, guiderID and guiderName, so readers
            // of the rows must handle both.
            if (AppConfiguration.getShopSettings().isGroupConcatSupported()){
                querySQL.append(",tpd.sSpareField5 guiderID");
            }else {
                querySQL.append(",(select ifnull(sUserName,'') from T_USER where _id = tpd.sSpareField5) guiderName");
            }
        }
        querySQL.append(" from ").append(dbSchemaName).append("t_productdoc tpd left join t_product on t_product.nShopID=")
                .append(shopId).append(" and tpd.nProductID=t_product._id ");
        if (isDetailMode()) {
            // Account documents are linked to orders by sText equal to the order number. Each
            // amount is signed by nMoneyDirection before being concatenated.
            querySQL.append(" left join (select sText,group_concat(nAccountID ").append(GROUP_SEPARATOR).append(") accountIDs")
                    .append(",group_concat(fAccountAmount*nMoneyDirection ").append(GROUP_SEPARATOR).append(" ) accountAmounts from ").append(dbSchemaName).append("t_accountdoc")
                    .append(" where nShopID=").append(shopId)
                    .append(" group by sText) account on account.sText=tpd.sOrderNo ");
            // Charge documents are grouped per order, so that bpartnerNewAmount can choose their
            // minimum or maximum fNewAmount.
            querySQL.append("left join (select nBpartnerID,min(fNewAmount) minNewAmount,max(fNewAmount) maxNewAmount")
                    .append(",sText from ").append(dbSchemaName).append("t_bpartner_chargedoc where nShopID= ").append(shopId).append(" group by sText) bc on bc.sText=tpd.sOrderNo ");
            querySQL.append(" left join  t_bpartner  on t_bpartner.nShopID=").append(shopId)
                    .append(" and t_bpartner._id=tpd.nBpartnerID ");
            querySQL.append("left join t_user on t_user.nShopID=").append(shopId)
                    .append(" and t_user._id=tpd.nUserID");
        }
        // In the paged case the pay-type join already filtered the order numbers in
        // appendOrderIdSql, so it is added here only when the full whereClause is used.
        if (!needsOrderIdSubquery()) {
            querySQL.append(buildAccountJoin(dbSchemaName));
        }
        // This type list includes 100068 and is applied on top of subWhereClause. A bound
        // condition that leaves out 100068 still excludes those lines through subWhereClause.
        querySQL.append(" where ").append(subWhereClause).append(" and tpd.nShopID=").append(shopId)
                .append(" and tpd.nProductTransacType in(100001,100015,100045,100060,100066,100047,100068)")
                .append(" group by orderNo");
    }

    /**
     * The limit clause from getLimitClause bounds this query to one page of order numbers.
     */
    private String buildOrderIdQuery() {
        final StringBuilder querySQL = new StringBuilder();
        appendOrderIdSql(querySQL, "");
        querySQL.append(" order by dateTime desc ").append(getLimitClause());
        CommonUtil.logDebug((Object) ("查询前50个单据号的SQL语句：" + querySQL));
        return querySQL.toString();
    }

    private void appendOrderIdSql(final StringBuilder querySQL, final String dbSchemaName) {
        // With more than one product ID, the query groups by order and filters with
        // productIdsHavingClause. With one or none, it only takes distinct order numbers.
        // A null productIds counts as none.
        if (productIds != null && productIds.length > 1) {
            // The default group_concat separator is a single comma, which is the format
            // containsIdClause matches against.
            querySQL.append("select tpd.sOrderNo sOrderNO, group_concat(tpd.nProductID) productIDs,tpd.nDateTime dateTime")
                    .append(" from ").append(dbSchemaName).append("t_productdoc tpd")
                    .append(buildAccountJoin(dbSchemaName))
                    .append(" where ").append(whereClause)
                    .append(" group by tpd.sOrderNo having ").append(productIdsHavingClause);
        } else {
            // whereClause ends with a space, which is why "group by" can be appended below with no
            // leading space.
            querySQL.append("select distinct tpd.sOrderNo sOrderNO,tpd.nDateTime dateTime ");
            querySQL.append("from ").append(dbSchemaName).append("t_productdoc tpd");
            querySQL.append(buildAccountJoin(dbSchemaName));
            querySQL.append(" where ").append(whereClause).append("group by sOrderNo ");
        }
    }

    /**
     * Stores the condition, resets paging state and rebuilds the line-level whereClause plus the
     * product-ID having clause. Unlike buildWhereClause, it filters lines directly by product ID
     * and also applies the bill-number filter.
     */
    @Override
    public void bindParams(final ReportCondition parameters) {
        this.reportParams = parameters;
        cachedPageKey = null;
        pageMarker = null;
        reportType = 0;
        productIds = parameters.getProductIds();
        startTime = parameters.getStartTime();
        endTime = parameters.getEndTime();
        // The database is picked for the bound start and end times, and only while loadState is 0.
        // Failures are printed and leave the field as it was.
        if (loadState == 0) {
            try {
                database = getDatabase(startTime, endTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        final StringBuilder builder = new StringBuilder();
        builder.append(" tpd.nProductTransacType in(");
        String productTransacType = parameters.getProductTransacTypes();
        // A caller-supplied type list is inserted as-is. The default list leaves out 100068, which
        // only the detail query adds back.
        if (productTransacType != null) {
            builder.append(productTransacType).append(")");
        } else {
            builder.append("100001,100015,100045,100060,100066,100047)");
        }
        // sourceFilter is placed inside in(...) unquoted, so it must already be a comma-separated
        // list of values.
        if (!StringUtils.isEmpty(sourceFilter))
            builder.append(" and tpd.nSpareField2 in(").append(sourceFilter).append(")");
        // Single quotes are doubled by quoteLiteral so the text stays inside the like literal. An
        // input of a'b becomes like '%a''b%'.
        if (!StringUtils.isEmpty(spareField1Filter))
            builder.append(" and tpd.sSpareField1 like '%").append(quoteLiteral(spareField1Filter)).append("%'");

        final long startTime = parameters.getStartTime(), endTime = parameters.getEndTime();
        // When both bounds are 0, no time condition is added and the whole history matches.
        if (startTime > 0 || endTime > 0)
            builder.append(" and tpd.nDateTime >=").append(startTime).append(" and tpd.nDateTime<=").append(endTime);

        // 如果选择了指定 商品，需要找出包含这些商品的单据号
        if (productIds == null) {
            hasProductIds = false;
        } else {
            final int length = productIds.length;
            hasProductIds = length > 0;
            if (hasProductIds) {
                // IDs {3,7} produce " and (tpd.nProductID=3 or tpd.nProductID=7)". A line passes
                // if it carries any selected product; the having clause then requires every
                // selected product per order.
                builder.append(" and (tpd.nProductID=").append(productIds[0]);
                for (int i = 1; i < length; i++)
                    builder.append(" or tpd.nProductID=" + productIds[i]);
                builder.append(")");

                // groupby的语句
                // 当选择多个商品时，需要分组之后，
                if (length > 1) {
                    // With several products, every selected ID must appear in the order's
                    // concatenated productIDs as a whole comma-separated entry. For example, IDs
                    // {3,7} require both 3 and 7 as entries. This keeps only orders that contain
                    // all of them. The clause is rebuilt only when more than one ID is given.
                    StringBuilder havingClause = new StringBuilder(" " + containsIdClause(productIds[0]));
                    for (int i = 1; i < length; i++)
                        havingClause.append(" and ").append(containsIdClause(productIds[i]));
                    productIdsHavingClause = havingClause.toString();
                }
            }
        }
        final long userId = parameters.getUserId();
        // Only user IDs above 1 filter. With 0 or 1, the report covers every user.
        if (userId > 1) {
            builder.append(" and tpd.nUserID=").append(userId);
        }
        long orderId = parameters.getOrderId();
        // The order ID is compared with sSpareField5 as quoted text.
        if (orderId > 1) {
            builder.append(" and tpd.sSpareField5='").append(orderId).append("'");
        }
        // Every query built on whereClause is limited to the current shop and skips lines with
        // nDeletionFlag set to 1. The trailing space is needed by appendOrderIdSql.
        builder.append(" and tpd.nShopID=").append(getShopId()).append(" and (tpd.nDeletionFlag is null or tpd.nDeletionFlag!=1) ");
        whereClause = builder.toString();
        CommonUtil.logDebug((Object) ("查询条件：" + whereClause));
    }

    /**
     * Doubling single quotes is the SQL escape inside a quoted literal: a'b becomes a''b.
     */
    private static String quoteLiteral(final String value) {
        return value.replace("'", "''");
    }

    /**
     * Matches id as a whole comma-separated entry. For id 7, "7", "7,12", "3,7,9" and "3,7" match,
     * while "17" and "70,3" do not.
     */
    private static String containsIdClause(final long id) {
        return "(productIDs='" + id + "' or productIDs like '" + id + ",%' or productIDs like '%,"
                + id + ",%' or productIDs like '%," + id + "')";
    }

    /** 格式化*/
    public String formatRate(final String rate) {
        // Rates of exactly one, written "1.0", "1.00" and so on, print nothing. A bare "1" does
        // not match the pattern, so it still gets a multiplier suffix; "0.85" yields " X" followed
        // by the formatted value.
        if (rate.matches("1\\.0+"))
            return "";
        return " X" + NumberFormatter.MoneyFormatter.format(context, rate, false);
    }

    /**
     * Maps pay-type codes, given as strings, to export labels. A null or unlisted code falls
     * through to the fixed text at the end.
     */
    public String getPayLabel(final String payType) {
        if ("10001".equals(payType))
            return EXPORT_PAY_CASH_LABEL;
        else if ("10006".equals(payType))
            return EXPORT_PAY_VIP_LABEL;
        else if ("10007".equals(payType))
            return EXPORT_PAY_ALIPAY_LABEL;
        else if ("10010".equals(payType)) {
            return EXPORT_PAY_MEITUAN_LABEL;
        } else if ("10011".equals(payType))
            return EXPORT_PAY_DAZHONG_LABEL;
        else  if ("10008".equals(payType))
            return EXPORT_PAY_DIANPU_LABEL;
        else if ("10009".equals(payType))
            return EXPORT_PAY_WEIXIN_LABEL;
        else if ("10022".equals(payType))
            return SWEEP_CODE_PAYMENT_LABEL;
        else if ("10023".equals(payType))
            return PAY_UNION_LABEL;
        else if ("10030".equals(payType))
            return PAY_TYPE_EB_LABEL;
        else if ("10013".equals(payType))
            return EXPORT_PAY_CUSTOM_LABEL;
        else if ("10038".equals(payType))
            return PAY_TYPE_DOUYIN_COUPON_LABEL;
        return "未知";
    }

    /**
     * Setters return this so they can be chained. None of them rebuilds whereClause; their values
     * reach the data source through options on the next load.
     */
    public TransactionReport setPayChannel(String payChannel) {
        this.payChannel = payChannel;
        return this;
    }

    public TransactionReport setExtraFilter(String extraFilter) {
        this.extraFilter = extraFilter;
        return this;
    }

    public TransactionReport setIncludeCancelled(boolean includeCancelled) {
        this.includeCancelled = includeCancelled;
        return this;
    }

    /**
     * The where argument must already begin with " where", because only "and" conditions follow
     * it. Tax lines keep the tax id in nProductID, which is why t_tax is joined on it and results
     * are grouped by it.
     */
    private void appendTaxSql(final String where, final StringBuilder sbTax) {
        sbTax.append("select ")
                .append("t_tax.sName sName,t_tax.fValue fValue")
                .append(",sum(case when tpd.nStcokDirection=300002 then tpd.fSpareField4 else -tpd.fSpareField4 end) amountOfProduct")
                .append(",sum(case when tpd.nStcokDirection=300002 then tpd.fAmount else -tpd.fAmount end) amountOfTax ")
                .append(",tpd.nProductID nProductID")
                .append(" from ")
                .append("t_productdoc tpd ")
                .append(" left join t_tax on tpd.nProductID=t_tax._id ")
                .append(where)
                .append(" and tpd.nProductTransacType =100060")
                .append(" group by tpd.nProductID");
    }

    /**
     * rounding counts only type 100045 lines with product id 101. crossSales sums fSpareField1
     * times quantity over all lines except type 100045. tax counts type 100060. All sums are
     * signed by nStcokDirection.
     */
    private void appendRoundingSql(final String where, final StringBuilder sbRounding) {
        sbRounding.append("select ")
                .append("sum(case when tpd.nProductTransacType!=100045 or tpd.nProductID!=101 then 0 when tpd.nStcokDirection=300002 then tpd.fReceived else -tpd.fReceived end) rounding,")
                .append("sum(case when tpd.nStcokDirection=300002 then tpd.fReceived else -tpd.fReceived end) amount,")
                .append("sum(case when tpd.nProductTransacType=100045 then 0 when tpd.nStcokDirection=300002 then tpd.fSpareField1*tpd.nProductQty else -tpd.fSpareField1*tpd.nProductQty end) crossSales,")
                .append("sum(case when tpd.nProductTransacType!=100060 then 0 when tpd.nStcokDirection=300002 then tpd.fAmount else -tpd.fAmount end) tax ,")
                .append("sum(case when tpd.nProductTransacType!=100068 then 0 when tpd.nStcokDirection=300002 then tpd.fAmount else -tpd.fAmount end) serviceCharge ")
                .append("from ")
                .append("t_productdoc tpd ")
                .append(where)
                .append(" and tpd.nProductTransacType in(100001,100015,100045,100060)");
    }


    /**
     * Produces a fresh clause for totals without touching whereClause. A selected product pulls in
     * every line of each order that holds it, found through an order-number subquery over the same
     * shop and time range. It has no bill-number filter, and it recomputes hasProductIds.
     */
    @NonNull
    private StringBuilder buildWhereClause(final ReportCondition parameters, final String dbSchemaName) {
        final StringBuilder builder = new StringBuilder();
        builder.append(" tpd.nProductTransacType in(");
        String productTransacType = parameters.getProductTransacTypes();
        if (productTransacType != null) {
            builder.append(productTransacType).append(")");
        } else {
            builder.append("100001,100015,100045,100060,100066,100047)");
        }
        if (!StringUtils.isEmpty(sourceFilter))
            builder.append(" and tpd.nSpareField2 in(").append(sourceFilter).append(")");

        final long startTime = parameters.getStartTime(), endTime = parameters.getEndTime();
        if (startTime > 0 || endTime > 0)
            builder.append(" and tpd.nDateTime >=").append(startTime).append(" and tpd.nDateTime<=").append(endTime);

        // 如果选择了指定 商品，需要找出包含这些商品的单据号
        if (productIds == null) {
            hasProductIds = false;
        } else {
            final int length = productIds.length;
            hasProductIds = length > 0;
            if (hasProductIds) {
                // IDs {3,7} restrict lines to orders that have a non-deleted line with product 3
                // or 7 in the range, without requiring both.
                builder.append("  and tpd.sOrderNo in ( select distinct sOrderNo from ");
                builder.append(dbSchemaName);
                builder.append("t_productdoc where nShopID = ").append(getShopId()) ;
                builder.append(" and nDateTime >= ").append(startTime);
                builder.append(" and nDateTime<=")  .append(endTime );
                builder.append(" AND (nProductID =").append(productIds[0]);
                for (int i = 1; i < length; i++) {
                    builder.append(" or nProductID=" + productIds[i]);
                }
                builder.append(" ) AND (nDeletionFlag is null  OR nDeletionFlag!=1) )");
            }
        }
        long userId = parameters.getUserId();
        if (userId > 1) {
            builder.append(" and tpd.nUserID=").append(userId);
        }
        long orderId = parameters.getOrderId();
        if (orderId > 1) {
            builder.append(" and tpd.sSpareField5='").append(orderId).append("'");
        }
        builder.append(" and tpd.nShopID=").append(getShopId()).append(" and (tpd.nDeletionFlag is null or tpd.nDeletionFlag!=1) ");
        return builder;
    }



    /**
     * 导出报表
     */
    @Override
    public String exportReport(final ArrayList<HashMap<String, String>> loopUpRows, final long dayStartTime,
                               final long dayEndTime, final long guiderId,
                               final long[] deliveryManId,
                               final PayType payType, final String guiderName, final String deliveryManName) {
        // Arguments are passed by position: the long[] named deliveryManId lands in productIds,
        // and deliveryManName fills the productName header value. No file name extension is given.
        return exportReportAs(loopUpRows, dayStartTime, dayEndTime, guiderId, deliveryManId, payType, guiderName, deliveryManName, null);
    }

    /**
     * 导出文件
     */
    public String exportReportAs(ArrayList<HashMap<String, String>> loopUpRows, long dayStartTime,
                                 long dayEndTime,
                                 final long guiderId,
                                 final long[] productIds,
                                 final PayType payType, final String guiderName, final String productName, String fileNameExt) {
        // Any exception is caught, and its message is returned in place of a file path.
        try {
            prepareExport(dayStartTime, dayEndTime,
                    context.getString(R.string.pos_report_export_filename_transaction));
            // The guiderId argument becomes the condition's user ID, while deliveryManId and
            // guiderId are taken from the string fields.
            final ReportCondition.Builder builder = new ReportCondition.Builder(dayStartTime,  dayEndTime);
            builder.setUserId(guiderId);
            builder.setProductIds(productIds);
            builder.setPayType(payType);
            builder.setDeliveryManId(deliveryManId);
            builder.setGuiderId(this.guiderId);
            // Rebinding replaces the condition used for display and resets paging, so buildRows
            // runs against the export range and filters.
            bindParams(builder.build());
            final ArrayList<HashMap<String, String>> rows = buildRows();
            if(!StringHelper.isBlank(deliveryManId)){
                ReportRecorder.ExportParams params = new ReportRecorder.ExportParams();
                params.startTime = startTime;
                params.endTime = endTime;
                params.shopId = getShopId();
                params.deliveryManId = deliveryManId;
                new ShopUserQuery(context).getUserName(deliveryManId);
                if (!StringHelper.isBlank(this.guiderId)) {
                    // A guiderId that is not numeric makes Long.valueOf throw, which the outer
                    // catch turns into a returned message.
                    params.guiderId = Long.valueOf(this.guiderId);
                }
                reportRecorder.saveExportParams(params, getRecorderKey());
            }
            com.ixsalia.util.logging.event.EventLog.log("exportToFile", (Object) (" deliveryManID=" + deliveryManId));
            // mKeyValuePairs become the filter header of the export, and bigtextKVPs the
            // highlighted totals taken from getTotals indexes 0 and 1.
            ArrayList<ReportTable.KeyValuePair<String, String>> mKeyValuePairs = new ArrayList<ReportTable.KeyValuePair<String, String>>();
            ArrayList<ReportTable.KeyValuePair<String, String>> bigtextKVPs = new ArrayList<ReportTable.KeyValuePair<String, String>>();
            mKeyValuePairs.add(new ReportTable.KeyValuePair<String, String>(
                    context.getString(R.string.pos_report_export_screen_time),
                    formatTimeRange(dayStartTime, dayEndTime)));

            mKeyValuePairs.add(new ReportTable.KeyValuePair<String, String>(
                    context.getString(R.string.pos_report_export_screen_user),
                    guiderName));
            mKeyValuePairs.add(new ReportTable.KeyValuePair<String, String>(
                    context.getString(R.string.pos_report_export_screen_product),
                    productName));
            // 交易笔数
            bigtextKVPs.add(new ReportTable.KeyValuePair<String, String>(
                    context.getString(com.ixsalia.diamond.R.string.pos_report_export_bigText_sumOrderCount),
                    NumberFormatter.MoneyFormatter.format(context, Double.valueOf(getTotals()[0]), true)
            ));
            // 总营业额
            bigtextKVPs.add(new ReportTable.KeyValuePair<String, String>(
                    context.getString(com.ixsalia.diamond.R.string.pos_report_export_bigtext_turnover),
                    NumberFormatter.MoneyFormatter.format(context, Double.valueOf(getTotals()[1]), true, true)
            ));
            // titleRow lists every column in order. valueNames lists the subset that is totalled,
            // leaving out time, source, product, VIP name, custom name and user. A new payment
            // column has to be added to both lists under the same conditions.
            ArrayList<String> titleRow = new ArrayList<String>();
            final ArrayList<String> valueNames = new ArrayList<String>();
            if (context.getResources().getBoolean(com.ixsalia.diamond.R.bool.has_bill_number)){
                titleRow.add(EXPORT_BILL_LABEL);
            }
            titleRow.add(EXPORT_TIME_LABEL);
            titleRow.add(EXPORT_SOURCE_LABEL);
            titleRow.add(EXPORT_PRODUCT_LABEL);
            titleRow.add(EXPORT_DISCOUNT_LABEL);
            titleRow.add(EXPORT_POINTS_LABEL);
            titleRow.add(EXPORT_AMOUNT_LABEL);
            if (context.getResources().getBoolean(com.ixsalia.vip.R.bool.is_service_charge_open)){
                titleRow.add(PRODUCT_SERVICE_CHARGE_LABEL);
            }
            if (context.getResources().getBoolean(R.bool.is_taxOpen)){
                titleRow.add(EXPORT_TAX_PRODUCT_LABEL);
                titleRow.add(EXPORT_TAX_LABEL);
            }
            titleRow.add(EXPORT_PAY_CASH_LABEL);
            titleRow.add(EXPORT_PAY_VIP_LABEL);
            titleRow.add(EXPORT_VIP_NAME_LABEL);
            titleRow.add(EXPORT_VIP_BALANCE_LABEL);

            valueNames.add(EXPORT_DISCOUNT_LABEL);
            valueNames.add(EXPORT_POINTS_LABEL);
            valueNames.add(EXPORT_AMOUNT_LABEL);
            if (context.getResources().getBoolean(com.ixsalia.vip.R.bool.is_service_charge_open)){
                valueNames.add(PRODUCT_SERVICE_CHARGE_LABEL);
            }
            if (context.getResources().getBoolean(R.bool.is_taxOpen)){
                valueNames.add(EXPORT_TAX_PRODUCT_LABEL);
                valueNames.add(EXPORT_TAX_LABEL);
            }
            valueNames.add(EXPORT_PAY_CASH_LABEL);
            valueNames.add(EXPORT_PAY_VIP_LABEL);
            valueNames.add(EXPORT_VIP_BALANCE_LABEL);


            // Resource switches add whole payment-channel column groups. Settings off for the
            // build simply omit those columns.
            if (context.getResources().getBoolean(R.bool.pos_switch_alipay)) {
                titleRow.add(EXPORT_PAY_ALIPAY_LABEL);
                valueNames.add(EXPORT_PAY_ALIPAY_LABEL);
            }
            if (context.getResources().getBoolean(R.bool.pos_switch_wechar)) {
                titleRow.add(EXPORT_PAY_WEIXIN_LABEL);
                valueNames.add(EXPORT_PAY_WEIXIN_LABEL);
                titleRow.add(SWEEP_CODE_PAYMENT_LABEL);
                valueNames.add(SWEEP_CODE_PAYMENT_LABEL);
                titleRow.add(PAY_UNION_LABEL);
                valueNames.add(PAY_UNION_LABEL);
            }
            if (context.getResources().getBoolean(R.bool.pos_switch_meituandazhongdianping)) {
                titleRow.add(EXPORT_PAY_MEITUAN_LABEL);
                titleRow.add(EXPORT_PAY_DAZHONG_LABEL);
                valueNames.add(EXPORT_PAY_MEITUAN_LABEL);
                valueNames.add(EXPORT_PAY_DAZHONG_LABEL);
            }
            // These payment columns are always present, regardless of the switches.
            titleRow.add(EXPORT_PAY_DIANPU_LABEL);
            valueNames.add(EXPORT_PAY_DIANPU_LABEL);
            titleRow.add(PAY_TYPE_GROUP_LABEL);
            valueNames.add(PAY_TYPE_GROUP_LABEL);
            titleRow.add(PAY_TYPE_DOUYIN_COUPON_LABEL);
            valueNames.add(PAY_TYPE_DOUYIN_COUPON_LABEL);
            titleRow.add(EXPORT_PAY_CUSTOM_LABEL);
            valueNames.add(EXPORT_PAY_CUSTOM_LABEL);
            // Custom pay name and user are descriptive columns, so they appear in titles only.
            titleRow.add(EXPORT_PAY_CUSTOM_NAME_LABEL);
            titleRow.add(EXPORT_USER_LABEL);

            // titles / titles_big的字段名称
            String[] stringArrTitles = new String[titleRow.size()];
            titleRow.toArray(stringArrTitles);

            // 进行转换集合为数组
            String[] total_values = new String[valueNames.size()];
            valueNames.toArray(total_values);

            String exportFilePath;
            ReportTable reportTable;
            // With a delivery-man ID, the table comes from the recorder's saved parameters plus
            // the turnover total, instead of the rows built above.
            if (!StringHelper.isBlank(deliveryManId)) {
                reportTable = reportRecorder.buildReportTable(context,getTotals()[1]+"");
                exportFilePath = exportFile(reportTable);
            }else {

                // The same string serves as both the table title and its second title argument.
                reportTable= new ReportTable(
                        context.getString(com.ixsalia.diamond.R.string.pos_report_export_title_transaction),
                        context.getString(com.ixsalia.diamond.R.string.pos_report_export_title_transaction),
                        mKeyValuePairs,
                        bigtextKVPs,
                        rows,
                        EXPORT_DATE_LABEL,
                        stringArrTitles,
                        total_values);

                exportFilePath = exportFile(reportTable);
            }

            return exportFilePath;
        } catch (Exception e) {
            e.printStackTrace();
            return e.getMessage();
        }
    }

    @Override
    @NonNull
    public String getExportTitle() {
        return context.getString(R.string.pos_report_export_mail_title_transaction);
    }

    /**
     * Prints a time-range summary with totals and a per-tax breakdown. It uses only the time
     * range, shop and deletion flag, ignoring the bound filters, and reads the database field
     * directly.
     */
    @Override
    public PrintContent.Builder buildPrintContent(long timeBegin, long timeEnd, ArrayList<HashMap<java.lang.String, java.lang.String>> rows) {
        PrintContent.Builder header = new PrintContent.Builder();
        ReceiptBuilder builder = new ReceiptBuilder(header);

        builder.setTitle(context.getString(com.ixsalia.diamond.R.string.pos_report_export_title_transaction));
        builder.addDivider('-');

        int width = ThreadUtil.toCharWidth(builder.getWidth());
        // Two columns split 45/55. A width of 32 characters gives 14 and 18.
        int width1 = (int) (width * 0.45);
        builder.setColumnWidths(new int[]{width1, width - width1});

        // region 时间相关
        Time time = new Time();
        String timeFormat = getTimeFormat();
        time.set(timeBegin);
        builder.addRow(context.getString(R.string.pos_print_time_begin), time.format(timeFormat));
        time.set(timeEnd);
        builder.addRow(context.getString(R.string.pos_print_time_end), time.format(timeFormat));
        // endregion

        builder.addDivider('-');

        // This clause starts with " where", so the inner builders append only "and" conditions.
        String sumWhereClause = CommonUtil.concat(" where tpd.nDateTime >=",
                timeBegin,
                " and tpd.nDateTime<=",
                timeEnd,
                " and tpd.nShopID=",
                getShopId(),
                " and (tpd.nDeletionFlag is null or tpd.nDeletionFlag!=1) ");

        StringBuilder sbTax = new StringBuilder();
        StringBuilder sbSumAll = new StringBuilder();
        // Each inner per-line query is wrapped in an outer select. The closing parenthesis is
        // appended after the inner text, so these build steps must stay in this order.
        sbSumAll.append("select sum(rounding) as rounding,sum(amount) as amount,sum(crossSales) as crossSales,")
                .append("sum(tax) as tax,sum(serviceCharge) as serviceCharge from(");
        sbTax.append("select  sName,fValue,sum(amountOfProduct) amountOfProduct,sum(amountOfTax) amountOfTax,nProductID from(");
        appendRoundingSql(sumWhereClause, sbSumAll);
        appendTaxSql(sumWhereClause, sbTax);
        sbSumAll.append(")");
        sbTax.append(") group by nProductID");

        Cursor cursor = database.rawQuery(sbSumAll.toString(), null);
        // An aggregate select without group by returns exactly one row, so a single moveToNext
        // positions the cursor on it.
        cursor.moveToNext();
        double rounding = cursor.getDouble(cursor.getColumnIndex("rounding"));
        double amount = cursor.getDouble(cursor.getColumnIndex("amount"));
        double crossSales = cursor.getDouble(cursor.getColumnIndex("crossSales"));
        double tax = cursor.getDouble(cursor.getColumnIndex("tax"));
        // With amount 110, tax 10 and rounding 0.05, sales amount is 99.95.
        double actualIncome = amount - tax - rounding;//实收金额（除税）=营业额-税- 舍入
        cursor.close();
        builder.addRow("Cross Sales", NumberFormatter.MoneyFormatter.format(crossSales));

        // Discount is derived, not read. With amount 90, rounding 0 and crossSales 100, it prints
        // -10.
        builder.addRow("Discount", NumberFormatter.MoneyFormatter.format(amount - rounding - crossSales));

        // The rounding line is shown when a rounding amount exists or when the shop has rounding
        // enabled.
        if (!ZeroChecker.instance.isNearZero(rounding) || AppConfiguration.getShopSettings().isRoundingEnabled())
            builder.addRow("Rounding", NumberFormatter.MoneyFormatter.format(rounding));
        builder.addSpacing(3);
        builder.addRow("Amount", NumberFormatter.MoneyFormatter.format(amount));
        builder.addSpacing(0);
        builder.addDivider('-');
        builder.addRow("Tax", NumberFormatter.MoneyFormatter.format(tax));
        builder.addRow("Sales Amount", NumberFormatter.MoneyFormatter.format(actualIncome));// 实收


        // getColumnCount counts the select's five columns, not its rows, so the tax header is
        // added whenever the query returns columns, even with no tax rows.
        cursor = database.rawQuery(sbTax.toString(), null);
        int columnCount = cursor.getColumnCount();
        if (columnCount > 0) {
            // Three columns split 40/30/rest. A width of 32 gives 12, 9 and 11.
            int width11 = (int) (width * 0.4);
            int width2 = (int) (width * 0.3);
            int width3 = width - width11 - width2;
            builder.setColumnWidths(new int[]{width11, width2, width3});
            builder.addRow("");
            builder.addRowValues(new String[]{context.getString(com.ixsalia.diamond.R.string.pos_report_tax_item_name), context.getString(com.ixsalia.diamond.R.string.pos_report_tax_item_amountOfProduct), context.getString(com.ixsalia.diamond.R.string.pos_report_tax_item_amountOfTax)});
            builder.addDivider('-');
            while (cursor.moveToNext()) {
                // Indexes follow the outer select order: sName, fValue, amountOfProduct,
                // amountOfTax. A tax named T with fValue 6 prints as "T=6.0%".
                builder.addRowValues(new String[]{
                        cursor.getString(0) + "=" + cursor.getDouble(1) + "%",
                        NumberFormatter.MoneyFormatter.format(Double.valueOf(cursor.getDouble(2)), true, false),
                        NumberFormatter.MoneyFormatter.format(Double.valueOf(cursor.getDouble(3)), true, false),

                });
            }
        }
        // The second cursor is closed only after all tax rows are added.
        cursor.close();
        return header;
    }

}
