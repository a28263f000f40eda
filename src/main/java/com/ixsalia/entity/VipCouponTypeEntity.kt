/*
 * Links a coupon type ID to its display name and icon ID.
 */
package com.ixsalia.entity

data class VipCouponTypeEntity(
    val vipCouponTypeID: Long,
    val vipCouponTypeIconID: Int,
    val vipCouponTypeName: String
)
