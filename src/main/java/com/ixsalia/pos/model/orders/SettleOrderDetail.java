package com.ixsalia.pos.model.orders;

import com.ixsalia.main.PosActivitySettementEntity;

/**
 * A settled sale as its receipt prints it (not in the first commit; written from its caller, the order details
 * screen's reprint after a change of payment): the sale's settlement, as SettleOrderLoader reads it from the shop db.
 */
public class SettleOrderDetail {
    public final PosActivitySettementEntity settlement;

    public SettleOrderDetail(PosActivitySettementEntity settlement) {
        this.settlement = settlement;
    }
}
