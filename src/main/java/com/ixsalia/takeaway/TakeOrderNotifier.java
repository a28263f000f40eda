/*
 * Holds a static notifyOrder method whose body is empty, so calls to it have no effect.
 */
package com.ixsalia.takeaway;

import com.ixsalia.entity.TakeOrderEntity;

public final class TakeOrderNotifier {

    public static void notifyOrder(TakeOrderView view, TakeOrderEntity order) {

    }
}
