package com.ixsalia.report.models.sales;

import android.content.Context;

import com.ixsalia.report.models.ReportCondition;
import com.ixsalia.report.models.ReportOptions;
import com.ixsalia.report.models.ReportUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The sales ranking report: one row a product (show type 0) or a product category (show type 1) sold in
 * the period, with its quantity and amount and their shares of the period's totals, in the server's
 * order (orderBy). Its rows come from the server through {@link LazySalesReport}, a page at a time.
 */
public class ReportView extends ReportUtils {
    public static final String KEY_NAME = "productName";
    public static final String KEY_TYPE_NAME = "typeName";
    public static final String KEY_QTY = "qty";
    public static final String KEY_AMOUNT = "amount";
    public static final String KEY_QTY_PERCENT = "qtyPercent";
    public static final String KEY_AMOUNT_PERCENT = "amountPercent";

    private final SalesReport source;
    private ReportCondition condition;
    private int showType;
    private int orderBy;

    public ReportView(Context context) {
        super(context);
        source = new LazySalesReport(context, this);
    }

    /** 0: a row a product; 1: a row a product category. */
    public void setShowType(int showType) {
        this.showType = showType;
    }

    public int getShowType() {
        return showType;
    }

    /** The order the server ranks the rows in. */
    public void setOrderBy(int orderBy) {
        this.orderBy = orderBy;
    }

    /** The key a row's name is kept under: the product's or the category's. */
    public String getNameKey() {
        return showType == 1 ? KEY_TYPE_NAME : KEY_NAME;
    }

    @Override
    public void loadData(ReportCondition condition) {
        this.condition = condition;
        lastRows = null;
        pageIndex = 0;
    }

    @Override
    public ArrayList<HashMap<String, String>> getReportData() {
        ReportOptions options = new ReportOptions();
        options.loadAll = !isPagingEnabled();
        options.page = pageIndex;
        options.limit = isPagingEnabled() ? String.valueOf(getPageSize()) : "";
        options.orderBy = orderBy;
        options.showType = showType;
        return source.loadReport(options, condition);
    }

    /** The source keeps the period's totals for the shares only; the report has no totals row. */
    @Override
    protected double[] getSummaryValues() {
        return new double[0];
    }
}
