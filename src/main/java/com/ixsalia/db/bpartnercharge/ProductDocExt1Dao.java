/*
 * Describes the T_PRODUCTDOC_EXT1 table as typed column constants gathered into one fixed list,
 * and exposes a nested TableDef row type bound to that list. A query reads matching rows into
 * instances of that row type. The column list is built once when the class loads, so every row
 * object created later shares the same columns in the same order. Committing is left to
 * ProductDocExtTable, and the query switches the object to read-only mode before it opens a
 * cursor.
 */
package com.ixsalia.db.bpartnercharge;

import android.content.Context;
import android.database.Cursor;

import com.ixsalia.db.schema.ProductDocExtTable;
import com.ixsalia.db.schema.TableSchema;
import com.ixsalia.db.schema.TableSchema.Column;
import com.ixsalia.db.schema.TableSchema.TableDef;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class ProductDocExt1Dao extends ProductDocExtTable {
    //<editor-fold defaultstate="collapsed" desc="table columns">
    public static final Column<Long> id = Column.ofLong("_id");
    /**
     * Each constant pairs a column name with the value type (Long, String or Double) fixed by the
     * Column.ofX factory that built it.
     */
    public static final Column<Long> extendType = Column.ofLong("nExtendType");
    public static final Column<Long> productDocId = Column.ofLong("nProductDocID");
    public static final Column<String> spareText1 = Column.ofString("sSpareField1");
    public static final Column<String> spareText2 = Column.ofString("sSpareField2");
    public static final Column<String> spareText3 = Column.ofString("sSpareField3");
    public static final Column<String> spareText4 = Column.ofString("sSpareField4");
    public static final Column<String> spareText5 = Column.ofString("sSpareField5");
    public static final Column<String> spareText6 = Column.ofString("sSpareField6");
    public static final Column<String> spareText7 = Column.ofString("sSpareField7");
    public static final Column<String> spareText8 = Column.ofString("sSpareField8");
    public static final Column<String> spareText9 = Column.ofString("sSpareField9");
    public static final Column<String> spareText10 = Column.ofString("sSpareField10");
    /**
     * The spare fields come in three typed groups: ten text, five long and five double, each group
     * with its own name prefix.
     */
    public static final Column<Long> spareLong1 = Column.ofLong("nSpareField1");
    public static final Column<Long> spareLong2 = Column.ofLong("nSpareField2");
    public static final Column<Long> spareLong3 = Column.ofLong("nSpareField3");
    public static final Column<Long> spareLong4 = Column.ofLong("nSpareField4");
    public static final Column<Long> spareLong5 = Column.ofLong("nSpareField5");
    public static final Column<Double> spareDouble1 = Column.ofDouble("fSpareField1");
    public static final Column<Double> spareDouble2 = Column.ofDouble("fSpareField2");
    public static final Column<Double> spareDouble3 = Column.ofDouble("fSpareField3");
    public static final Column<Double> spareDouble4 = Column.ofDouble("fSpareField4");
    public static final Column<Double> spareDouble5 = Column.ofDouble("fSpareField5");
    public static final Column<Long> updateFlag = Column.ofLong("nUpdateFlag");
    public static final Column<Long> deletionFlag = Column.ofLong("nDeletionFlag");
    public static final Column<Long> dateTime = Column.ofLong("nDateTime");
    public static final Column<Long> userId = Column.ofLong("nUserID");
    public static final Column<Long> shopId = Column.ofLong("nShopID");
    public static final Column<Long> isUpdated = Column.ofLong("nIsUpdated");
    public static final Column<Long> operationTime = Column.ofLong("nOperationTime");
    public static final Column<String> platform = Column.ofString("sPlatform");
    /**
     * Filled once by the static block below and never changed afterwards; its order is the order
     * in which the columns are handed to TableDef.
     */
    public static final Collection<Column> columns;
    static {
        // Adds all 31 columns, _id first and sPlatform last; a new column constant becomes part of
        // the table definition only once it is added here as well.
        ArrayList<Column> columns_tmp = new ArrayList<Column>();
        columns_tmp.add(id);
        columns_tmp.add(extendType);
        columns_tmp.add(productDocId);
        columns_tmp.add(spareText1);
        columns_tmp.add(spareText2);
        columns_tmp.add(spareText3);
        columns_tmp.add(spareText4);
        columns_tmp.add(spareText5);
        columns_tmp.add(spareText6);
        columns_tmp.add(spareText7);
        columns_tmp.add(spareText8);
        columns_tmp.add(spareText9);
        columns_tmp.add(spareText10);
        columns_tmp.add(spareLong1);
        columns_tmp.add(spareLong2);
        columns_tmp.add(spareLong3);
        columns_tmp.add(spareLong4);
        columns_tmp.add(spareLong5);
        columns_tmp.add(spareDouble1);
        columns_tmp.add(spareDouble2);
        columns_tmp.add(spareDouble3);
        columns_tmp.add(spareDouble4);
        columns_tmp.add(spareDouble5);
        columns_tmp.add(updateFlag);
        columns_tmp.add(deletionFlag);
        columns_tmp.add(dateTime);
        columns_tmp.add(userId);
        columns_tmp.add(shopId);
        columns_tmp.add(isUpdated);
        columns_tmp.add(operationTime);
        columns_tmp.add(platform);
        // Wrapped read-only so no caller can add or remove columns from the shared list; trying to
        // do so through the wrapper throws UnsupportedOperationException.
        columns = Collections.unmodifiableCollection(columns_tmp);
    }

    /**
     * One row of T_PRODUCTDOC_EXT1; queryById creates an empty instance per cursor row and lets
     * TableSchema.fillFromCursor set its values.
     */
    public static class ProductDocExt1Table extends TableDef {

        public ProductDocExt1Table() {
            // The static columns are already complete here, because class loading runs the static
            // block before any instance can be built.
            super("T_PRODUCTDOC_EXT1", columns);
        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="extends ProductDocExtTable">
    public ProductDocExt1Dao(Context context) {
        super(context);
    }

    /**
     * Adds no behaviour; the result is whatever ProductDocExtTable.commit returns.
     */
    @Override
    public boolean commit() {
        return super.commit();
    }
    //</editor-fold>

    /**
     * Loads the not yet uploaded rows with the given _id for the current shop.
     * Throws NullPointerException when the query returns no rows.
     */
    public ArrayList<ProductDocExt1Table> queryById(String ShopID, long lProductDocID) {
        // Set before the query and never reset, so the object stays read-only after this method
        // returns.
        setReadOnly(true);
        // Only the _id placeholder is bound from an argument; the shop filter is joined into the
        // text from getShopId(), and nIsUpdated=0 keeps only rows whose flag is zero.
        String sSql = "select * from T_PRODUCTDOC_EXT1  where _id = ? and nShopID = " + getShopId() + " and nIsUpdated=0 ";
        Cursor cursor = null;
        try {
            // The ShopID argument fills the _id placeholder, and lProductDocID is passed as both
            // arguments to getDatabase. Any exception is printed and swallowed, which leaves
            // cursor null, so the method returns an empty list instead of throwing.
            cursor = getDatabase(lProductDocID, lProductDocID).rawQuery(sSql, new String[]{ShopID});
        } catch (Exception e) {
            e.printStackTrace();
        }
        ArrayList<ProductDocExt1Table> arrrayList = new ArrayList<>();
        if (cursor != null) {
            // The empty cursor is closed before the exception is thrown, so a caller must catch
            // NullPointerException to detect no rows, while a failed query shows up as an empty
            // list.
            if (cursor.getCount() == 0) {
                cursor.close();
                throw new NullPointerException("没有数据");
            } else {
                // Each row becomes its own ProductDocExt1Table, so three matching rows give a list
                // of three in cursor order; the cursor is closed only after the loop ends.
                while (cursor.moveToNext()) {
                    ProductDocExt1Table productDocExt1Table = new ProductDocExt1Table();
                    TableSchema.fillFromCursor(cursor, productDocExt1Table);
                    arrrayList.add(productDocExt1Table);
                }
                cursor.close();
            }
        }
        return arrrayList;
    }
}
