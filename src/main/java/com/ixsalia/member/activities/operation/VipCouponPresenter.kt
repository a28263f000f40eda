/*
 * Lists the actions a coupon screen can ask for, plus the coupon that is being edited.
 */
package com.ixsalia.member.activities.operation

import com.ixsalia.entity.VipCouponEntity

interface VipCouponPresenter {
    var coupon: VipCouponEntity?
    fun saveCoupon(vipCouponEntity: VipCouponEntity)
    fun updateStatus(vipCouponEntity: VipCouponEntity, position: Int, status: Int)
}
