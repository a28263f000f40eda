package com.ixsalia.sales;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.ixsalia.db.cursor.ConnectionProvider;
import com.ixsalia.milestone.OrderNoDao;

/**
 * Checks an order number the clerk types: whether a document already carries it, and whether it is one at all; and
 * the things a document or a report filter names by id: the product (T_PRODUCT, sProductName ...) and the business
 * partner (T_BPARTNER, sName ...).
 */
public class OrderNoChecker {
    private final OrderNoDao dao;

    public OrderNoChecker(Context context) {
        dao = new OrderNoDao(context);
    }

    public boolean isOrderNoUsed(String orderNo) {
        return dao.isOrderNoExists(orderNo);
    }

    /** A number is well formed when it has characters other than spaces. */
    public boolean isOrderNoFormatValid(String orderNo) {
        return orderNo != null && !TextUtils.isEmpty(orderNo.trim());
    }

    public Cursor getProductById(String productId) {
        return ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection()
                .rawQuery("SELECT * FROM T_PRODUCT WHERE _id = ?", new String[]{productId});
    }

    public Cursor getBpartnerById(long bpartnerId) {
        return ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection()
                .rawQuery("SELECT * FROM T_BPARTNER WHERE _id = ?", new String[]{String.valueOf(bpartnerId)});
    }

    public void close() {
        dao.close();
    }
}
