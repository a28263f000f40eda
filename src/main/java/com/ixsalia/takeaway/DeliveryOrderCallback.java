/*
 * Bridges a delivery-type dialog to the handler's delivery callback. On confirm it forwards the
 * stored order ID and shop ID in the first two slots, the type "real-add-delivery-order", the
 * stored order, and the dialog's data as the phone number. Cancel does nothing.
 */
package com.ixsalia.takeaway;

import com.ixsalia.entity.TakeOrderEntity;

class DeliveryOrderCallback implements DeliveryTypeDialog.DeliveryCallback {
    final TakeOutOrderHandler handler;
    final String orderId;
    final String shopId;
    final TakeOrderEntity order;

    DeliveryOrderCallback(TakeOutOrderHandler handler, String orderId, String shopId, TakeOrderEntity order) {
        this.handler = handler;
        this.orderId = orderId;
        this.shopId = shopId;
        this.order = order;
    }

    @Override
    public void onConfirm(String data) {
        this.handler.deliveryCallback.onDeliverySent(orderId, shopId, "real-add-delivery-order", order, data);
    }

    @Override
    public void onCancel() {

    }
}
