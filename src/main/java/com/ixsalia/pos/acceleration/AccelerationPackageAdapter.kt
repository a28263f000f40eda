/*
 * Binds each AccelerationPackageEntity to one row of a BaseQuickAdapter list, showing a
 * highlighted duration message, a special-offer badge, the current price and a struck-through
 * original price. All text comes from string-resource format strings filled with entity fields,
 * and row clicks are forwarded to the adapter's child-click listener.
 */
package com.ixsalia.pos.acceleration

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixsalia.diamond.R
import com.ixsalia.util.helpers.NumberFormatter
import com.ixsalia.util.helpers.StringUtils
import app.theme.ThemeHelper

class AccelerationPackageAdapter(private val context: Context, data: MutableList<AccelerationPackageEntity>) : BaseQuickAdapter<AccelerationPackageEntity, BaseViewHolder>(R.layout.listview_item_buy_acceleration_package, data) {

    override fun convert(helper: BaseViewHolder, entity: AccelerationPackageEntity) {
        // unitText (for example "3" plus the month string) is inserted into the format, then
        // passed to StringUtils.highlight with size 16 and the themed caveat color.
        val discountMsg = String.format(context.resources.getString(R.string.network_acceleration_package), entity.unitText)
        helper.setText(com.ixsalia.eleme.R.id.tv_discount_msg,
                StringUtils.highlight(discountMsg, entity.unitText, 16, ThemeHelper.getThemedColor(context, com.ixsalia.db.R.color.caveat_text_color)))
        helper.setText(R.id.tv_discount, context.resources.getString(R.string.limited_time_special_offer))
        // Rows are recycled, so both branches are needed; setting only VISIBLE would leave a
        // reused row showing the previous item's badge.
        if (entity.isSpecialPrice) {
            helper.getView<View>(R.id.tv_discount).visibility = View.VISIBLE
        } else {
            helper.getView<View>(R.id.tv_discount).visibility = View.GONE
        }
        val nowPrice = String.format(mContext.resources.getString(R.string.acceleration_package_price),
                NumberFormatter.formatDouble(entity.amount))
        helper.setText(com.ixsalia.eleme.R.id.tv_now_price, nowPrice)
        val oldPrice = String.format(mContext.resources.getString(R.string.vip_sms_old_price),
                NumberFormatter.formatDouble(entity.origin))
        // Three spans cover the whole old-price text: normal style, strikethrough and a 13 dip
        // size, since the second AbsoluteSizeSpan argument true means dip units.
        val oldPriceBuilder = SpannableString(oldPrice)
        oldPriceBuilder.setSpan(StyleSpan(Typeface.NORMAL), 0, oldPrice.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        oldPriceBuilder.setSpan(StrikethroughSpan(), 0, oldPrice.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        oldPriceBuilder.setSpan(AbsoluteSizeSpan(13,true), 0, oldPrice.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        helper.setText(R.id.tv_old_price,oldPriceBuilder)
        // Clicks on ll_acceleration_item go to the adapter's item-child click listener rather than
        // the item click listener.
        helper.addOnClickListener(R.id.ll_acceleration_item)
    }
}
