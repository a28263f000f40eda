package com.ixsalia.report.models.product;

import android.content.Context;
import android.util.Pair;

import com.ixsalia.report.models.ReportCondition;
import com.ixsalia.report.models.ReportOptions;
import com.ixsalia.report.models.ReportUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Sales quantity of each product per hour of the day, for the hours from the start hour up to
 * (not including) the end hour; an end hour not after the start runs into the next day. Rows: the
 * product's name, then one value per hour column, best sellers first.
 */
public class PeriodProductModel extends ReportUtils {
    public static final String KEY_PRODUCT_NAME = "productName";
    public static final String PRODUCT_TITLE = KEY_PRODUCT_NAME;

    /** The hour columns: label ("08:00", also the row key) and the server's field of the hour. */
    public final List<Pair<String, String>> columns = new ArrayList<>();
    private final ProductDataSource dataSource;
    private ReportCondition condition;
    private int startHour;
    private int endHour = 24;
    private String[] sqlArgs;

    public PeriodProductModel(Context context) {
        super(context);
        dataSource = new ProductSourceSelector(context, this);
        setHourRange(0, 24);
    }

    public void setHourRange(int startHour, int endHour) {
        this.startHour = startHour;
        this.endHour = endHour <= startHour ? endHour + 24 : endHour;
        columns.clear();
        for (int h = this.startHour; h < this.endHour; h++) {
            int hour = h % 24;
            columns.add(new Pair<>((hour < 10 ? "0" + hour : String.valueOf(hour)) + ":00", "hour" + hour));
        }
    }

    public List<Pair<String, String>> getTimeColumns() {
        return columns;
    }

    /** The values bound to the local query's placeholders. */
    public String[] getSqlArgs() {
        return sqlArgs;
    }

    @Override
    public void loadData(ReportCondition condition) {
        this.condition = condition;
        pageIndex = 0;
        lastRows = null;
        hasMore = false;
        // Sales count up, returns (stock coming back) count down.
        String qty = "(case when d.nStcokDirection=300002 then d.nProductQty else -d.nProductQty end)";
        String hour = "cast(strftime('%H', d.nDateTime/1000, 'unixepoch', 'localtime') as integer)";
        StringBuilder sql = new StringBuilder("select ifnull(p.sProductName,d.sProductName) productName, d.nProductID, sum(")
                .append(qty).append(") total");
        ArrayList<String> args = new ArrayList<>();
        for (int h = startHour; h < endHour; h++) {
            sql.append(", sum(case when ").append(hour).append("=cast(? as integer) then ").append(qty).append(" else 0 end)");
            args.add(String.valueOf(h % 24));
        }
        sql.append(" from t_productdoc d left join t_product p on p._id=d.nProductID and p.nShopID=d.nShopID")
                .append(" where d.nShopID=cast(? as integer) and d.nDateTime>=cast(? as integer) and d.nDateTime<=cast(? as integer)")
                .append(" and d.nProductTransacType in(100001,100015,100045)")
                .append(" and (d.nDeletionFlag is null or d.nDeletionFlag!=1)")
                .append(" group by d.nProductID, productName order by total desc");
        args.add(getShopId());
        args.add(String.valueOf(condition.getStartTime()));
        args.add(String.valueOf(condition.getEndTime()));
        sqlArgs = args.toArray(new String[0]);
        dataSource.setSql(sql.toString());
    }

    @Override
    public ArrayList<HashMap<String, String>> getReportData() {
        ReportOptions options = new ReportOptions();
        options.title = getLimitClause();
        options.showDetail = !isPagingEnabled();
        options.type = pageIndex;
        options.pageHeight = startHour;
        options.columnCount = endHour;
        return dataSource.buildRows(options, condition);
    }

    /** The report has no totals. */
    @Override
    protected double[] getSummaryValues() {
        return new double[0];
    }
}
