/*
 * Callback contract for delivery flows: a delivery was sent for an order, the flow finished, or a
 * status code arrived.
 */
package com.ixsalia.takeaway;

import com.ixsalia.entity.TakeOrderEntity;

public interface DeliveryCallback {

    void onDeliverySent(String tag, String orderType, String deliveryType, TakeOrderEntity order, String phoneNumber);

    void onFinish();

    void onStatus(int status);
}
