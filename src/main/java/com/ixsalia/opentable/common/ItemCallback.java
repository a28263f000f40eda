package com.ixsalia.opentable.common;

import com.ixsalia.pos.hold.PendingFullOrderDetail;

/**
 * Callback for events on a single order item.
 */
public interface ItemCallback {
    /**
     * @param item      the item
     * @param eventCode the event code
     * @param position  the position of the item
     */
    void onItemChanged(PendingFullOrderDetail item, String eventCode, int position);
}
