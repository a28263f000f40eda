/*
 * Binds each NoticeSmsDetail to an item_notice_sms_detail row: submit time, type, content, a
 * colored status label and a resend link whose clicks reach the activity's child-click listener.
 * Row backgrounds are activated by position parity, and onBindViewHolder reapplies that and the
 * resend color after convert.
 */
package com.ixsalia.member.setting.notice

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import app.theme.ThemeHelper
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixsalia.util.helpers.ParityChecker
import com.ixsalia.vip.R

/**
 * 通知短信详情列表适配器
 */
class NoticeSmsDetailAdapter :
    BaseQuickAdapter<NoticeSmsDetail, BaseViewHolder>(R.layout.item_notice_sms_detail) {

    override fun convert(holder: BaseViewHolder, item: NoticeSmsDetail) {
        val bgView = holder.getView<View>(R.id.ll_item_notice_sms_detail_bg)
        bgView.isActivated = ParityChecker.isOdd(holder.adapterPosition)

        val statusText: String
        @ColorRes
        val statusColor: Int
        // Status codes: 1 shows awaiting receipt in the info color, 2 shows failure in the caveat
        // color, and any other value, 0 or unknown codes included, shows success in the main text
        // color.
        when (item.sendStatus) {
            1 -> {
                statusText = mContext.getString(R.string.notice_sms_detail_status_wait_receipt)
                statusColor = R.color.info_text_color
            }
            2 -> {
                statusText = mContext.getString(R.string.notice_sms_detail_status_fail)
                statusColor = R.color.caveat_text_color
            }
            else -> {
                statusText = mContext.getString(R.string.notice_sms_detail_status_success)
                statusColor = R.color.main_text_color
            }
        }

        val themedStatusColor = ThemeHelper.getThemedColor(mContext.applicationContext, statusColor)
        val themedResendColor = ThemeHelper.getThemedColor(mContext.applicationContext, R.color.edit_text_color)

        // addOnClickListener registers the resend view for item child clicks, which the activity
        // filters by R.id.resend.
        holder
            .setText(R.id.submit_time, item.submitTime)
            .setText(R.id.sms_type, item.smsType ?: "")
            .setText(R.id.sms_content, formatContent(item.smsContent))
            .setText(R.id.send_status, statusText)
            .setText(R.id.resend, mContext.getString(R.string.notice_sms_detail_resend))
            .setTextColor(R.id.send_status, themedStatusColor)
            .setTextColor(R.id.resend, themedResendColor)
            .addOnClickListener(R.id.resend)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // super runs convert first, so the activation and resend color set here override those set
        // in convert.
        super.onBindViewHolder(holder, position)
        val bgView = holder.getView<LinearLayout>(R.id.ll_item_notice_sms_detail_bg)
        bgView.isActivated = ParityChecker.isOdd(position)
        val resendTextView = holder.getView<TextView>(R.id.resend)
        resendTextView.setTextColor(ThemeHelper.getThemedColor(mContext.applicationContext, R.color.edit_text_color))
    }

    /**
     * 将 \\r\\n、\\n 等转移符号转换为真实换行
     */
    private fun formatContent(content: String?): String {
        if (content.isNullOrEmpty()) return ""
        // The escaped pair backslash-r-backslash-n is replaced before the lone backslash-n; in the
        // reverse order, the pair would leave a literal backslash-r before the line break.
        return content
            .replace("\\r\\n", "\n")
            .replace("\\n", "\n")
    }
}
