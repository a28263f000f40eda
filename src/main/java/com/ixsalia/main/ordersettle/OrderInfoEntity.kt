/*
 * Data holder for an order's cart items, its optional VipEntity, and two flags: whether promotions
 * may apply and whether it is a sale order.
 */
package com.ixsalia.main.ordersettle

import com.ixsalia.db.entity.VipEntity
import com.ixsalia.main.module.productcart.ProductCartBinder

data class OrderInfoEntity(
    val items: ArrayList<ProductCartBinder.CartItem>,
    val vip: VipEntity?,
    val isCanUsePromotion: Boolean,
    val isSaleOrder: Boolean
)
