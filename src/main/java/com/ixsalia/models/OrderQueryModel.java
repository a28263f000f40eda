package com.ixsalia.models;

import android.content.Context;

import com.ixsalia.pos.model.SalesOrderDeleter;
import com.ixsalia.util.helpers.StringUtils;

/**
 * Whether a sale has a return (not in the first commit; written from its caller, the order details screen's
 * start from a member's consumption record): a return order's lines point at the sale (SalesOrderDeleter).
 */
public class OrderQueryModel extends SalesOrderDeleter {

    public OrderQueryModel(Context context) {
        super(context);
    }

    public boolean hasReturnOrder(String orderNo, String orderTime) {
        return !queryOrderNos(orderNo, StringUtils.toLong(orderTime)).isEmpty();
    }
}
