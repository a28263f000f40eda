package com.ixsalia.pos.model;

import android.content.Context;

import com.ixsalia.pos.hold.PendingFullOrderDetail;

/**
 * The held order of a table, as the settlement's receipt asks for it once the order is paid. The
 * till keeps no held orders of its own (they live with the order server and their products come
 * into the settlement itself), so what it gives back is the order's header for that table: the
 * table number the receipt prints.
 */
public class TableModel {

    public TableModel(Context context) {
    }

    public PendingFullOrderDetail getPendingOrderDetail(String tableNumber) {
        PendingFullOrderDetail detail = new PendingFullOrderDetail();
        detail.header.tableNumber = tableNumber;
        return detail;
    }

    /** Whether a held order stands under this name; the till holds none of its own. */
    public boolean isTableNameExists(String tableName) {
        return false;
    }

    /** The name a new order shares this table number under; none, as nothing is held here. */
    public String getShareTableName(long tableNumber) {
        return null;
    }

    /** Nothing is held open. */
    public void close() {
    }
}
