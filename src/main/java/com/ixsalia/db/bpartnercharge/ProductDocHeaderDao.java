/*
 * Describes the T_PRODUCTDOC_HEADER table as typed column constants collected into one fixed list,
 * and offers a nested TableDef row type built on that list. Its commit wraps the one in
 * ProductDocHeaderModel with a check before it and a follow-up step after it. When isCheckEnabled
 * returns false, nothing is committed and false comes back. Otherwise the parent commit runs and
 * afterCommit is called whatever that commit returned. A subclass can change the gate by
 * overriding isCheckEnabled, which here always allows the commit.
 */
package com.ixsalia.db.bpartnercharge;

import android.content.Context;

import com.ixsalia.db.base.ProductDocHeaderModel;
import com.ixsalia.db.schema.TableSchema.Column;
import com.ixsalia.db.schema.TableSchema.TableDef;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class ProductDocHeaderDao extends ProductDocHeaderModel {
    //<editor-fold defaultstate="collapsed" desc="table columns">
    public static final Column<Long> id = Column.ofLong("_id");
    /**
     * Each constant pairs a column name with the value type its Column.ofX factory fixes;
     * tableNumber and flowNo are declared as Long columns, so their values are handled as long
     * numbers.
     */
    public static final Column<String> orderNo = Column.ofString("sOrderNo");
    public static final Column<Long> dateTime = Column.ofLong("nDateTime");
    public static final Column<Long> productTransacType = Column.ofLong("nProductTransacType");
    public static final Column<String> productTransacTypeName = Column.ofString("sProductTransacType");
    public static final Column<Long> bPartnerId = Column.ofLong("nBPartnerID");
    public static final Column<String> bPartnerName = Column.ofString("sBPartnerName");
    public static final Column<String> bPartnerContact = Column.ofString("sBPartnerContact");
    public static final Column<String> bPartnerMobile = Column.ofString("sBPartnerMobile");
    public static final Column<Long> warehouseId = Column.ofLong("nWarehouseID");
    public static final Column<Long> desWarehouseId = Column.ofLong("nDesWarehouseID");
    public static final Column<Double> discount = Column.ofDouble("fDiscount");
    public static final Column<Double> amount = Column.ofDouble("fAmount");
    public static final Column<Double> received = Column.ofDouble("fReceived");
    public static final Column<String> warehouseName = Column.ofString("sWarehouseName");
    public static final Column<Double> totalAmount = Column.ofDouble("fTotalAmount");
    public static final Column<Double> roundingAmount = Column.ofDouble("fRoundingAmount");
    public static final Column<Long> tableNumber = Column.ofLong("sTableNumber");
    public static final Column<String> orderType = Column.ofString("sOrderType");
    public static final Column<Long> flowNo = Column.ofLong("sFlowNo");
    public static final Column<String> text = Column.ofString("sText");
    public static final Column<String> isActive = Column.ofString("sIsActive");
    public static final Column<Long> updateFlag = Column.ofLong("nUpdateFlag");
    /**
     * Spare fields come in three typed groups of five each: text, long and double.
     */
    public static final Column<String> spareText1 = Column.ofString("sSpareField1");
    public static final Column<String> spareText2 = Column.ofString("sSpareField2");
    public static final Column<String> spareText3 = Column.ofString("sSpareField3");
    public static final Column<String> spareText4 = Column.ofString("sSpareField4");
    public static final Column<String> spareText5 = Column.ofString("sSpareField5");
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
    public static final Column<Long> deletionFlag = Column.ofLong("nDeletionFlag");
    public static final Column<Long> isUpdated = Column.ofLong("nIsUpdated");
    public static final Column<Long> operationTime = Column.ofLong("nOperationTime");
    public static final Column<String> platform = Column.ofString("sPlatform");
    public static final Column<Long> userId = Column.ofLong("nUserID");
    public static final Column<Long> shopId = Column.ofLong("nShopID");
    /**
     * Filled once by the static block below and never changed afterwards; its order is the order
     * in which the columns are handed to TableDef.
     */
    public static final Collection<Column> columns;
    static {
        // Adds all 44 columns in declaration order, _id first and nShopID last; a new column
        // constant joins the table definition only once it is also added here.
        ArrayList<Column> columns_tmp = new ArrayList<Column>();
        columns_tmp.add(id);
        columns_tmp.add(orderNo);
        columns_tmp.add(dateTime);
        columns_tmp.add(productTransacType);
        columns_tmp.add(productTransacTypeName);
        columns_tmp.add(bPartnerId);
        columns_tmp.add(bPartnerName);
        columns_tmp.add(bPartnerContact);
        columns_tmp.add(bPartnerMobile);
        columns_tmp.add(warehouseId);
        columns_tmp.add(desWarehouseId);
        columns_tmp.add(discount);
        columns_tmp.add(amount);
        columns_tmp.add(received);
        columns_tmp.add(warehouseName);
        columns_tmp.add(totalAmount);
        columns_tmp.add(roundingAmount);
        columns_tmp.add(tableNumber);
        columns_tmp.add(orderType);
        columns_tmp.add(flowNo);
        columns_tmp.add(text);
        columns_tmp.add(isActive);
        columns_tmp.add(updateFlag);
        columns_tmp.add(spareText1);
        columns_tmp.add(spareText2);
        columns_tmp.add(spareText3);
        columns_tmp.add(spareText4);
        columns_tmp.add(spareText5);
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
        columns_tmp.add(deletionFlag);
        columns_tmp.add(isUpdated);
        columns_tmp.add(operationTime);
        columns_tmp.add(platform);
        columns_tmp.add(userId);
        columns_tmp.add(shopId);
        // Wrapped read-only so no caller can change the shared list; adding or removing through
        // the wrapper throws UnsupportedOperationException.
        columns = Collections.unmodifiableCollection(columns_tmp);
    }

    /**
     * One row of T_PRODUCTDOC_HEADER; the static columns are complete before the first instance
     * exists, because class loading runs the static block first.
     */
    public static class ProductDocHeaderTable extends TableDef {

        public ProductDocHeaderTable() {
            super("T_PRODUCTDOC_HEADER", columns);
        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="extends ProductDocHeaderModel">
    public ProductDocHeaderDao(Context context) {
        super(context);
    }

    /**
     * Two outcomes are possible. If the gate is closed, the method returns false and neither the
     * parent commit nor afterCommit runs. If it is open, the parent's result is returned after
     * afterCommit has run.
     */
    @Override
    public boolean commit() {
        // Checked before anything is written, so a subclass that returns false here blocks every
        // commit made through this class.
        if (!isCheckEnabled()) {
            return false;
        }

        // The result is captured first so that afterCommit runs even when the parent commit
        // returns false; swapping these two lines would run afterCommit before the data is
        // committed.
        boolean result = super.commit();
        afterCommit();
        return result;
    }

    /**
     * Always true here, so commits are never blocked unless a subclass overrides this method.
     */
    protected boolean isCheckEnabled() {
        return true;
    }
    //</editor-fold>
}
