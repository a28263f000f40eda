package com.ixsalia.sales.query;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixsalia.db.cursor.ConnectionProvider;

/**
 * The documents of one business type (nProductTransacType) whose order number holds the search text, from the shop
 * database: their headers (T_PRODUCTDOC_HEADER), newest first, and each one's lines (T_PRODUCTDOC).
 */
public class SalesOrderQuery {

    private static final String ORDERS = "SELECT _id, sOrderNo, sBPartnerName, fAmount FROM T_PRODUCTDOC_HEADER"
            + " WHERE nProductTransacType = ? AND sOrderNo LIKE ? ORDER BY _id DESC";
    /** An order's lines: asks the business type, the search pattern and the order number. */
    private static final String ITEMS = "SELECT _id, sProductName, nProductQty, fPrice, fAmount FROM T_PRODUCTDOC"
            + " WHERE nProductTransacType = ? AND sOrderNo LIKE ? AND sOrderNo = ? ORDER BY _id";

    private final SQLiteDatabase db;

    public SalesOrderQuery(Context context) {
        db = ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection();
    }

    public SQLiteDatabase getDatabase() {
        return db;
    }

    /** The orders' query; it asks the business type and the search pattern. */
    public String getOrderSql(String search, String businessType) {
        return ORDERS;
    }

    public Cursor queryOrders(String search, String businessType) {
        return db.rawQuery(ORDERS, new String[]{businessType, "%" + search + "%"});
    }

    public int countOrders(String search, String businessType) {
        Cursor orders = queryOrders(search, businessType);
        try {
            return orders.getCount();
        } finally {
            orders.close();
        }
    }

    public String getItemSql(String businessType) {
        return ITEMS;
    }
}
