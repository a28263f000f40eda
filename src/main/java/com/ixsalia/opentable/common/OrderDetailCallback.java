package com.ixsalia.opentable.common;

import com.ixsalia.pos.hold.PendingFullOrderDetail;

/**
 * Callback for order detail results.
 */
public interface OrderDetailCallback {
    /**
     * @param result  the order detail entry
     * @param success whether the operation was successful
     */
    void onDetailResult(final PendingFullOrderDetail.ModifyEntry result, boolean success);
}
