/*
 * Defines the columns of the dining-table table as typed handles and collects them into one
 * read-only collection, which FoodTableRow uses as its schema. The query methods each set a WHERE
 * clause on the inherited query state and then run executeQuery, so the clause and the query have
 * to be called in that order on the same instance. Every query is limited to the current shop
 * through getShopID(), and most also keep only rows whose sIsActive is 'Y'. The uniqueness checks
 * set an error message and return false on a duplicate, and insertIfUnique uses them to guard an
 * insert.
 */
package com.ixsalia.db.bpartnercharge;

import android.content.Context;
import android.database.Cursor;

import com.ixsalia.db.R;
import com.ixsalia.db.base.FoodBaseTable;
import com.ixsalia.db.schema.TableSchema;
import com.ixsalia.db.schema.TableSchema.Column;
import com.ixsalia.db.schema.TableSchema.TableDef;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class FoodTable extends FoodBaseTable {
    public static final Column<Long> ID = Column.longColumn("_id");

    public static final Column<Long> warehouseId = Column.longColumn("nWarehouseID");  //仓库ID
    public static final Column<String> warehouseName = Column.stringColumn("sWarehouseName");  //仓库名称

    public static final Column<String> tableNumber = Column.stringColumn("sTableNumber");  //桌号
    public static final Column<String> tableName = Column.stringColumn("sTableName");  // 桌号名称
    public static final Column<String> position = Column.stringColumn("sPosition");  // 位置
    public static final Column<String> maxPerson = Column.stringColumn("nMaxPerson");  // 最大就餐人数
    public static final Column<String> text = Column.stringColumn("sText");  // 备注
    public static final Column<String> field1 = Column.stringColumn("sField1");  // 预留字段1
    public static final Column<String> field2 = Column.stringColumn("sField2");
    public static final Column<String> field3 = Column.stringColumn("sField3");
    public static final Column<String> field4 = Column.stringColumn("sField4");  // 预留字段4
    public static final Column<String> field5 = Column.stringColumn("sField5");  // 预留字段
    public static final Column<String> isActive = Column.stringColumn("sIsActive"); // 删除标记
    public static final Column<Integer> status = Column.intColumn("nStatus"); // 状态

    public static final Column<Long> updateFlag = Column.longColumn("nUpdateFlag");  //更新标记
    public static final Column<Long> userId = Column.longColumn("nUserID");  //用户ID
    public static final Column<Long> shopId = Column.longColumn("nShopID");  //门店ID
    public static final Column<Long> isUpdated = Column.longColumn("nIsUpdated");  //是否更新
    public static final Column<Long> operationTime = Column.longColumn("nOperationTime");  //操作时间
    public static final Column<String> platform = Column.stringColumn("sPlatform"); //平台

    public static final Column<String> spareText1 = Column.stringColumn("sSpareField1");
    public static final Column<String> spareText2 = Column.stringColumn("sSpareField2");
    public static final Column<String> spareText3 = Column.stringColumn("sSpareField3");
    public static final Column<String> spareText4 = Column.stringColumn("sSpareField4");
    public static final Column<String> spareText5 = Column.stringColumn("sSpareField5");
    public static final Column<Long> spareNumber1 = Column.longColumn("nSpareField1");
    public static final Column<Long> spareNumber2 = Column.longColumn("nSpareField2");
    public static final Column<Long> spareNumber3 = Column.longColumn("nSpareField3");
    public static final Column<Long> spareNumber4 = Column.longColumn("nSpareField4");
    public static final Column<Long> spareNumber5 = Column.longColumn("nSpareField5");
    public static final Column<Double> spareDecimal1 = Column.doubleColumn("fSpareField1");
    public static final Column<Double> spareDecimal2 = Column.doubleColumn("fSpareField2");
    public static final Column<Double> spareDecimal3 = Column.doubleColumn("fSpareField3");
    public static final Column<Double> spareDecimal4 = Column.doubleColumn("fSpareField4");
    public static final Column<Double> spareDecimal5 = Column.doubleColumn("fSpareField5");

    /**
     * Holds all 36 handles declared above, in declaration order, and cannot be changed by callers.
     */
    public static final Collection<Column> columns;

    public FoodTable(Context context) {
        super(context);
    }

    static{
        ArrayList<Column> list = new ArrayList<>();
        list.add(ID);
        list.add(warehouseId);
        list.add(warehouseName);
        list.add(tableNumber);
        list.add(tableName);
        list.add(position);
        list.add(maxPerson);
        list.add(text);
        list.add(field1);
        list.add(field2);
        list.add(field3);
        list.add(field4);
        list.add(field5);
        list.add(isActive);
        list.add(status);

        list.add(updateFlag);
        list.add(userId);
        list.add(shopId);
        list.add(isUpdated);
        list.add(operationTime);
        list.add(platform);

        list.add(spareText1);
        list.add(spareText2);
        list.add(spareText3);
        list.add(spareText4);
        list.add(spareText5);
        list.add(spareNumber1);
        list.add(spareNumber2);
        list.add(spareNumber3);
        list.add(spareNumber4);
        list.add(spareNumber5);
        list.add(spareDecimal1);
        list.add(spareDecimal2);
        list.add(spareDecimal3);
        list.add(spareDecimal4);
        list.add(spareDecimal5);

        // The wrapper lets callers and FoodTableRow read the list but never add to it or remove
        // from it.
        columns = Collections.unmodifiableCollection(list);
    }


    /**
     * 判断指定列是否有特定字符串
     *
     * @param columnName 列名
     * @param uniqueName 字符串
     * @return 是否存在
     */
    private boolean exists(String columnName, String uniqueName) {
        // A null column argument skips the query and reports no match, so callers treat the value
        // as unique.
        if (columnName == null) {
            return false;
        }
        prepareExistsQuery(columnName, uniqueName);
        // The WHERE clause prepared on the line before is the one this call runs, so nothing may
        // change the query state between the two calls.
        Cursor cursor = executeQuery();
        // moveToFirst is true only when the query returned at least one row, so the result means
        // "a match exists".
        boolean moveToFirst = cursor.moveToFirst();
        cursor.close();
        return moveToFirst;
    }

    /**
     * 判断指定column是否有除了_id=ID以外的其他重复name值
     *
     * @param columnName 列名
     * @param id 要排除的记录ID
     * @param uniqueName 字符串
     * @return 是否存在
     */
    private boolean existsExcluding(String columnName, String id, String uniqueName) {
        if (columnName == null) {
            return false;
        }
        // With no id to exclude, the method reports no match instead of running the query, so a
        // record with no id always passes the check.
        if (id == null) {
            return false;
        }
        prepareExistsQueryExcluding(columnName, id, uniqueName);
        Cursor cursor = executeQuery();
        boolean moveToFirst = cursor.moveToFirst();
        cursor.close();
        return moveToFirst;
    }

    @Override
    protected boolean shouldSyncAfterInsert() {
        return false;
    }

    /**
     * 查询本门店的有效餐桌，whId大于0时只查该仓库下的餐桌
     */
    protected Cursor queryActiveByWarehouse(long whId) {
        // The filter always keeps active rows of the current shop, and the warehouse condition is
        // added only for a positive whId: whId=7 appends " and nWarehouseID=7", while 0 or -1
        // returns every active table in the shop.
        StringBuilder stringBuilder = new StringBuilder(" sIsActive='Y'");
        stringBuilder.append("and nShopID=" + getShopID());

        if (whId > 0)
            stringBuilder.append(" and nWarehouseID=" + whId);

        setWhere(stringBuilder.toString());
        return super.executeQuery();
    }

    public Cursor queryById(long id) {
        // Both values are bound as text, so id 42 is passed as "42"; a row that has been deleted
        // (sIsActive not 'Y') is not returned.
        setWhereWithArgs(" sIsActive='Y' and nShopID=? and _id=?", new String[]{getShopID(), id + ""});
        return super.executeQuery();
    }

    /**
     * 查询空闲餐桌
     */
    public Cursor queryAvailable() {
        // Only rows whose nStatus is exactly 2 count as available; any other status is left out.
        setWhereWithArgs(" sIsActive='Y' and nShopID=? and nStatus=2", new String[]{getShopID()});
        return super.executeQuery();
    }

    //检查餐桌号是否有重复
    protected boolean isNameUnique(String name) {
        // The value currently held for keyColumn is passed as the column argument, so if it is
        // null, exists returns false and the name is treated as unique.
        if (exists(getColumnValue(keyColumn), name)) {
            setErrorMessage(context.getString(R.string.pos_product_exit));
            return false;
        } else {
            return true;
        }

    }

    /**
     * Same check as isNameUnique, but the current record's own id is left out, so a record can
     * keep its own name when it is edited; if no id is set, the check always passes.
     */
    protected boolean isUniqueWithId(String newName) {
        if (existsExcluding(super.getColumnValue(keyColumn), getColumnValue(super.getIdColumn()), newName)) {
            setErrorMessage(context.getString(R.string.pos_product_exit));
            return false;
        } else {
            return true;
        }
    }

    /**
     * 添加餐桌前先验证餐桌名称是否重复
     *
     * @param tableNumber 餐桌号
     * @return 是否添加成功
     */
    public boolean insertIfUnique(String tableNumber) {
        // Returns false without inserting when the name is already taken, leaving the error
        // message from isNameUnique for the caller; otherwise it returns whatever super.insert()
        // reports.
        boolean res =true;
        if (isNameUnique(tableNumber)) {
           res = super.insert();
           shouldSyncAfterInsert();
        }else{
           res =false;
        }
        return res;
    }

    /**
     * 产看仓库下是否有餐桌
     */
    public Cursor queryByWarehouseIds(String warehouseIdsSQL) {
        // warehouseIdsSQL is placed as-is inside the IN list, so the caller must pass
        // comma-separated ids: "3,5" gives "nWarehouseID in ( 3,5 )". Only the shop id is bound as
        // an argument.
        setWhereWithArgs(" nShopID=? and sIsActive='Y' and nWarehouseID in ( " + warehouseIdsSQL + " ) ", new String[]{getShopID()});
        return super.executeQuery();
    }

    @Override
    protected boolean supportsUpdate() {
        return true;
    }


    /**
     * Matches on _id and shop only, with no sIsActive filter, so deleted rows are returned too;
     * when nothing matches, the result is an empty list.
     */
    public ArrayList<FoodTableRow> listById(String id) {
        setWhereWithArgs("_id = ? and nShopID = ?", new String[]{id, getShopID()});
        Cursor cursor = executeQuery();
        if (cursor == null) {
            throw new NullPointerException("wrong sql");
        }
        ArrayList<FoodTableRow> list = new ArrayList<>();
        // Each cursor row is copied into a new FoodTableRow through TableSchema.fillRow, which
        // maps values by the row's column set.
        while (cursor.moveToNext()) {
            FoodTableRow row = new FoodTableRow();
            TableSchema.fillRow(cursor, row);
            list.add(row);
        }
        cursor.close();
        return list;
    }
    public void markUpdated(String id){
        try {
            // Sets nIsUpdated to 1. nUpdateFlag becomes 1 only when it is null or 0, so 0 gives 1
            // and 3 stays 3. Errors are printed and rethrown to the caller.
            getDatabase().execSQL("UPDATE t_food_table set nIsUpdated = 1,nUpdateFlag=case when (nUpdateFlag is null or nUpdateFlag=0) then 1 else nUpdateFlag end  where _id = ? and nShopID = ?", new Object[]{id, getShopID()});
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * SQLite table names ignore case, so "T_FOOD_TABLE" here and "t_food_table" in markUpdated
     * refer to the same table.
     */
    public static class FoodTableRow extends TableDef {
        public FoodTableRow() {
            super("T_FOOD_TABLE", columns);
        }
    }
}
