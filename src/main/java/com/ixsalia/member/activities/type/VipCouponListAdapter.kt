/*
 * Binds each coupon to one grid cell, showing its name, description, recommend marker, and a state
 * label and toggle button chosen by whether the coupon is running. Clicks on the edit,
 * notification and state buttons are reported as child clicks for the screen to handle.
 */
package com.ixsalia.member.activities.type

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixsalia.entity.VipCouponEntity
import com.ixsalia.vip.R

class VipCouponListAdapter(data: List<VipCouponEntity>) : BaseQuickAdapter<VipCouponEntity, BaseViewHolder>(R.layout.pos_vip_coupon_ing_list_item, data) {

    override fun convert(holder: BaseViewHolder?, vipCouponEntity: VipCouponEntity) {
        holder?.let {
            // Only state 1 counts as running; every other value, including the paused value 2,
            // shows the offline label and the go-online button.
            val isIng = vipCouponEntity.state == 1
            holder.setVisible(R.id.v_recommend, vipCouponEntity.isRecommend)
                    .setText(R.id.tv_name, vipCouponEntity.vipCouponName)
                    .setText(R.id.tv_description, vipCouponEntity.description)
                    .setText(R.id.tv_state, if (isIng) R.string.pos_promotion_state_ing else R.string.not_online)
                    .setText(R.id.tv_state_btn, if (isIng) R.string.pos_promotion_status_text_pause else R.string.online)
                    .addOnClickListener(R.id.tv_update_but)
                    .addOnClickListener(R.id.tv_notification_btn)
                    .addOnClickListener(R.id.tv_state_btn)
            // Set on every bind so a recycled holder does not keep the previous coupon's activated
            // styling.
            holder.getView<View>(R.id.cl_layout).isActivated = isIng
            holder.getView<View>(R.id.tv_state).isActivated = isIng
            holder.getView<View>(R.id.tv_state_btn).isActivated = isIng
        }
    }
}
