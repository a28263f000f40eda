/*
 * Settlement listener that, once an order is settled, passes its ID and the stored request code to
 * the owning TakeOutMain with a null delivery callback. The settlement entity is not used.
 */
package com.ixsalia.takeaway;

import com.ixsalia.main.PosActivitySettementEntity;

class PlainSettlementListener implements SettlementListener {
    final TakeOutMain owner;
    final int requestCode;

    PlainSettlementListener(TakeOutMain owner, int requestCode) {
        this.owner = owner;
        this.requestCode = requestCode;
    }

    @Override
    public void onSettled(String orderId, PosActivitySettementEntity entity) {
        this.owner.onOrderSettled(orderId, null, this.requestCode);
    }
}
