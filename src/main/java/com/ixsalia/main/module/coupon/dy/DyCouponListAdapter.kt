/*
 * Binds each CertificateInfo row into the item_activity_dy_coupon layout, showing its update time,
 * name and original amount, and registers the reverse control for taps.
 */
package com.ixsalia.main.module.coupon.dy

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixsalia.db.entity.CertificateInfo
import com.ixsalia.db.util.CalendarUtil
import com.ixsalia.diamond.R
import java.util.Date

class DyCouponListAdapter : BaseQuickAdapter<CertificateInfo, BaseViewHolder>(R.layout.item_activity_dy_coupon) {

    override fun convert(helper: BaseViewHolder, item: CertificateInfo) {
        // Date reads updateTime as epoch milliseconds. The reverse view only gets a child-click
        // registration, so the host's item child click listener handles the tap.
        helper.setText(R.id.tv_dy_coupon_check_time, CalendarUtil.formatDate(Date(item.updateTime)))
                .setText(R.id.tv_dy_coupon_coupon_name, item.name)
                .setText(R.id.tv_dy_coupon_select_amount, item.originalAmount)
                .addOnClickListener(R.id.tv_dy_coupon_reverse)
    }
}
