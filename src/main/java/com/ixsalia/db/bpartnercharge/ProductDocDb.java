/*
 * Reads and updates the T_PRODUCTDOC table of stock-document lines for the current shop, which
 * comes from getShopId(). The column constants and allColumns define the row shape that
 * ProductDocRow hands to TableSchema.fillRow when a cursor is turned into rows. Two styles of
 * access sit side by side. Some methods write raw SQL and get a database from connect(...) or
 * BaseModel.sharedDatabase, while getOrderItems, getUnsyncedItems, findNotUpdatedRows and getById
 * set distinct and where state on this instance and then call the inherited executeQuery. The two
 * mark methods record an upload by raising nUpdateFlag by 2 and setting nIsUpdated to 1, which
 * drops those lines from the nIsUpdated=0 lookups.
 */
package com.ixsalia.db.bpartnercharge;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.ixsalia.models.ExtraDiscount;
import com.ixsalia.db.cursor.BaseModel;
import com.ixsalia.db.schema.BaseDocDb;
import com.ixsalia.db.schema.TableSchema;
import com.ixsalia.db.schema.TableSchema.Column;
import com.ixsalia.db.schema.TableSchema.TableDef;
import com.ixsalia.util.helpers.NumberFormatter;
import com.ixsalia.util.helpers.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;

/**
 * Данные из складских документов, журналов ордеров
 */
public class ProductDocDb extends BaseDocDb {
    /**
     * Each constant pairs a column name of T_PRODUCTDOC with its Java value type. The names are
     * used verbatim, and several also appear inside the raw SQL strings below (for example
     * nStcokDirection, sOrderNo and nIsUpdated), so changing a name here means changing those
     * strings to match.
     */
    public static final Column<Long> columnId = Column.ofLong("_id");
    public static final Column<Long> columnShopId = Column.ofLong("nShopID");
    public static final Column<Long> columnTransacType = Column.ofLong("nProductTransacType");
    public static final Column<Long> columnStockDirection = Column.ofLong("nStcokDirection");
    public static final Column<Long> columnPartnerId = Column.ofLong("nBPartnerID");
    public static final Column<Long> columnProductId = Column.ofLong("nProductID");
    public static final Column<String> columnProductName = Column.ofString("sProductName");
    public static final Column<Double> columnProductQty = Column.ofDouble("nProductQty");
    public static final Column<Double> columnStockQty = Column.ofDouble("nStockQty");
    public static final Column<Long> columnProductUnit = Column.ofLong("nProductUnit");
    public static final Column<Double> columnPrice = Column.ofDouble("fPrice");
    public static final Column<Double> columnAmount = Column.ofDouble("fAmount");
    public static final Column<Double> columnStockAmount = Column.ofDouble("fStockAmount");
    public static final Column<Double> columnReceived = Column.ofDouble("fReceived");
    public static final Column<Long> columnPhysicalInventoryId = Column.ofLong("nPhysicalInventoryID");
    public static final Column<Long> columnUserId = Column.ofLong("nUserID");
    public static final Column<String> columnText = Column.ofString("sText");
    public static final Column<Long> columnDateTime = Column.ofLong("nDateTime");
    public static final Column<Long> columnDeletionFlag = Column.ofLong("nDeletionFlag");
    public static final Column<Long> columnUpdateFlag = Column.ofLong("nUpdateFlag");
    public static final Column<String> columnPartnerContact = Column.ofString("sBPartnerContact");
    public static final Column<String> columnPartnerMobile = Column.ofString("sBPartnerMobile");
    public static final Column<Long> columnWarehouseId = Column.ofLong("nWarehouseID");
    public static final Column<String> columnOrderNo = Column.ofString("sOrderNo");
    public static final Column<String> columnItemNo = Column.ofString("sItemNo");
    public static final Column<Double> columnDiscount = Column.ofDouble("fDiscount");
    public static final Column<String> columnRefNo = Column.ofString("sRefNo");
    public static final Column<String> columnHeaderText = Column.ofString("sHeaderText");
    public static final Column<Double> columnStockPrice = Column.ofDouble("fStockPrice");
    public static final Column<String> columnItemText = Column.ofString("sItemText");
    public static final Column<Double> columnFee = Column.ofDouble("fFee");
    public static final Column<Long> columnIsUpdated = Column.ofLong("nIsUpdated");
    public static final Column<Long> columnOperationTime = Column.ofLong("nOperationTime");
    public static final Column<String> columnPlatform = Column.ofString("sPlatform");
    public static final Column<String> columnSpareText1 = Column.ofString("sSpareField1");
    public static final Column<String> columnSpareText2 = Column.ofString("sSpareField2");
    public static final Column<String> columnSpareText3 = Column.ofString("sSpareField3");
    public static final Column<String> columnSpareText4 = Column.ofString("sSpareField4");
    public static final Column<String> columnSpareText5 = Column.ofString("sSpareField5");
    public static final Column<Long> columnSpareNumber1 = Column.ofLong("nSpareField1");
    public static final Column<Long> columnSpareNumber2 = Column.ofLong("nSpareField2");
    public static final Column<Long> columnSpareNumber3 = Column.ofLong("nSpareField3");
    public static final Column<Long> columnSpareNumber4 = Column.ofLong("nSpareField4");
    public static final Column<Long> columnSpareNumber5 = Column.ofLong("nSpareField5");
    public static final Column<Double> columnSpareDecimal1 = Column.ofDouble("fSpareField1");
    public static final Column<Double> columnSpareDecimal2 = Column.ofDouble("fSpareField2");
    public static final Column<Double> columnSpareDecimal3 = Column.ofDouble("fSpareField3");
    public static final Column<Double> columnSpareDecimal4 = Column.ofDouble("fSpareField4");
    public static final Column<Double> columnSpareDecimal5 = Column.ofDouble("fSpareField5");
    /**
     * Holds every constant above in declaration order, wrapped read-only. It is the column set
     * each ProductDocRow is built with, so a constant left out of it is not part of that row
     * definition.
     */
    public static final Collection<Column> allColumns;

