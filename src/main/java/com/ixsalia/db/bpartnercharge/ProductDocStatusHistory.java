/*
 * Keeps a per-shop history of order status changes in the status history table. recordStatus looks
 * up the latest row for an order, status and hoursTime key, and inserts a new history row unless
 * that row's text already equals the new one. updateStatus appends a timestamped JSON note to the
 * text of every row for an order and overwrites their status, and getStatusText returns the text
 * of the latest row for an order and key. Rows are staged with putValue after prepareRecord and
 * written by the base class's save.
 */
package com.ixsalia.db.bpartnercharge;

import android.content.Context;
import android.database.Cursor;

import com.ixsalia.db.DbApplication;
import com.ixsalia.db.schema.BaseProductDocStatusHistoryDao;
import com.ixsalia.db.schema.TableSchema;
import com.ixsalia.util.device.DeviceIdProvider;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

public class ProductDocStatusHistory extends BaseProductDocStatusHistoryDao {

    public ProductDocStatusHistory(Context context) {
        super(context);
    }

    /**
     * Column descriptors for the history table, gathered in declaration order by the static block
     * at the end.
     */
    public static final TableSchema.Column<Long> ID = TableSchema.Column.ofLong("_id");
    public static final TableSchema.Column<String> ORDER_NO = TableSchema.Column.ofString("sOrderNo");
    public static final TableSchema.Column<String> TEXT = TableSchema.Column.ofString("sText");
    public static final TableSchema.Column<Long> STATUS = TableSchema.Column.ofLong("nStatus");
    public static final TableSchema.Column<Long> DATE_TIME = TableSchema.Column.ofLong("nDateTime");
    public static final TableSchema.Column<Long> USER_ID = TableSchema.Column.ofLong("nUserID");
    public static final TableSchema.Column<Long> SHOP_ID = TableSchema.Column.ofLong("nShopID");
    public static final TableSchema.Column<Long> UPDATE_FLAG = TableSchema.Column.ofLong("nUpdateFlag");
    public static final TableSchema.Column<Long> IS_UPDATED = TableSchema.Column.ofLong("nIsUpdated");
    public static final TableSchema.Column<String> PLATFORM = TableSchema.Column.ofString("sPlatForm");
    public static final TableSchema.Column<String> SPARE_TEXT_1 = TableSchema.Column.ofString("sSpareField1");
    public static final TableSchema.Column<String> SPARE_TEXT_2 = TableSchema.Column.ofString("sSpareField2");
    public static final TableSchema.Column<String> SPARE_TEXT_3 = TableSchema.Column.ofString("sSpareField3");
    public static final TableSchema.Column<String> SPARE_TEXT_4 = TableSchema.Column.ofString("sSpareField4");
    public static final TableSchema.Column<String> SPARE_TEXT_5 = TableSchema.Column.ofString("sSpareField5");
    public static final TableSchema.Column<Long> SPARE_LONG_1 = TableSchema.Column.ofLong("nSpareField1");
    public static final TableSchema.Column<Long> SPARE_LONG_2 = TableSchema.Column.ofLong("nSpareField2");
    public static final TableSchema.Column<Long> SPARE_LONG_3 = TableSchema.Column.ofLong("nSpareField3");
    public static final TableSchema.Column<Long> SPARE_LONG_4 = TableSchema.Column.ofLong("nSpareField4");
    public static final TableSchema.Column<Long> SPARE_LONG_5 = TableSchema.Column.ofLong("nSpareField5");
    public static final TableSchema.Column<Double> SPARE_DOUBLE_1 = TableSchema.Column.ofDouble("fSpareField1");
    public static final TableSchema.Column<Double> SPARE_DOUBLE_2 = TableSchema.Column.ofDouble("fSpareField2");
    public static final TableSchema.Column<Double> SPARE_DOUBLE_3 = TableSchema.Column.ofDouble("fSpareField3");
    public static final TableSchema.Column<Double> SPARE_DOUBLE_4 = TableSchema.Column.ofDouble("fSpareField4");
    public static final TableSchema.Column<Double> SPARE_DOUBLE_5 = TableSchema.Column.ofDouble("fSpareField5");


