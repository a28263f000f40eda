/*
 * handleAction throws NullPointerException on every call, whatever callback is passed, including
 * null.
 */
package com.ixsalia.main.ordersettle

import com.ixsalia.main.OrderSettleCallback

   class OrderActionHandler {
   fun handleAction(callback: OrderSettleCallback?) {

       throw NullPointerException()
    }
}
