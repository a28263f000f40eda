/*
 * View contract for take-out orders: text, a new order, an order detail with extra data and a tag,
 * a toggle flagged by reachMax, and a code.
 */
package com.ixsalia.takeaway;

import com.ixsalia.entity.TakeOrderEntity;

public interface TakeOrderView {

    void onText(String text);

    void onOrder(TakeOrderEntity order);

    void onOrderDetail(TakeOrderEntity order, String ext, String tag);

    void onToggle(boolean reachMax);

    void onCode(int code);
}
