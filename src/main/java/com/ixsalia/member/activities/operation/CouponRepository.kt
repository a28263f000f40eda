package com.ixsalia.member.activities.operation

import com.ixsalia.entity.VipCouponEntity
import com.ixsalia.util.network.model.ServerResponse

/**
 * Calls block on the network; CouponDetailTask runs them on a background scheduler.
 */
interface CouponRepository {
    fun fetchCoupons(couponId: Long): ArrayList<VipCouponEntity>
    fun saveCoupon(vipCouponEntity: VipCouponEntity): ServerResponse
    fun updateStatus(id: Long, status: Int): ServerResponse
}
