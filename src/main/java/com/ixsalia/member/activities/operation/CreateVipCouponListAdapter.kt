/*
 * Binds coupon entities into list rows and tracks one selected row. Each row shows the coupon name
 * and a state icon, colour and label picked from the coupon's state. The selected row is marked
 * through the activated flag of its container. Changing the selection rebinds both the old and the
 * new row, and clicks on the state label are forwarded through the adapter's child-click
 * mechanism.
 */
package com.ixsalia.member.activities.operation

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixsalia.entity.VipCouponEntity
import com.ixsalia.vip.R

class CreateVipCouponListAdapter(coupons: List<VipCouponEntity>?) : BaseQuickAdapter<VipCouponEntity, BaseViewHolder>(R.layout.item_layout_create_vip_coupon_list, coupons) {
    /**
     * Kept only so the row that loses the selection can be redrawn.
     */
    private var previousSelectItem = 0
    /**
     * Starts at 0, so the first row counts as selected before any call to selectItem.
     */
    var currentSelectItem = 0
        private set
    /**
     * Moving from row 0 to row 3 notifies row 0 and then row 3, so both rows rebind and only row 3
     * ends up activated.
     */
    fun selectItem(position: Int) {
        previousSelectItem = currentSelectItem
        notifyItemChanged(previousSelectItem)

        currentSelectItem = position
        notifyItemChanged(currentSelectItem)
    }

    /**
     * Needs a list with an element at the current index, so an empty list cannot be read here.
     */
    val selectedCoupon: VipCouponEntity
        get() = mData[currentSelectItem]

    override fun convert(baseViewHolder: BaseViewHolder, coupon: VipCouponEntity) {
        // The defaults equal the state 0 case, so any state outside 0 to 3 is drawn as creating.
        var drawable = R.drawable.ic_promotion_state_create
        var color = R.color.pos_text_red
        var statusText = mContext.getString(R.string.pos_promotion_state_creating)
        when (coupon.state) {
            0 -> {
                drawable = R.drawable.ic_promotion_state_create
                color = R.color.pos_text_red
                statusText = mContext.getString(R.string.pos_promotion_state_creating)
            }
            1 -> {
                drawable = R.drawable.ic_promotion_state_ing
                color = R.color.return_text_color
                statusText = mContext.getString(R.string.pos_promotion_state_ing)
            }
            2 -> {
                drawable = R.drawable.ic_promotion_state_pasue
                color = R.color.pos_text_grey
                statusText = mContext.getString(R.string.pos_promotion_state_pause)
            }
            3 -> {
                drawable = R.drawable.ic_promotion_state_expire
                color = R.color.pos_text_grey
                statusText = mContext.getString(R.string.pos_promotion_state_expire)
            }
        }
        baseViewHolder.setText(R.id.tv_promotion_name, coupon.vipCouponName)
                .setImageResource(R.id.iv_status, drawable)
                .setTextColor(R.id.tv_promotion_state, mContext.resources.getColor(color))
                .setText(R.id.tv_promotion_state, statusText).addOnClickListener(R.id.tv_promotion_state)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // Set on every bind, so a recycled row that moves away from the selected position loses
        // its highlight.
        holder.getView<View>(R.id.ll_promotion_create_item)?.isActivated = position == currentSelectItem
    }
}
