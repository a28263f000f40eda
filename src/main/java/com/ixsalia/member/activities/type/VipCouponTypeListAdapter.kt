/*
 * Binds each coupon type to a grid cell showing its name and icon resource; with a null holder the
 * safe calls set nothing.
 */
package com.ixsalia.member.activities.type

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixsalia.entity.VipCouponTypeEntity
import com.ixsalia.vip.R

class VipCouponTypeListAdapter(data: List<VipCouponTypeEntity>?) : BaseQuickAdapter<VipCouponTypeEntity, BaseViewHolder>(R.layout.pos_vip_coupon_list_item, data) {

    override fun convert(holder: BaseViewHolder?, promotionEntity: VipCouponTypeEntity) {
        holder?.setText(R.id.tv_left, promotionEntity.vipCouponTypeName)
                ?.setImageResource(R.id.iv_left, promotionEntity.vipCouponTypeIconID)
    }
}
