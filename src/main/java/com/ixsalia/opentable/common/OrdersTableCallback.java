package com.ixsalia.opentable.common;

import com.ixsalia.opentable.common.entity.TableEntity;
import com.ixsalia.pos.hold.PendingFullOrderDetail;

import java.util.ArrayList;

/**
 * Callback for the orders of a table.
 */
public interface OrdersTableCallback {
    /**
     * @param result  the orders
     * @param table   the table the orders belong to
     * @param success whether the operation was successful
     */
    void onOrdersLoaded(final ArrayList<PendingFullOrderDetail> result, final TableEntity table, boolean success);
}
