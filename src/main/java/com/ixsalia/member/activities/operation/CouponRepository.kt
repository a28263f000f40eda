/*
 * Declares the blocking fetch, save and status-update operations that a coupon presenter runs off
 * the main thread.
 */
package com.ixsalia.member.activities.operation

import com.ixsalia.entity.VipCouponEntity
import com.ixsalia.util.network.model.LqkResponse

interface CouponRepository {
    fun fetchCoupons(couponId: Long): ArrayList<VipCouponEntity>
    fun saveCoupon(vipCouponEntity: VipCouponEntity): LqkResponse
    fun updateStatus(id: Long, status: Int): LqkResponse
}
