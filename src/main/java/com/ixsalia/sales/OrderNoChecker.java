package com.ixsalia.sales;

import android.content.Context;
import android.text.TextUtils;

import com.ixsalia.milestone.OrderNoDao;

/** Checks an order number the clerk types: whether a document already carries it, and whether it is one at all. */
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

    public void close() {
        dao.close();
    }
}
