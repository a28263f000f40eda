package com.ixsalia.takeaway;

/**
 * The takeaway order handling that a delivery choice reports to (DeliveryOrderCallback): the delivery sends go to its
 * delivery callback.
 */
public class TakeOutOrderHandler {

    final DeliveryCallback deliveryCallback;

    public TakeOutOrderHandler(DeliveryCallback deliveryCallback) {
        this.deliveryCallback = deliveryCallback;
    }
}
