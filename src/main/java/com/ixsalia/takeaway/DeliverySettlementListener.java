/*
 * Settlement listener that, once an order is settled, passes its ID to the owning TakeOutMain
 * together with the stored delivery callback and request code. The settlement entity is not used.
 */
package com.ixsalia.takeaway;

import com.ixsalia.main.PosActivitySettementEntity;

class DeliverySettlementListener implements SettlementListener {
    final TakeOutMain owner;
    final DeliveryCallback callback;
    final int requestCode;

    DeliverySettlementListener(TakeOutMain owner, DeliveryCallback callback, int requestCode) {
        this.owner = owner;
        this.callback = callback;
        this.requestCode = requestCode;
    }

    @Override
    public void onSettled(String orderId, PosActivitySettementEntity entity) {
        this.owner.onOrderSettled(orderId, this.callback, this.requestCode);
    }
}
