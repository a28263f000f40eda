/*
 * Integer codes for an order's state, running from 0 to 3; @IntDef lets lint reject any other int
 * where @OrderState marks a parameter or field.
 */
package com.ixsalia.entity

import androidx.annotation.IntDef

@IntDef(OrderState.NORMAL, OrderState.REFUND, OrderState.VOID, OrderState.VOID_AFTER_REFUND)
@Retention(AnnotationRetention.SOURCE)
annotation class OrderState {

    companion object {

        /**
         * 正常订单
         */
        const val NORMAL = 0

        /**
         * 退货单
         */
        const val REFUND = 1

        //作废订单
        const val VOID = 2

        //作废退货单
        const val VOID_AFTER_REFUND = 3
    }
}