    static {
        // A column added above must also be added to this list, or ProductDocRow will not include
        // it. unmodifiableCollection then makes add or remove on allColumns throw
        // UnsupportedOperationException.
        ArrayList<Column> columns = new ArrayList<>();
        columns.add(columnId);
        columns.add(columnShopId);
        columns.add(columnTransacType);
        columns.add(columnStockDirection);
        columns.add(columnPartnerId);
        columns.add(columnProductId);
        columns.add(columnProductName);
        columns.add(columnProductQty);
        columns.add(columnStockQty);
        columns.add(columnProductUnit);
        columns.add(columnPrice);
        columns.add(columnAmount);
        columns.add(columnStockAmount);
        columns.add(columnReceived);
        columns.add(columnPhysicalInventoryId);
        columns.add(columnUserId);
        columns.add(columnText);
        columns.add(columnDateTime);
        columns.add(columnDeletionFlag);
        columns.add(columnUpdateFlag);
        columns.add(columnPartnerContact);
        columns.add(columnPartnerMobile);
        columns.add(columnWarehouseId);
        columns.add(columnOrderNo);
        columns.add(columnItemNo);
        columns.add(columnDiscount);
        columns.add(columnRefNo);
        columns.add(columnHeaderText);
        columns.add(columnStockPrice);
        columns.add(columnItemText);
        columns.add(columnFee);
        columns.add(columnIsUpdated);
        columns.add(columnOperationTime);
        columns.add(columnPlatform);
        columns.add(columnSpareText1);
        columns.add(columnSpareText2);
        columns.add(columnSpareText3);
        columns.add(columnSpareText4);
        columns.add(columnSpareText5);
        columns.add(columnSpareNumber1);
        columns.add(columnSpareNumber2);
        columns.add(columnSpareNumber3);
        columns.add(columnSpareNumber4);
        columns.add(columnSpareNumber5);
        columns.add(columnSpareDecimal1);
        columns.add(columnSpareDecimal2);
        columns.add(columnSpareDecimal3);
        columns.add(columnSpareDecimal4);
        columns.add(columnSpareDecimal5);
        allColumns = Collections.unmodifiableCollection(columns);
    }

