/*
 * Stores and tracks the progress of pending trade documents in T_TEMP_PRODUCTDOC and its history
 * table t_temp_productdoc_status_history. Every query picks its database through
 * getDatabase(start, end), usually a window of the 24 hours before a time, and filters by
 * getShopId(). The recordStatus… methods each add defaults and pass on down to recordStatusDetail.
 * That method inserts the document row or updates its nStatus, then appends a history row through
 * ProductDocStatusHistory. Writes collect values with putValue and a where clause, then call the
 * inherited update() or insert(). Those steps must run in that order within one call. Most read
 * methods catch their errors and return a default instead (-100, "", null, or an empty map or
 * list).
 */
package com.ixsalia.models;

import android.content.Context;
import android.database.Cursor;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.bpartnercharge.ProductDocStatusHistory;
import com.ixsalia.db.entity.TradeRecord;
import com.ixsalia.db.schema.TableSchema;
import com.ixsalia.db.schema.TimeRangeTableModel;
import com.ixsalia.entity.ReturnOrderInfoEntity;
import com.ixsalia.entity.VipTempEntity;
import com.ixsalia.main.PosActivitySettementEntity;
import com.ixsalia.util.helpers.NumberFormatter;
import com.ixsalia.util.helpers.StringUtils;
import com.ixsalia.util.logger.LogUtil;
import app.jaldevia.TrackLogger;
import app.stats.LogUploader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 操作单据，修改状态
 */
public class TempProductDocModel extends TimeRangeTableModel {
    /**
     * Column descriptors naming each field of the document table with its value type.
     */
    public static final TableSchema.Column<Long> ID = TableSchema.Column.longColumn("_id");
    public static final TableSchema.Column<String> ORDER_NO = TableSchema.Column.stringColumn("sOrderNo");
    public static final TableSchema.Column<String> ORDER = TableSchema.Column.stringColumn("sOrder");
    public static final TableSchema.Column<Long> TRANSACTION_TYPE = TableSchema.Column.longColumn("nTransactionType");
    public static final TableSchema.Column<Long> PAY_TYPE = TableSchema.Column.longColumn("nPayType");
    public static final TableSchema.Column<Double> PAY_AMOUNT = TableSchema.Column.doubleColumn("fPayAmount");
    public static final TableSchema.Column<Long> STATUS = TableSchema.Column.longColumn("nStatus");
    public static final TableSchema.Column<Long> DATE_TIME = TableSchema.Column.longColumn("nDateTime");
    public static final TableSchema.Column<Long> USER_ID = TableSchema.Column.longColumn("nUserID");
    public static final TableSchema.Column<Long> SHOP_ID = TableSchema.Column.longColumn("nShopID");
    public static final TableSchema.Column<Long> UPDATE_FLAG = TableSchema.Column.longColumn("nUpdateFlag");
    public static final TableSchema.Column<Long> IS_UPDATED = TableSchema.Column.longColumn("nIsUpdated");
    public static final TableSchema.Column<String> PLATFORM = TableSchema.Column.stringColumn("sPlatForm");
    public static final TableSchema.Column<String> SPARE_FIELD1 = TableSchema.Column.stringColumn("sSpareField1");
    public static final TableSchema.Column<String> SPARE_FIELD2 = TableSchema.Column.stringColumn("sSpareField2");
    public static final TableSchema.Column<String> SPARE_FIELD3 = TableSchema.Column.stringColumn("sSpareField3");
    public static final TableSchema.Column<String> SPARE_FIELD4 = TableSchema.Column.stringColumn("sSpareField4");
    public static final TableSchema.Column<String> SPARE_FIELD5 = TableSchema.Column.stringColumn("sSpareField5");
    public static final TableSchema.Column<Long> NUM_SPARE_FIELD1 = TableSchema.Column.longColumn("nSpareField1");
    public static final TableSchema.Column<Long> NUM_SPARE_FIELD2 = TableSchema.Column.longColumn("nSpareField2");
    public static final TableSchema.Column<Long> NUM_SPARE_FIELD3 = TableSchema.Column.longColumn("nSpareField3");
    public static final TableSchema.Column<Long> NUM_SPARE_FIELD4 = TableSchema.Column.longColumn("nSpareField4");
    public static final TableSchema.Column<Long> NUM_SPARE_FIELD5 = TableSchema.Column.longColumn("nSpareField5");
    public static final TableSchema.Column<Double> DOUBLE_SPARE_FIELD1 = TableSchema.Column.doubleColumn("fSpareField1");
    public static final TableSchema.Column<Double> DOUBLE_SPARE_FIELD2 = TableSchema.Column.doubleColumn("fSpareField2");
    public static final TableSchema.Column<Double> DOUBLE_SPARE_FIELD3 = TableSchema.Column.doubleColumn("fSpareField3");
    public static final TableSchema.Column<Double> DOUBLE_SPARE_FIELD4 = TableSchema.Column.doubleColumn("fSpareField4");
    public static final TableSchema.Column<Double> DOUBLE_SPARE_FIELD5 = TableSchema.Column.doubleColumn("fSpareField5");

