/*
 * Lists the callbacks a presenter uses on a coupon screen to gate submission, read edits, show
 * loading, show results and show messages.
 */
package com.ixsalia.member.activities.operation

import com.ixsalia.entity.VipCouponEntity

interface VipCouponView {
    fun setPresenter(presenter: VipCouponPresenter)
    fun showCoupons(coupons: ArrayList<VipCouponEntity>)
    fun showCoupon(vipCouponEntity: VipCouponEntity)
    fun showLoading(loading: Boolean)
    fun canSubmit(): Boolean
    val editingCoupon: VipCouponEntity
    fun onStatusChanged(position: Int)
    fun toastMessage(message: String)
}