    public ProductDocDb(Context context) {
        super(context);

        ProductStockTable productStockTable = new ProductStockTable(context);
        ProductDao productDao = new ProductDao(context);
    }

    /**
     * Сохраняет данные таблицы, если canSave() это разрешает,
     * после сохранения вызывает isPostSaveEnabled().
     *
     * @return результат сохранения базового класса
     */
    @Override
    public boolean saveIfValid() {
        // canSave() answers true here. A subclass that returns false makes the save report false
        // without calling the base save or the post-save hook.
        if (!canSave())
            return false;
        final boolean result = super.saveIfValid();
        // The hook runs after the base save whatever that save returned, and the hook's own
        // boolean is ignored. What this method returns is the base class's result.
        isPostSaveEnabled();

        return result;
    }

    /**
     * Post-save hook for subclasses; in this class it does nothing and answers false.
     */
    protected boolean isPostSaveEnabled() {
        return false;
    }

    /**
     * Save gate for subclasses; it answers true here, so saveIfValid goes ahead unless a subclass
     * overrides it.
     */
    protected boolean canSave() {
        return true;
    }

    //查询订单中的额外折扣记录
    public ArrayList<ExtraDiscount> loadExtraDiscounts(String orderNo, long shopID) {
        // The list is returned even when nothing matches or the query fails, so callers get an
        // empty list rather than null. A null orderNo throws NullPointerException at the equals
        // call, because that call sits outside the try.
        ArrayList<ExtraDiscount> ExtraDiscountList = new ArrayList<>();
        if (!orderNo.equals("")) {
            // Only lines of transaction type 100045 whose nProductID is null, 0, 8 or 9 are
            // picked. The shop filter comes from getShopId(), while the shopID argument is only
            // passed to connect. The order number is bound as a parameter.
            String strSQL =
                    "select sProductName, fAmount, nStcokDirection,nProductID from T_PRODUCTDOC " +
                            " where nShopID = " + getShopId() + " and sOrderNo = ? and (nProductID is null or nProductID in (0,8,9)) " +
                            " and nProductTransacType = 100045";

            try {
                SQLiteDatabase db = connect(shopID, shopID);
                Cursor Cur = db.rawQuery(strSQL, new String[]{orderNo});
                if (Cur != null) {
                    while (Cur.moveToNext()) {
                        // The boolean third argument is true when column 2 equals 300002.
                        // nProductID is read as text and passed to StringUtils.toLong because the
                        // filter admits rows where it is null.
                        ExtraDiscount object = new ExtraDiscount(Cur.getString(0), Cur.getDouble(1), Cur.getLong(2) == 300002, StringUtils.toLong(Cur.getString(3)));
                        ExtraDiscountList.add(object);
                    }
                    Cur.close();
                }
            } catch (Exception e) {
                // On any failure the stack trace is printed, and the list is returned with
                // whatever rows were added before the failure.
                e.printStackTrace();
            }
        }

        return ExtraDiscountList;
    }