    static {
        List<TableSchema.Column<?>> list = new ArrayList<>();
        list.add(ID);
        list.add(ORDER_NO);
        list.add(ORDER);
        list.add(TRANSACTION_TYPE);
        list.add(PAY_TYPE);
        list.add(PAY_AMOUNT);
        list.add(STATUS);
        list.add(DATE_TIME);
        list.add(USER_ID);
        list.add(SHOP_ID);
        list.add(UPDATE_FLAG);
        list.add(IS_UPDATED);
        list.add(PLATFORM);
        list.add(SPARE_FIELD1);
        list.add(SPARE_FIELD2);
        list.add(SPARE_FIELD3);
        list.add(SPARE_FIELD4);
        list.add(SPARE_FIELD5);
        list.add(NUM_SPARE_FIELD1);
        list.add(NUM_SPARE_FIELD2);
        list.add(NUM_SPARE_FIELD3);
        list.add(NUM_SPARE_FIELD4);
        list.add(NUM_SPARE_FIELD5);
        list.add(DOUBLE_SPARE_FIELD1);
        list.add(DOUBLE_SPARE_FIELD2);
        list.add(DOUBLE_SPARE_FIELD3);
        list.add(DOUBLE_SPARE_FIELD4);
        list.add(DOUBLE_SPARE_FIELD5);
        Collections.unmodifiableCollection(list);
    }

    public TempProductDocModel(Context context) {
        super(context);
    }

    /**
     * Stamps the status with the current clock and reaches recordStatusDetail with an empty remark
     * and an empty bizRequestNo.
     */
    public void recordStatus(TradeRecord tradeRecord, int status, String info) {
        recordStatusAt(tradeRecord, status, info, System.currentTimeMillis());
    }

