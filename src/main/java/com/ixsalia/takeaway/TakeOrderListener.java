/*
 * Single-method callback that receives one take-out order entity.
 */
package com.ixsalia.takeaway;

import com.ixsalia.entity.TakeOrderEntity;

public interface TakeOrderListener {
    void onOrder(TakeOrderEntity order);
}
