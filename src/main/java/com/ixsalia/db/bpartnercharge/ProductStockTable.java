/*
 * Describes the shop stock table as typed column handles: warehouse and product ids, product name,
 * quantity, unit, unit price, stock amount, note, entry time, delete flag, sync and audit fields,
 * and five spare columns each for text, whole numbers and decimals. A static block gathers every
 * declared handle into the read-only allColumns collection when the class loads. Querying and
 * writing come from ProductStockBaseTable, and the insert override here only passes the call
 * through to it.
 */
package com.ixsalia.db.bpartnercharge;

import android.content.Context;

import com.ixsalia.db.base.ProductStockBaseTable;
import com.ixsalia.db.schema.TableSchema.Column;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * 门店库存表
 */
public class ProductStockTable extends ProductStockBaseTable {
    public static final Column<Long> ID = Column.longColumn("_id");

    public static final Column<Long> warehouseId = Column.longColumn("nWarehouseID"); // 仓库ID
    public static final Column<Long> productId = Column.longColumn("nProductID"); // 商品ID

    public static final Column<String> productName = Column.stringColumn("sProductName"); // 商品名称
    /**
     * Quantity is stored as a double, so it can hold fractions such as 2.5 units.
     */
    public static final Column<Double> quantity = Column.doubleColumn("nQuantity"); // 库存数量
    public static final Column<Long> productUnit = Column.longColumn("nProductUnit"); // 商品单位

    public static final Column<Double> stockPrice = Column.doubleColumn("fStockPrice"); // 商品单价
    public static final Column<Double> stockAmount = Column.doubleColumn("fStockAmount"); // 库存金额

    public static final Column<String> text = Column.stringColumn("sText"); // 备注
    public static final Column<Long> dateTime = Column.longColumn("nDateTime"); // 入库时间


    /**
     * Only 'Y' and 'N' are expected here, with 'Y' marking a row that is still active.
     */
    public static final Column<String> isActive = Column.stringColumn("sIsActive"); // 删除标记：Y/N
    public static final Column<String> field1 = Column.stringColumn("sField1"); // 预留字段1
    public static final Column<String> field2 = Column.stringColumn("sField2"); // 预留字段2
    public static final Column<String> field3 = Column.stringColumn("sField3"); // 预留字段3

    public static final Column<Long> updateFlag = Column.longColumn("nUpdateFlag"); // 更新标记
    public static final Column<Long> userId = Column.longColumn("nUserID"); // 用户ID
    public static final Column<Long> shopId = Column.longColumn("nShopID"); // 门店ID

    public static final Column<Long> isUpdated = Column.longColumn("nIsUpdated"); // 是否已上传
    public static final Column<Long> operationTime = Column.longColumn("nOperationTime"); // 操作时间
    public static final Column<String> platform = Column.stringColumn("sPlatform"); // 来源平台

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
     * Holds all 35 handles declared above, in declaration order, and cannot be changed by callers.
     */
    public static final Collection<Column> allColumns;

    public ProductStockTable(Context context) {
        super(context);
    }

    static {
        // The list is filled once, when the class loads, so the handles it holds are the same
        // static instances that other code uses for reads and writes.
        ArrayList<Column> columns = new ArrayList<>();
        columns.add(ID);
        columns.add(warehouseId);
        columns.add(productId);
        columns.add(productName);
        columns.add(quantity);
        columns.add(productUnit);
        columns.add(stockPrice);
        columns.add(stockAmount);
        columns.add(text);
        columns.add(dateTime);
        columns.add(isActive);
        columns.add(field1);
        columns.add(field2);
        columns.add(field3);
        columns.add(updateFlag);
        columns.add(userId);
        columns.add(shopId);
        columns.add(isUpdated);
        columns.add(operationTime);
        columns.add(platform);
        columns.add(spareText1);
        columns.add(spareText2);
        columns.add(spareText3);
        columns.add(spareText4);
        columns.add(spareText5);
        columns.add(spareNumber1);
        columns.add(spareNumber2);
        columns.add(spareNumber3);
        columns.add(spareNumber4);
        columns.add(spareNumber5);
        columns.add(spareDecimal1);
        columns.add(spareDecimal2);
        columns.add(spareDecimal3);
        columns.add(spareDecimal4);
        columns.add(spareDecimal5);

        // Wrapping the list makes any attempt to add to or remove from allColumns fail, which
        // keeps the column set fixed.
        allColumns = Collections.unmodifiableCollection(columns);
    }

    /**
     * Adds no behavior of its own: it returns super.insert() unchanged, so the base class decides
     * what is written and what the result means.
     */
    @Override
    public boolean insert(){
        return super.insert();
    }

}
