package com.ixsalia.member.activities.type

import com.ixsalia.entity.VipCouponEntity
import com.ixsalia.entity.VipCouponTypeEntity
import com.ixsalia.util.network.model.LqkResponse

/**
 * Status changes return the raw API response, while coupon types and coupons come back already parsed.
 */
interface PromotionTypeDataSource {
    /**
     * 获取优惠券分类
     */
    fun buildGiftItems(): ArrayList<VipCouponTypeEntity>

    /**
     * Sets a coupon active (1) or inactive (any other status)
     */
    fun setCouponStatus(id: Long, status: Int): LqkResponse

    fun fetchCoupons(): ArrayList<VipCouponEntity>
}
