/*
 * Describes one member coupon; only giftBalanceAmount and state are var, so they can change after
 * construction.
 */
package com.ixsalia.entity

data class VipCouponEntity(
    val vipCouponID: Long,
    val vipCouponName: String,
    val vipCouponTypeID: Long,
    val vipCouponTime: Long,
    val triggerActionType: Long,
    var giftBalanceAmount: Double,
    val description: String,
    var state: Int,
    val isRecommend: Boolean
)
