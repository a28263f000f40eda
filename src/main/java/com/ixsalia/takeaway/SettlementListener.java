package com.ixsalia.takeaway;

import com.ixsalia.main.PosActivitySettementEntity;

/**
 * Told when a takeaway order has been settled at the till: the platform's order id and the
 * settlement that was recorded for it.
 */
public interface SettlementListener {
    void onSettled(String orderId, PosActivitySettementEntity entity);
}