    /**
     * 记录订单状态
     *
     * @param docNum    单据编号
     * @param status    订单状态
     * @param info      订单状态对应的文本
     * @param nowTime   当前时间
     */
    public void recordStatus(String docNum, int status, String info, String hoursTime, long nowTime, String updateSql) {
        // Start of a 24-hour window ending at nowTime: with nowTime 100,000,000 ms, validTime is
        // 100,000,000 − 86,400,000 = 13,600,000. Both bounds go to the getDatabase overload.
        long validTime = nowTime - 24L * 60 * 60 * 1000;

        String sqlDefault = "select MAX(nDateTime),nStatus,sText from T_TEMP_PRODUCTDOC_STATUS_HISTORY where nDeletionFlag is null or nDeletionFlag=0 and " +
                "nShopID= " + getShopId() +
                " and sOrderNo='" + docNum + "'" +
                " and nStatus= " + status;

        Cursor cursor = null;
        try {
            // In SQLite, the bare nStatus and sText columns beside MAX(nDateTime) come from the
            // row holding the latest time. An aggregate with no GROUP BY returns one row even when
            // nothing matches, and in that case those columns are null.
            String sqlSpare = "select MAX(nDateTime),nStatus,sText from T_TEMP_PRODUCTDOC_STATUS_HISTORY where (nDeletionFlag is null or nDeletionFlag=0) and " +
                    "nSpareField1 = ?" +
                    " and nShopID= " + getShopId() +
                    " and sOrderNo=?" +
                    " and nStatus= " + status;
            // hoursTime binds to nSpareField1 and docNum binds to sOrderNo; the shop id and status
            // are written into the SQL text. An exception here is printed and leaves cursor null.
            cursor = getDatabase(validTime, nowTime).rawQuery(sqlSpare + "", new String[]{hoursTime, String.valueOf(docNum)});
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!cursor.moveToNext()) {
            //插入订单的最后更新状态的历史记录
            prepareRecord(nowTime);
            // The id and nDateTime both come from the wall clock rather than from nowTime, in two
            // separate calls that can differ by a millisecond.
            putValue("_id", "" + System.currentTimeMillis());
            putValue("sOrderNo", docNum);
            putValue("nStatus", "" + status);
            putValue("sText", info);
            putValue("nDateTime", "" + System.currentTimeMillis());
            putValue("nUserID", "" + getUserId());
            putValue("nShopID", "" + getShopId());
            putValue("nIsUpdated", "0");
            // hoursTime is stored in nSpareField1, the same column the lookups here and in
            // getStatusText filter on; sSpareField1 takes the device id and sSpareField3 takes the
            // updateSql text.
            putValue("nSpareField1", hoursTime);
            putValue("sPlatForm", getPlatform());
            putValue("sSpareField1", DeviceIdProvider.getDeviceId(DbApplication.Companion.getAppContext()));
            putValue("sSpareField3", updateSql);
            super.save();
        } else {
            //插入订单状态的变更记录
            String statusDes = cursor.getString(cursor.getColumnIndex("sText"));
            // With no earlier match, the aggregate row's sText is null, so any non-null info
            // differs and a row is inserted. When the text matches, nothing is written, so
            // repeating the same status and text adds no row. A null info throws here.
            if (!info.equals(statusDes)) {
                //与上一个记录文本不一致
                prepareRecord(nowTime);
                putValue("_id", "" + System.currentTimeMillis());
                putValue("sOrderNo", docNum);
                putValue("nStatus", "" + status);
                putValue("sText", info);
                putValue("nDateTime", "" + System.currentTimeMillis());
                putValue("nUserID", "" + getUserId());
                putValue("nShopID", "" + getShopId());
                putValue("nIsUpdated", "0");
                putValue("sPlatForm", getPlatform());
                putValue("nSpareField1", hoursTime);
                putValue("sSpareField1", DeviceIdProvider.getDeviceId(DbApplication.Companion.getAppContext()));
                putValue("sSpareField3", updateSql);
                super.save();
            }
        }

        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * 更新订单的最后修改状态
     *
     * @param orderId 订单id
     * @param status  订单状态
     * @param info    订单状态对应的文本
     */
    public void updateStatus(String orderId, String status, String info, long time, long nowTime) {
        try {

            // Builds the note appended to sText: "time" is the current wall-clock time as a string
            // and "info" is the given text.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("time", String.valueOf(System.currentTimeMillis()));
            jsonObject.put("info", info);
            // Updates every row for the shop and order, not only the latest. nStatus is
            // overwritten with status, and sText grows by a comma plus the JSON, so "Paid" with
            // info "Shipped" becomes Paid,{"time":"<millis>","info":"Shipped"}. A null sText stays
            // null, because concatenating with NULL yields NULL in SQLite. Any exception is
            // printed and ignored.
            String sql = "update T_TEMP_PRODUCTDOC_STATUS_HISTORY set nStatus= ?"
                    + ",sText = sText||?"
                    + " where nShopID= " + getShopId()
                    + " and sOrderNo=?";
            getDatabase().execSQL(sql, new Object[]{status, "," + jsonObject.toString(), String.valueOf(orderId)});
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 查询订单最新的状态文本
     *
     * @param orderId 订单id
     */
    public String getStatusText(String orderId, long time, long nowTime, String hoursTime) {
        Cursor cursor = null;
        // Starts as the empty string, which is what is returned if the query throws.
        String statusDes = "";
        String sqlDefault = "select MAX(nDateTime), sText from T_TEMP_PRODUCTDOC_STATUS_HISTORY where nShopID= " + getShopId() +
                " and sOrderNo='" + orderId + "'";

        try {
            // Same latest-row query as in recordStatus, but run on getDatabase() without the
            // 24-hour bounds. When nothing matches, the single aggregate row carries a null sText,
            // and that is what gets read instead of the empty-string default.
            String sqlSpare = "select MAX(nDateTime), sText from T_TEMP_PRODUCTDOC_STATUS_HISTORY where (nDeletionFlag is null or nDeletionFlag=0) and " +
                    "nSpareField1 = ?" +
                    " and nShopID= " + getShopId() +
                    " and sOrderNo=?";
            cursor = getDatabase().rawQuery(sqlSpare + "", new String[]{hoursTime, String.valueOf(orderId)});
            if (cursor.moveToNext()) {
                statusDes = cursor.getString(cursor.getColumnIndex("sText"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return statusDes;
    }

    static {
        // Gathers the column descriptors in the same order as the constants above.
        ArrayList<TableSchema.Column<?>> columns = new ArrayList<>();
        columns.add(ID);
        columns.add(ORDER_NO);
        columns.add(TEXT);
        columns.add(STATUS);
        columns.add(DATE_TIME);
        columns.add(USER_ID);
        columns.add(SHOP_ID);
        columns.add(UPDATE_FLAG);
        columns.add(IS_UPDATED);
        columns.add(PLATFORM);
        columns.add(SPARE_TEXT_1);
        columns.add(SPARE_TEXT_2);
        columns.add(SPARE_TEXT_3);
        columns.add(SPARE_TEXT_4);
        columns.add(SPARE_TEXT_5);
        columns.add(SPARE_LONG_1);
        columns.add(SPARE_LONG_2);
        columns.add(SPARE_LONG_3);
        columns.add(SPARE_LONG_4);
        columns.add(SPARE_LONG_5);
        columns.add(SPARE_DOUBLE_1);
        columns.add(SPARE_DOUBLE_2);
        columns.add(SPARE_DOUBLE_3);
        columns.add(SPARE_DOUBLE_4);
        columns.add(SPARE_DOUBLE_5);
        Collections.unmodifiableCollection(columns);
    }
}