    //查询订单的商品记录（不含 100044、100045、100031 类型）
    public Cursor queryProductDocs(String orderNo, long shopID) {
        // Returns an open cursor that the caller must close, or null when orderNo is empty or the
        // query throws.
        Cursor result = null;
        if (!orderNo.equals("")) {
            // The left join adds productInfo and productCodings from T_PRODUCTDOC_EXT1, matched
            // through nProductDocID. Both are null for lines that have no extension row.
            String strSQL = "select T_PRODUCTDOC.*,ext.sSpareField7 productInfo,ext.sSpareField10 productCodings from T_PRODUCTDOC left join T_PRODUCTDOC_EXT1 ext ON T_PRODUCTDOC._id = ext.nProductDocID where T_PRODUCTDOC.nShopID = " + getShopId()
                    + " and T_PRODUCTDOC.sOrderNo = ?"
                    + " " +
                    "and T_PRODUCTDOC.nProductTransacType != 100044" +
                    "   " +
                    "and T_PRODUCTDOC.nProductTransacType != 100045" +
                    " " +
                    "and T_PRODUCTDOC.nProductTransacType != 100031";

            try {
                SQLiteDatabase db = connect(shopID, shopID);
                result = db.rawQuery(strSQL, new String[]{orderNo});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    //查询订单中 nProductID = 101 的金额
    public Double queryFixedAmount(String orderNo, long userID) {
        // Null means an empty order number, no matching line, or a failed query. Only the first
        // matching row's fAmount is read, so a second line with nProductID 101 and type 100045 is
        // ignored.
        Double object = null;
        if (!orderNo.equals("")) {
            String strSQL = "select fAmount from T_PRODUCTDOC " +
                    " where nShopID = " + getShopId() + " and sOrderNo = ? and nProductID = 101 " +
                    " and nProductTransacType = 100045 ";

            try {
                // Here the userID argument selects the database for connect, while the shop filter
                // still comes from getShopId().
                SQLiteDatabase db = connect(userID, userID);
                Cursor Cur = db.rawQuery(strSQL, new String[]{orderNo});
                if (Cur != null) {
                    if (Cur.moveToFirst()) {
                        object = Cur.getDouble(0);
                    }
                    Cur.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return object;
    }

    public void removeOrderData(long id) {
        setRowId(id);
        setStartTime(id);
    }

    //保存订单
    public boolean saveWithoutChecks() {
        // Calls the base save directly, so the canSave() gate and the isPostSaveEnabled() hook in
        // saveIfValid above are both skipped.
        return super.saveIfValid();
    }

    public ArrayList<ProductDocDb.ProductDocRow> getOrderItems(String sOrderNo) {
        // No method in this class sets distinct back to false. findNotUpdatedRows and getById do
        // not set it themselves, so they run with whatever distinct setting this instance last
        // received.
        setDistinct(true);
        // Both placeholders are bound as strings, the shop id included. The loop below repeats
        // readRows: a null cursor is raised as NullPointerException with the message "wrong sql",
        // and otherwise each cursor row becomes a new ProductDocRow.
        setWhere("sOrderNo = ? and nShopID = ? ", new String[]{sOrderNo, getShopId()});
        final Cursor cursor = executeQuery();
        if (cursor == null)
            throw new NullPointerException("wrong sql");
        final ArrayList<ProductDocRow> result = new ArrayList<>();
        while (cursor.moveToNext()) {
            final ProductDocRow row = new ProductDocRow();
            TableSchema.fillRow(cursor, row);
            result.add(row);
        }
        cursor.close();
        return result;
    }

    public ArrayList<ProductDocDb.ProductDocRow> getUnsyncedItems(String sOrderNo) {
        setDistinct(true);
        // nIsUpdated=0 skips lines already marked by markOrderUpdated or markUpdatedByTimes. It
        // also skips lines whose nIsUpdated is NULL, since NULL=0 is not true in SQLite.
        setWhere("sOrderNo = ? and nShopID = ? and nIsUpdated=0", new String[]{sOrderNo, getShopId()});
        return readRows();
    }

    /** The rows of the query set on this instance; a null cursor is raised as an exception. */
    private ArrayList<ProductDocRow> readRows() {
        // Relies on the where clause and distinct flag that the caller set just before.
        // TableSchema.fillRow copies each cursor row into a fresh ProductDocRow, and the cursor is
        // closed once all rows are read.
        final Cursor cursor = executeQuery();
        if (cursor == null)
            throw new NullPointerException("wrong sql");
        final ArrayList<ProductDocRow> result = new ArrayList<>();
        while (cursor.moveToNext()) {
            final ProductDocRow row = new ProductDocRow();
            TableSchema.fillRow(cursor, row);
            result.add(row);
        }
        cursor.close();
        return result;
    }

    /**
     * The order's lines not yet uploaded (nIsUpdated=0) whose nOperationTime is operationTime, as
     * the order's header is found for the real-time sync of a return.
     */
    public ArrayList<ProductDocDb.ProductDocRow> findNotUpdatedRows(String sOrderNo, long operationTime) {
        // operationTime is bound as its decimal text, so 1700 becomes "1700". Only lines whose
        // nOperationTime equals it exactly are returned.
        setWhere("sOrderNo = ? and nShopID = ? and nIsUpdated=0 and nOperationTime=?", new String[]{sOrderNo, getShopId(), "" + operationTime});
        return readRows();
    }

    /** Marks the order's lines whose nOperationTime is begin or end uploaded (nUpdateFlag + 2, nIsUpdated 1). */
    public void markUpdatedByTimes(String sOrderNo, long begin, long end) {
        // begin and end are matched as two exact values, not as a range: with begin 10 and end 20,
        // a line at 15 stays unmarked. nUpdateFlag goes from NULL to 2, or from 3 to 5. Unlike
        // markOrderUpdated, this method does not catch exceptions from execSQL.
        getDatabase().execSQL("update " + getTableName() + " set nUpdateFlag = case when nUpdateFlag is null then 2 else nUpdateFlag+2 end, nIsUpdated = 1"
                + " where sOrderNo=? and nShopID = ? and (nOperationTime=? or nOperationTime=?)", new Object[]{sOrderNo, getShopId(), begin, end});
    }

    /**
     * Returns true when at least one line of the order in this shop changed; an order of three
     * lines makes executeUpdateDelete return 3. A missing order or any exception gives false.
     */
    public boolean markOrderUpdated(long companyId, String orderNo) {
        final String tableName = getTableName();
        int updated;
        try {
            // nUpdateFlag 需要按 SQL 表达式计算，不能作为普通值写入
            final SQLiteStatement statement = connect(companyId, companyId).compileStatement("update " + tableName
                    + " set nUpdateFlag = case when nUpdateFlag is null then 2 else nUpdateFlag+2 end, nIsUpdated = 1"
                    + " where sOrderNo=? and nShopID = ?");
            // Placeholders are 1-based and bound in the order they appear: the order number first,
            // then the shop id.
            statement.bindString(1, orderNo);
            statement.bindString(2, getShopId());
            updated = statement.executeUpdateDelete();
            statement.close();
        } catch (Exception e) {
            e.printStackTrace();
            updated = 0;
        }
        return updated > 0;
    }

    /**
     * 获取热销商品
     *
     * @param type 0->前10个热销商品 1->按商品类型各取一个，最多10个
     */
    public ArrayList<HashMap<String, String>> queryPopularProducts(int type) {

        ArrayList<HashMap<String, String>> result = new ArrayList<>();
        // The cutoff is thirty days before now, in milliseconds: 30·24·60·60·1000 = 2,592,000,000.
        long modifyTime = System.currentTimeMillis() - 30L * 24 * 60 * 60 * 1000;

        String prodoctTransacType = "100001,100015";

        StringBuilder qeuyStr = new StringBuilder();
        // The trailing numbers are the cursor indexes read below. qty sums nProductQty with a
        // sign, adding rows whose direction is 300002 and subtracting the rest. For example, lines
        // of 5 and 2 at 300002 and one line of 1 with another direction give 6.
        qeuyStr.append("select " +
                "t_product._id," +//0
                " t_product.sProductName," +//1
                "t_product.fSalePrice," +//2
                "t_product.nProductType," +//3
                "t_product.nStockQty," +//4
                "t_product.nSpareField1," +//5
                " t_product.sSpareField1," +//6
                "t_product.sProductNumber," +//7
                "t_product.fDiscountSalePrice," +//8
                "t_product.sSpareField5," +//9
                "t_product.sProductDescription," +//10
                "t_product.fBuyPrice," +//11
                "t_product.nSpareField3," +//12
                " t_product.fStockPrice ," +//13
                "SUM(case when t_productdoc.nStcokDirection =300002 THEN t_productdoc.nProductQty ELSE -1*t_productdoc.nProductQty END ) AS qty, t_product_special.sDefaultImage,t_product_special.nOperationTime as updateTime ");
        qeuyStr.append(" from t_productdoc " +
                "inner join t_product " +
                " on t_productdoc.nProductID=t_product._id " +
                " and t_productdoc.nShopID=t_product.nShopID ");
        qeuyStr.append("LEFT JOIN t_product_special ON t_product_special._id = t_product._id ");
        // The age filter compares t_productdoc._id with the millisecond cutoff, so it selects by
        // _id value. getShopId() fills both placeholders, one for each table.
        qeuyStr.append("where "
                + "t_productdoc._id>" + modifyTime +
                " and "
                +
                "t_productdoc.nProductID !=0 and  "
                + "t_productdoc.nShopID = ? and "
                + "t_productdoc.nSpareField3 in (0,2) and "
                + "(nDeletionFlag is null or nDeletionFlag!=1) "
                + " and "
                + "t_productdoc.nProductTransacType in ("
                + prodoctTransacType
                + ") and "
                + "t_product.nProductStatus=600001  and t_product.nFoodCategory in (0, 2) and t_product.nSpareField1=0 "
                + "and "
                +
                "t_product.nShopID = ? group by t_productdoc.nProductID order by qty DESC ");
        // Type 0 keeps the top 10 products. Type 1 fetches up to 100 so the per-type pass below
        // can still find 10 distinct types. Any other value adds no LIMIT and no per-type filter.
        if (type == 0) {
            qeuyStr.append("LIMIT 10");
        } else if (type == 1) {
            qeuyStr.append("LIMIT 100");
        }
        // This query runs through BaseModel.sharedDatabase rather than connect(...).
        Cursor cursor = BaseModel.sharedDatabase.rawQuery(qeuyStr.toString(),
                new String[]{getShopId(), getShopId()});
        ArrayList<String> popularProductTransIds = new ArrayList<>();
        while (cursor.moveToNext()) {
            HashMap<String, String> map = new HashMap<>();
            final long productId = cursor.getLong(0);
            // For type 1, only the first, and so highest-qty, product of each nProductType is
            // kept. Once 10 types are collected, every later row is skipped.
            if (type == 1) {
                if (popularProductTransIds.size() < 10
                        && popularProductTransIds.indexOf(cursor
                        .getString(3)) == -1) {
                    popularProductTransIds.add(cursor.getString(3));
                } else {
                    continue;
                }
            }
            map.put("id", productId + "");
            map.put("name", cursor.getString(1));
            map.put("name2", cursor.getString(9));
            // The price columns go through NumberFormatter.formatOrKeep with the flag true, and
            // the stock quantity with false. Other values are copied as the cursor's text.
            map.put("price", NumberFormatter.instance.formatOrKeep(context, cursor.getDouble(2), true));
            map.put("typeID", cursor.getString(3));
            map.put("qty", NumberFormatter.instance.formatOrKeep(context, cursor.getDouble(4), false));
            map.put("nSpareField1", cursor.getString(5));
            map.put("sSpareField1", cursor.getString(6));
            map.put("sProductNumber", cursor.getString(7));
            map.put("memberPrice",NumberFormatter.instance.formatOrKeep(context, cursor.getDouble(8), true));
            map.put("sProductDescription", cursor.getString(10));
            map.put("fBuyPrice", cursor.getString(11));
            map.put("scaleCode", cursor.getString(12));
            map.put("fStockPrice",cursor.getString(13));
            // These two values come from the left join and are looked up by column name. They are
            // null when a product has no t_product_special row.
            map.put("sDefaultImage", cursor.getString(cursor.getColumnIndex("sDefaultImage")));
            map.put("updateTime", cursor.getString(cursor.getColumnIndex("updateTime")));
            result.add(map);

        }
        cursor.close();
        return result;
    }

    /**
     * 用于查询订单与帐单数量
     *
     * @param first   起始时间
     * @param keyword 关键字可以为空
     */
    public int countProductDocs(long first, @Nullable String keyword) {
        // Stays 0 when the query fails or yields no row.
        int result = 0;
        try {
            long last = System.currentTimeMillis();
            // The time window runs from first up to the current time, and both bounds are also
            // passed to connect.
            SQLiteDatabase db = connect(first, last);
            // This pattern is built even when keyword is null, which gives "%null%", but it is
            // only bound when keyword is non-empty.
            String likeKeyword = "%" + keyword + "%";
            StringBuilder sql = new StringBuilder();
            // Each inner query yields one row per sOrderNo: one from T_PRODUCTDOC by nDateTime,
            // and one from active T_ORDER rows by nOperationTime. UNION ALL keeps both, so an
            // order number present in both tables is counted twice. The outer count(*) returns
            // exactly one row.
            sql.append("SELECT count(*) size " +
                    "FROM (" +

                    " SELECT group_concat(sProductName, ' / ') as sProductNames, nPhysicalInventoryID,sOrderNo " +
                    "  FROM  T_PRODUCTDOC " +
                    " WHERE nShopID=" + getShopId() +
                    " AND (nDeletionFlag is null or nDeletionFlag!=1 ) " +
                    " AND (nSpareField2 in (0,5,6,7,8,11,14)) " +
                    " AND nProductTransacType in (100001,100015,100047,100060,100068) " +
                    " AND nDateTime BETWEEN " + first + " AND " + last +
                    " GROUP BY sOrderNo " +
                    " UNION ALL " +

                    " SELECT group_concat(sProductName, ' / ') as sProductNames,  nPhysicalInventoryID,sOrderNo " +
                    " FROM T_ORDER " +
                    " WHERE nShopID = " + getShopId() +
                    " AND sIsActive = 'Y' AND nOperationTime between " + first + " AND " + last +
                    " AND nProductTransacType in (100001,100015,100047,100060,100068) " +
                    " GROUP BY sOrderNo)");
            Cursor cur;
            // 有无关键字查询
            if (!TextUtils.isEmpty(keyword)) {
                // The keyword matches either the ' / '-joined product names of an order or its
                // nPhysicalInventoryID. For example, "milk" matches "Milk / Bread", because SQLite
                // LIKE ignores ASCII case by default.
                sql.append(" WHERE (sProductNames like ? OR nPhysicalInventoryID like ?)");
                cur = db.rawQuery(sql.toString(), new String[]{likeKeyword, likeKeyword});
            } else
                cur = db.rawQuery(sql.toString(), new String[]{});
            if (cur != null) {
                if (cur.moveToFirst())
                    result = cur.getInt(0);
                cur.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Row definition for T_PRODUCTDOC built from allColumns. Each row-reading method in this class
     * creates one per cursor row.
     */
    public static class ProductDocRow extends TableDef {
        public ProductDocRow() {
            super("T_PRODUCTDOC", allColumns);
        }
    }

    public ArrayList<ProductDocDb.ProductDocRow> getById(Long id) {
        // Returns the rows with this _id in the current shop as a list, which is empty when none
        // match. For a null id, String.valueOf binds the text "null".
        setWhere("_id = ? and nShopID = ?", new String[]{String.valueOf(id), getShopId()});
        final Cursor cursor = executeQuery();
        if (cursor == null)
            throw new NullPointerException("wrong sql");
        final ArrayList<ProductDocRow> result = new ArrayList<>();
        while (cursor.moveToNext()) {
            final ProductDocRow row = new ProductDocRow();
            TableSchema.fillRow(cursor, row);
            result.add(row);
        }
        cursor.close();
        return result;
    }

    @Override
    public void close() {

    }
}
