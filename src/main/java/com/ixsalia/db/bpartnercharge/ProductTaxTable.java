/*
 * Maps the table that links products to tax rates: typed column handles, a read-only column
 * collection filled when the class loads, and a row type built from that collection. listById
 * reads one id within the current shop into ProductTaxRow objects through TableSchema.fillRow.
 */
package com.ixsalia.db.bpartnercharge;

import android.content.Context;
import android.database.Cursor;

import com.ixsalia.db.schema.TableSchema;
import com.ixsalia.db.schema.TableSchema.Column;
import com.ixsalia.db.schema.TableSchema.TableDef;
import com.ixsalia.db.schema.TaxProductTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * 商品税率表
 */
public class ProductTaxTable extends TaxProductTable {
    public static final Column<Long> ID = Column.longColumn("_id");

    public static final Column<Long> taxId = Column.longColumn("nTaxID"); // 税率ID
    public static final Column<Long> productId = Column.longColumn("nProductID"); // 商品ID
    public static final Column<Long> updateFlag = Column.longColumn("nUpdateFlag"); // 更新标记
    public static final Column<String> isActive = Column.stringColumn("sIsActive"); // 删除标记
    public static final Column<Long> shopId = Column.longColumn("nShopID"); // 门店ID
    public static final Column<Long> userId = Column.longColumn("nUserID"); // 用户ID
    public static final Column<Long> dateTime = Column.longColumn("nDateTime"); // 日期
    public static final Column<Integer> isUpdated = Column.intColumn("nIsUpdated"); // 是否已同步
    public static final Column<Long> operationTime = Column.longColumn("nOperationTime"); // 操作时间
    public static final Column<String> platform = Column.stringColumn("sPlatform"); // 平台

    /**
     * Holds all 11 handles declared above, in declaration order, and cannot be changed by callers.
     */
    public static final Collection<Column> columns;

    public ProductTaxTable(Context context) {
        super(context);
    }

    static {
        ArrayList<Column> list = new ArrayList<>();
        list.add(ID);
        list.add(taxId);
        list.add(productId);
        list.add(updateFlag);
        list.add(isActive);
        list.add(shopId);
        list.add(userId);
        list.add(dateTime);
        list.add(isUpdated);
        list.add(operationTime);
        list.add(platform);

        columns = Collections.unmodifiableCollection(list);
    }

    /**
     * Matches on _id and the current shop only, with no sIsActive filter, so deleted rows are
     * returned too; a null cursor throws, and no matches gives an empty list.
     */
    public ArrayList<ProductTaxRow> listById(String id) {
        setWhereWithArgs("_id = ? and nShopID = ?", new String[]{id, getShopID()});
        Cursor cursor = executeQuery();
        if (cursor == null) {
            throw new NullPointerException("wrong sql");
        }
        ArrayList<ProductTaxRow> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            ProductTaxRow row = new ProductTaxRow();
            TableSchema.fillRow(cursor, row);
            list.add(row);
        }
        cursor.close();
        return list;
    }


    /**
     * Each row is bound to "T_TAX_PRODUCT" with the columns collection, which is the set fillRow
     * uses to read values from the cursor.
     */
    public static class ProductTaxRow extends TableDef {
        public ProductTaxRow() {
            super("T_TAX_PRODUCT", columns);
        }
    }
}
