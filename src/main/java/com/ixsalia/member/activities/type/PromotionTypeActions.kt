package com.ixsalia.member.activities.type

import com.ixsalia.entity.VipCouponEntity

interface PromotionTypeActions {
    /**
     * 优惠券修改状态
     */
    fun updateCouponState(vipCouponEntity: VipCouponEntity, adapterPosition: Int, state: Int)

    /**
     * The view clears its coupon list before calling this.
     */
    fun reload()

    /**
     * Ends the running requests, so that no late answer reaches the view; called when it is destroyed.
     */
    fun dispose()
}