    /**
     * 获取最后的状态
     *
     * @return 状态
     */
    public ReturnOrderInfoEntity getLatestStatus(String orderNo, long start, long end) {
        // These stay as -100, "" and 0 when the history has no matching row or the query fails,
        // and the caller gets them back in that case.
        int result = -100;
        String data = "";
        long timeMills = 0;
        Cursor c = null;
        try {
            // The order number is matched against the history's sSpareField3 column, and the
            // returned data is that row's sOrderNo. The shop id is concatenated into the SQL, and
            // only the order number is bound as a parameter.
            String mSqlString = "select " +
                    "nStatus," +
                    "sOrderNo," +
                    "nDateTime " +
                    "from t_temp_productdoc_status_history " +
                    "where  nShopID= " + getShopId() +
                    " and sSpareField3=?" +
                    " ORDER BY  nDateTime DESC";
            mSqlString = "" + mSqlString;
            c = getDatabase(start, end).rawQuery(mSqlString, new String[]{orderNo});
            // The rows are sorted by nDateTime descending, so the single row read here is the
            // newest.
            if (c.moveToNext()) {
                result = StringUtils.toInt(c.getString(c.getColumnIndex("nStatus")));
                data = c.getString(c.getColumnIndex("sOrderNo"));
                timeMills = StringUtils.toLong(c.getString(c.getColumnIndex("nDateTime")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return new ReturnOrderInfoEntity(result, data, timeMills);
    }

    /**
     * Writes msg as a one-entry JSON array without the isClick flag.
     */
    public boolean saveInfo(String sOrderNo, String msg) {
        return saveJsonInfo(sOrderNo, msg, false);
    }

    /**
     * 把信息封装成json格式
     */
    public String buildInfoJson(String msg) {
        // If a put throws, the object is returned with whatever was added before the failure, "{}"
        // at the least.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("time", String.valueOf(System.currentTimeMillis()));
            jsonObject.put("info", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * 计算最近的状态
     */
    public int countRecentStatus(String orderNo) {
        // Looks back 24 × 60 × 60 × 1000 = 86,400,000 ms from now. It returns the newest history
        // status of any value in that window, or -100 when there is none.
        return countStatusInRange(orderNo, System.currentTimeMillis() - 24 * 60 * 60 * 1000, System.currentTimeMillis());
    }

    /**
     * 记录交易状态
     */
    public void recordStatusAt(TradeRecord tradeRecord, int status, String info, long timeStamp) {
        // Adds an empty remark; recordStatusWithNote then adds an empty bizRequestNo.
        recordStatusWithNote(tradeRecord, status, info, timeStamp, "");
    }

    /**
     * 保存 sSpareField2 并按条件更新
     */
    public boolean saveSpareInfo(String sOrderNo, String platformCode, String platformDetails) {
        // Puts the sOrderNo argument into the sSpareField2 column. The rows updated are those
        // chosen by setWhere with the two platform arguments.
        putValue("sSpareField2", sOrderNo);
        setWhere(platformCode, platformDetails);
        return super.update();
    }

    /**
     * 记录状态和备注
     *
     * @param remark 备注
     */
    public void recordStatusWithNote(TradeRecord tradeRecord, int status, String info, long timeMills, String remark) {
        recordStatusDetail(tradeRecord, status, info, timeMills, remark, "");
    }

    /**
     * 记录状态详情，插入历史记录
     *
     * @param remark 备注
     */
    public void recordStatusDetail(TradeRecord tradeRecord, int status, String info, long timeMills, String remark, String bizRequestNo) {

        // The tracking log is written before any database work, so even calls that later stop
        // early, as for a completed order, are logged.
        TrackLogger.recordStatus(tradeRecord.getTitle(), status, info);

        // Selects the database covering the day before timeMills. For example, timeMills
        // 1,000,000,000 gives start 913,600,000.
        long start = timeMills - 24 * 60 * 60 * 1000;
        long end = timeMills;
        int transactionType = tradeRecord.getType();
        String orderNo = tradeRecord.getTitle();
        Integer firstStatus = null;
        boolean needUpdate = false;
        boolean completed = false;
        Cursor c = null;
        try {
            String mSqlString = "select " +
                    "nStatus " +
                    "from T_TEMP_PRODUCTDOC " +
                    "where  nShopID= " + getShopId() +
                    " and sOrderNo=?";
            mSqlString = "" + mSqlString;
            // If this query throws, c stays null, needUpdate stays false and the method takes the
            // insert branch.
            c = getDatabase(start, end).rawQuery(mSqlString, new String[]{orderNo});
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
        if (c != null) {
            // Scans every row for this order. firstStatus keeps the first row's status, needUpdate
            // becomes true if any row exists, and completed becomes true if any row has status 1.
            while (c.moveToNext()) {
                int currentStatus = c.getInt(c.getColumnIndex("nStatus"));
                if (firstStatus == null) {
                    firstStatus = currentStatus;
                }
                if (!needUpdate) {
                    needUpdate = true;
                }
                if (currentStatus == 1) {
                    completed = true;
                }
            }
        }
        // An order that has reached status 1 is frozen: no row update and no history entry follow.
        if (completed) {
            TrackLogger.log("订单已经完成", (status + "   " + info + "    " + orderNo));
            c.close();
            return;
        }
        if (needUpdate) {
            LogUtil.INSTANCE.debug("inserOrUpdateTempTableStatus", "查询到数据了", new Object[0]);
            // firstStatus is non-null here because needUpdate implies a row was read, and it
            // unboxes for a numeric compare. For example, a stored 2 with a new 3 updates the row
            // and adds history, while a stored 3 with a new 3 only adds history.
            if (firstStatus != status) {
                // Both write paths call prepareValues with the status time before adding their
                // values.
                prepareValues(timeMills);
                putValue("nStatus", "" + status);
                setWhereOrderNo(orderNo);
                // History is appended only when the row update reports success.
                if (super.update()) {
                    ProductDocStatusHistory statusHistory = new ProductDocStatusHistory(context);
                    statusHistory.recordStatus(orderNo, status, info, "" + transactionType, timeMills, bizRequestNo);
                    statusHistory.close();
                }
            } else {
                // The status is unchanged, so the row stays as it is, but the repeated report is
                // still written to the history.
                ProductDocStatusHistory statusHistory = new ProductDocStatusHistory(context);
                statusHistory.recordStatus(orderNo, status, info, "" + transactionType, timeMills, bizRequestNo);
                statusHistory.close();
            }
        } else {
            prepareValues(timeMills);
            // The new row's _id is the current clock in ms, not timeMills.
            putValue("_id", "" + System.currentTimeMillis());
            putValue("sOrderNo", "" + tradeRecord.getTitle());
            com.google.gson.GsonBuilder gson = new com.google.gson.GsonBuilder();
            gson.disableHtmlEscaping();
            // The whole trade value is stored as JSON with HTML escaping off, so characters such
            // as < and = stay literal. getOrderObject reads it back with the same Gson setup.
            putValue("sOrder", "" + gson.create().toJson(tradeRecord.getValue()));
            // Types 0 and 3 must carry a PosActivitySettementEntity, and type 1 a VipTempEntity. A
            // different value class throws ClassCastException, which leaves this method after the
            // cursor is closed because this try has no catch. nTransactionType stores only a 0/1
            // flag taken from that entity.
            switch (transactionType) {
                case 0:
                case 3:
                    PosActivitySettementEntity posActivitySettementEntity = (PosActivitySettementEntity) tradeRecord.getValue();
                    putValue("nTransactionType", posActivitySettementEntity.isSaleOrder ? "1" : "0");
                    break;
                case 1:
                    VipTempEntity entity = (VipTempEntity) tradeRecord.getValue();
                    putValue("nTransactionType", entity.isCharge() ? "1" : "0");
                    break;
                default:
                    putValue("nTransactionType", "0");
            }
            // As written, nPayType is filled from getCreateTime() and fPayAmount from getRemark().
            putValue("nPayType", tradeRecord.getCreateTime() + "");
            putValue("fPayAmount", tradeRecord.getRemark() + "");
            putValue("nStatus", "" + status);
            // nDateTime takes the current clock, while the history entry below uses timeMills.
            putValue("nDateTime", "" + System.currentTimeMillis());
            putValue("nUserID", "" + getUserId());
            putValue("nShopID", "" + getShopId());
            putValue("nIsUpdated", "0");
            putValue("sPlatForm", "Android");
            // The raw transaction type is kept in nSpareField1 and the record's status in
            // nSpareField3. getLastDocInfo reads them back as tempType and nPayParentType.
            putValue("nSpareField1", "" + transactionType);
            putValue("nSpareField3", "" + tradeRecord.getStatus());
            putValue("sSpareField1", LogUploader.getDeviceId());
            putValue("sSpareField3", remark);
            putValue("sSpareField4", bizRequestNo);
            // History is appended only when the insert reports success.
            if (super.insert()) {
                ProductDocStatusHistory statusHistory = new ProductDocStatusHistory(context);
                statusHistory.recordStatus(orderNo, status, info, "" + transactionType, timeMills, bizRequestNo);
                statusHistory.close();
            }
        }
        } finally {
        // Closes the cursor on every path, including when an exception is thrown.
        if (c != null) {
            c.close();
        }
        }
    }

    /**
     * 查询时间段内单据的状态
     */
    public int countStatusInRange(String orderNo, long start, long end) {
        // Passing null for status drops the status filter, so this returns the newest history
        // status in the window, or -100.
        return queryStatus(orderNo, start, end, null);
    }

    /**
     * Reads the document row from the 24 hours before time. The result uses the keys nStatus,
     * nPayType, nDateTime, fAmount (from fPayAmount), nPayParentType and tempType. The map is
     * empty when no row is found or the query fails.
     */
    public HashMap<String, String> getLastDocInfo(long time, String orderId) {
        long start = time - 24 * 60 * 60 * 1000;
        long end = time;
        HashMap<String, String> value = new HashMap<>();
        Cursor cursor = null;
        try {
            String mSqlString = "select nStatus,nPayType,nDateTime,fPayAmount,nSpareField3 as nPayParentType,nSpareField1 as tempType  from T_TEMP_PRODUCTDOC"
                    + " where  nShopID= " + getShopId() + " and sOrderNo=?";
            mSqlString = "" + mSqlString;
            cursor = getDatabase(start, end).rawQuery(mSqlString, new String[]{orderId});
            // Takes the last row the query returns. The SQL has no ORDER BY, so row order is
            // whatever the database yields.
            if (cursor != null && cursor.moveToLast()) {
                value.put("nStatus", cursor.getString(cursor.getColumnIndex("nStatus")));
                value.put("nPayType", cursor.getString(cursor.getColumnIndex("nPayType")));
                value.put("nDateTime", cursor.getString(cursor.getColumnIndex("nDateTime")));
                value.put("fAmount", cursor.getString(cursor.getColumnIndex("fPayAmount")));
                value.put("nPayParentType", cursor.getString(cursor.getColumnIndex("nPayParentType")));
                value.put("tempType", cursor.getString(cursor.getColumnIndex("tempType")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return value;
    }

    /**
     * 保存json数据的订单信息
     */
    public boolean saveJsonInfo(String sOrderNo, String msg, boolean iSfromClick) {
        // Replaces sSpareField2 of the order's row with a one-entry array such as
        // [{"time":"<ms>","isClick":true,"info":"paid"}]. It does not append to earlier content.
        // The isClick key is present only when iSfromClick is true.
        JSONArray jsonArray = new JSONArray();
        try {
            JSONObject j = new JSONObject();
            j.put("time", "" + System.currentTimeMillis());
            if (iSfromClick) {
                j.put("isClick", true);
            }
            // Concatenating with "" stores a null msg as the text "null".
            j.put("info", "" + msg);
            jsonArray.put(j);
        } catch (Exception e) {
            e.printStackTrace();
        }
        putValue("sSpareField2", jsonArray.toString());
        setWhereOrderNo(sOrderNo);
        return super.update();
    }

    /**
     * 用sql语句更新 最近交易状态
     *
     * @param orderNo 单号
     * @param status  状态
     * @param start   开始时间
     * @param end     结束时间
     */
    public void updateStatusSql(String orderNo, String status, long start, long end) {
        // status is concatenated into the SQL unquoted, so it must be numeric text. Errors are
        // only printed. Unlike updateStatusRecord, this does not touch the history table.
        try {
            String mSqlString = "update T_TEMP_PRODUCTDOC set "
                    + "nStatus =" + status
                    + " where nShopID= " + getShopId() +
                    " and sOrderNo=?";
            getDatabase(start, end).execSQL(mSqlString, new Object[]{orderNo});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取单据的 sSpareField2 信息
     */
    public String getSpareField2(String orderId, long time) {
        // This window spans 24 hours on both sides of time, unlike the one-sided windows
        // elsewhere.
        long start = time - 24 * 60 * 60 * 1000;
        long end = time + 24 * 60 * 60 * 1000;
        String msg = "";
        try {
            String mSqlString = "select sSpareField2" +
                    " from T_TEMP_PRODUCTDOC where nShopID= " + getShopId() +
                    " and sOrderNo=?";
            mSqlString = "" + mSqlString;
            Cursor cursor = getDatabase(start, end).rawQuery(mSqlString, new String[]{orderId});
            // Returns "" when no row matches, or null when the column itself is null.
            if (cursor.moveToNext()) {
                msg = cursor.getString(cursor.getColumnIndex("sSpareField2"));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * Returns false without querying unless status is 1. Otherwise it is true only if the history
     * holds a status-1 row for this order within the last 24 hours.
     */
    public boolean isStatusMatched(String orderNo, int status) {
        long start = System.currentTimeMillis() - 24 * 60 * 60 * 1000;
        long end = System.currentTimeMillis();
        return (status == 1) && queryStatus(orderNo, start, end, 1) == 1;
    }

    public int queryStatus(String orderNo, long start, long end, Integer status) {
        final int NON_EXISTENT_STATUS = -100;
        int result = NON_EXISTENT_STATUS;
        Cursor c = null;
        try {
            String mSqlString = "select " +
                    "nStatus," +
                    "nDateTime " +
                    "from t_temp_productdoc_status_history " +
                    "where  nShopID= " + getShopId() +
                    (null == status ? " " : " and nStatus = " + status) +
                    " and sOrderNo=?" +
                    " ORDER BY  nDateTime DESC";
            c = getDatabase(start, end).rawQuery(mSqlString, new String[]{orderNo});
            if (c.moveToNext()) {
                result = StringUtils.toInt(c.getString(c.getColumnIndex("nStatus")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * @param orderNo  单号
     * @param status   状态
     * @param serialNo 流水号
     * @param start    开始时间
     * @param end      结束时间
     */
    public void updateStatusRecord(String orderNo, String status, String serialNo, long start, long end) {
        // The history update below runs even if this document update threw, because the exception
        // is caught here.
        try {
            String mSqlString = "update T_TEMP_PRODUCTDOC set "
                    + "nStatus= " + status
                    + " where nShopID= " + getShopId() +
                    " and sOrderNo=?";
            getDatabase(start, end).execSQL(mSqlString, new Object[]{orderNo});
        } catch (Exception e) {
            e.printStackTrace();
        }
        ProductDocStatusHistory statusHistory = new ProductDocStatusHistory(context);
        statusHistory.updateStatus(orderNo, status, serialNo, start, end);
        statusHistory.close();
    }

    /**
     * 获取 payment
     */
    public <T> T getOrderObject(Class<T> clazz, String orderNo, long start, long end) {
        // Returns null when no row matches, the JSON does not parse into clazz, or the query
        // fails.
        T payment = null;
        Cursor cursor = null;
        try {
            String mSqlString = "select sOrder" +
                    " from T_TEMP_PRODUCTDOC where nShopID= " + getShopId() +
                    " and sOrderNo=?";
            cursor = getDatabase(start, end).rawQuery(mSqlString, new String[]{orderNo});
            if (cursor.moveToNext()) {
                String order = cursor.getString(cursor.getColumnIndex("sOrder"));
                com.google.gson.GsonBuilder gson = new com.google.gson.GsonBuilder();
                gson.disableHtmlEscaping();
                payment = gson.create().fromJson(order, clazz);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return payment;
    }

    /**
     * 获取单据的 sSpareField3 信息
     */
    public String getSpareField3(String orderNo, long start, long end) {
        Cursor cursor = null;
        String spareField3 = null;
        try {
            String mSqlString = "select sSpareField3" +
                    " from T_TEMP_PRODUCTDOC where nShopID= " + getShopId() +
                    " and sOrderNo=?";
            cursor = getDatabase(start, end).rawQuery(mSqlString, new String[]{orderNo});
            // Stays null when no row matches.
            if (cursor.moveToNext()) {
                spareField3 = cursor.getString(cursor.getColumnIndex("sSpareField3"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return spareField3;
    }

    /**
     * 查询订单 详情，返回指定字段的查询结果
     *
     * @param sql    sql
     * @param params 参数
     * @param limit  查询的字段
     * @param times  时间
     * @return 返回 List<Map<String, String>>
     */
    public List<Map<String, String>> queryMapList(String sql,
                                                  String[] params,
                                                  String[] limit,
                                                  String[] times) {
        // The caller's SQL must select _id, nDateTime and every column named in limit. times[0]
        // and times[1] are the start and end in decimal ms for getDatabase. Any exception ends the
        // read, and the rows gathered so far are returned.
        Cursor cursor = null;
        List<Map<String, String>> orderList = new ArrayList<>();
        try {
            cursor = getDatabase(Long.valueOf(times[0]), Long.valueOf(times[1])).rawQuery(sql, params);
            while (cursor != null && cursor.moveToNext()) {
                Map<String, String> orderMap = new HashMap<>();
                orderMap.put("_id", cursor.getString(cursor.getColumnIndex("_id")));
                String amount;
                // Money decimals default to the shop's amount precision. When limit contains
                // sSpareField5, the row's own value replaces it.
                int sSpareField5 = NumberFormatter.amountDigits;
                orderMap.put("nDateTime", cursor.getString(cursor.getColumnIndex("nDateTime")));
                int len = limit.length;
                boolean setProductData = false;
                boolean isChargeOrder = false;
                for (int i = 0; i < len; i++) {
                    String value = limit[i];
                    // Because the whole limit array is searched on every pass, both flags are set
                    // on the first column. Which position sSpareField5 or nChargeType holds in
                    // limit does not matter.
                    String mLimit = Arrays.toString(limit);
                    if (mLimit.contains("sSpareField5")) {
                        sSpareField5 = cursor.getInt(cursor.getColumnIndex("sSpareField5"));
                        setProductData = true;
                    }
                    if (mLimit.contains("nChargeType")) {
                        // The row counts as a charge order only when its nChargeType equals
                        // 370005.
                        isChargeOrder = 370005 == (cursor.getInt(cursor.getColumnIndex("nChargeType")));
                    }
                    // A name counts as an amount column when it is a substring of this list. Such
                    // columns are formatted with the row's sSpareField5 decimals for charge orders
                    // and 2 otherwise. For example, limit {"fAmount","nChargeType","sSpareField5"}
                    // with nChargeType 370005 and sSpareField5 3 formats fAmount 12.5 with 3
                    // decimals.
                    if ("fAmount,fIncrementAmount,fReceived,fSalePrice,fChargeAmount,nStockQty,fStockPrice,fOldAmount,fNewAmount,fPoints".contains(value)) {
                        amount = NumberFormatter.MoneyFormatter.format(cursor.getDouble(cursor.getColumnIndex(value)), true, false, isChargeOrder ?
                                sSpareField5 : 2);
                    } else {
                        amount = cursor.getString(cursor.getColumnIndex(value));
                    }
                    orderMap.put(value, amount);
                }
                if (setProductData) {
                    // Overwrites any sSpareField5 string the loop stored with the integer read
                    // from the row.
                    orderMap.put("sSpareField5", String.valueOf(sSpareField5));
                }
                orderList.add(orderMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return orderList;
    }
}
