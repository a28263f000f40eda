package com.ixsalia.opentable.common;

import com.ixsalia.pos.hold.PendingFullOrderDetail;

import java.util.ArrayList;

/**
 * Callback for events on a list of order items.
 */
public interface ItemListCallback {
    /**
     * @param list      the item list
     * @param eventCode the event code
     * @param position  the position of the item
     */
    void onItemsChanged(ArrayList<PendingFullOrderDetail> list, String eventCode, int position);
}
