/*
 * Binds each PaymentPlan to a third_pay_item row and marks one row as selected. convert writes the
 * title with its validity date highlighted, then the amount text. It also registers the row
 * container for child clicks. selectedPosition decides which row's container gets isSelected.
 */
package com.ixsalia.thirdpay

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixsalia.basic.RootApplication
import com.ixsalia.infrastructure.R
import com.ixsalia.util.helpers.StringUtils
import app.theme.ThemeHelper

class ThirdPlatformPayAdapter(data: ArrayList<PaymentPlan>) : BaseQuickAdapter<PaymentPlan, BaseViewHolder>(R.layout.third_pay_item, data) {

    /**
     * Starts at 0, so the first row shows as selected before any choice.
     */
    private var selectedPosition: Int = 0
    /**
     * Only stores the index. Rows already bound keep their old state until they are bound again.
     */
    fun setSelectedPosition(selectedPosition: Int) {
        this.selectedPosition = selectedPosition
    }

    override fun convert(helper: BaseViewHolder, entity: PaymentPlan) {
        helper.setText(R.id.tv_discount_msg, StringUtils.highlight("${entity.title}-至${entity.validDate}", entity.validDate,
            16, ThemeHelper.getThemedColor(RootApplication.getInstance2(), R.color.caveat_text_color)))
        helper.setText(R.id.tv_now_price, entity.getAmountStr())
        helper.addOnClickListener(R.id.ll_third_pay_item)
        helper.getView<View>(R.id.ll_third_pay_item).isSelected = helper.adapterPosition == selectedPosition
    }
}
