package com.ixsalia.db.bpartnercharge;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ixsalia.db.cursor.ConnectionProvider;
import com.ixsalia.db.schema.TableSchema;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of the helpers that write order documents (t_productdoc and the tables beside it) by hand,
 * and the names of the t_productdoc columns that an order row fills. A held order becomes one Row
 * per merged product line: the header's columns, then the product's. Fields of a held order that
 * t_productdoc has no column of its own for take its spare fields.
 */
public class BaseDbHelper extends TableSchema {
    public static final String ORDER_NO = "sOrderNo";
    public static final String ITEM_NO = "sItemNo";
    public static final String PRODUCT_ID = "nProductID";
    public static final String PRODUCT_NAME = "sProductName";
    public static final String PRICE = "fPrice";
    public static final String STOCK_PRICE = "fStockPrice";
    public static final String QTY = "nProductQty";
    public static final String AMOUNT = "fAmount";
    public static final String USER_ID = "nUserID";
    public static final String SHOP_ID = "nShopID";
    public static final String WAREHOUSE_ID = "nWarehouseID";
    public static final String TRANSACTION_TYPE_ID = "nProductTransacType";
    public static final String STOCK_DIRECTION_ID = "nStcokDirection";
    public static final String CREATE_TIME = "nDateTime";
    public static final String OPERATION_TIME = "nOperationTime";
    public static final String PARTNER_ID = "nBPartnerID";
    public static final String PARTNER_NAME = "sBPartnerContact";
    public static final String PARTNER_MOBILE = "sBPartnerMobile";
    public static final String HEADER_TEXT = "sHeaderText";
    public static final String COMMENT = "sText";
    public static final String SCAN_ORDER_ID = "sRefNo";
    public static final String TAX_JSON = "sItemText";
    /** The whole order's discount, as the order report reads it (SalesOrderDeleter negates it). */
    public static final String DISCOUNT = "fSpareField2";
    /** The order's type, which the order report reads as its source. */
    public static final String ORDER_TYPE = "nSpareField2";
    /** The table's number as digits, which the order report falls back to. */
    public static final String TABLE_ID = "nPhysicalInventoryID";
    /** The table's name, which the order report shows. */
    public static final String TABLE_NUMBER = "sSpareField3";
    public static final String ORIGINAL_PRICE = "fSpareField1";
    public static final String DB_ORIGINAL_PRICE = "fSpareField3";
    public static final String MEMBER_PRICE = "fSpareField4";
    public static final String DELIVERY_STATE = "fSpareField5";
    public static final String EXTRA_JSON = "sSpareField1";
    public static final String DCB_ID = "sSpareField2";
    public static final String PRICE_MODIFIED = "sSpareField4";
    public static final String ORDER_ROW_FLAG = "sSpareField5";
    public static final String TYPE_ID = "nSpareField1";
    public static final String CATEGORY = "nSpareField3";
    public static final String DELIVERY_PERSON_ID = "nSpareField4";
    public static final String DELIVERY = "nSpareField5";

    public BaseDbHelper(Context context) {
        super(context);
    }

    /** The shop database, where the members (T_BPARTNER) are. */
    public SQLiteDatabase getMainDb() {
        return ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection();
    }

    /** The sync bookkeeping of a changed record: two more changes to upload, not uploaded yet. */
    public String getUpdateFlagSql() {
        return "nUpdateFlag=case when nUpdateFlag is null then 2 else nUpdateFlag+2 end, nIsUpdated=0";
    }

    /** The values of one row, by column name, in the order they were first set. */
    public static class Row {
        private final Map<String, Object> values = new LinkedHashMap<>();

        public Cell column(String name) {
            return new Cell(name);
        }

        /** The row's values by column name (as a held order's row is inserted). */
        public Map<String, Object> values() {
            return values;
        }

        /** One column of the row. */
        public class Cell {
            private final String name;

            Cell(String name) {
                this.name = name;
            }

            public void setValue(Object value) {
                values.put(name, value);
            }

            public Object getValue() {
                return values.get(name);
            }
        }
    }
}
