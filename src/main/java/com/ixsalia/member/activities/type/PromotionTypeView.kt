/*
 * Contract that the coupon screen offers its presenter: the presenter is handed in through
 * setPresenter, then pushes coupon types, coupons, loading state, messages and single-row
 * refreshes back through these calls.
 */
package com.ixsalia.member.activities.type

import com.ixsalia.entity.VipCouponEntity
import com.ixsalia.entity.VipCouponTypeEntity

interface PromotionTypeView {
    /**
     * 设置Presenter
     */
    fun setPresenter(presenter: PromotionTypeActions)

    fun toastMessage(msg: String)

    /**
     * 显示loading控件
     */
    fun showLoading(isShow: Boolean)

    /**
     * 展示所有的优惠方式
     */
    fun showCouponTypes(vipCouponTypeEntities: ArrayList<VipCouponTypeEntity>)

    /**
     * 展示所有的优惠券
     */
    fun showVipCoupons(vipCouponEntities: ArrayList<VipCouponEntity>)

    /**
     * 是否有网络/是否可以请求服务器接口
     */
    fun checkNetwork(): Boolean

    /**
     * 当条目改变时的通知
     */
    fun notifyItemChanged(position: Int)
}
