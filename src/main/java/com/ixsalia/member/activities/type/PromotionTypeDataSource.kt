package com.ixsalia.member.activities.type

import com.ixsalia.entity.VipCouponEntity
import com.ixsalia.entity.VipCouponTypeEntity
import com.ixsalia.util.network.ApiCall

/**
 * Coupon queries return the raw API response, while coupon types come back already parsed.
 */
interface PromotionTypeDataSource {
    /**
     * 获取优惠券分类
     */
    fun getCouponTypes(): ArrayList<VipCouponTypeEntity>

    /**
     * 根据优惠券分类查询优惠券
     */
    fun queryCoupons(couponTypeId: Long, state: Int): ApiCall.LqkResponse

    fun getCoupons(): ArrayList<VipCouponEntity>
}
