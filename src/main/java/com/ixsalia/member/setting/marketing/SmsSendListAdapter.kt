/*
 * Renders SmsSendTask rows. convert maps the numeric status to a label and a colour, then fills in
 * the time, type, content, total and failed count. The failed count becomes an underlined,
 * clickable child only when there are failures. onBindViewHolder then sets each row's activated
 * state by position parity. Rows are recycled, so the sms_failed view keeps its original colours
 * in its own tag, and a reused row can be reset after showing a failing task.
 */
package com.ixsalia.member.setting.marketing

import android.content.res.ColorStateList
import android.text.Html
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixsalia.db.util.CalendarUtil
import com.ixsalia.member.setting.marketing.y.SmsSendTask
import com.ixsalia.util.helpers.ParityChecker
import com.ixsalia.vip.R
import app.theme.ThemeHelper
import java.util.Date

class SmsSendListAdapter : BaseQuickAdapter<SmsSendTask, BaseViewHolder>(R.layout.item_sms_task_detail) {
    override fun convert(helper: BaseViewHolder, entity: SmsSendTask) {
        // This starts as the normal text colour, and only status 2 switches it to the caveat
        // colour. The same colour is used for both the status text and a non-zero failed count.
        var color = R.color.main_text_color
        // 1 waiting, 2 stopped, 3 finished, 4 sending, 5 paused
        val status = when (entity.status) {
            // A waiting task with a positive triggerTime gets the wait label plus its scheduled
            // time through the format string. With triggerTime 0, only the wait label is shown.
            1 -> if (entity.triggerTime > 0) String.format(mContext.getString(R.string.pos_sms_send_status_wait_format), mContext.getString(R.string.pos_vip_sms_send_status_wait), CalendarUtil.format(Date(entity.triggerTime), CalendarUtil.DATE_FORMAT)) else mContext.getString(R.string.pos_vip_sms_send_status_wait)
            2 -> {
                color = R.color.caveat_text_color
                // The stop label always carries the insufficient-SMS reason on a second line.
                mContext.getString(R.string.pos_vip_sms_send_status_stop) + "\n" + mContext.getString(R.string.pos_vip_sms_send_status_sms_is_insufficient)
            }
            3 -> mContext.getString(R.string.pos_vip_sms_send_status_end)
            4 -> mContext.getString(R.string.pos_vip_sms_send_status_ing)
            5 -> mContext.getString(R.string.pos_vip_sms_send_status_pause)
            else -> ""
        }
        helper.setText(R.id.send_time, CalendarUtil.format(Date(entity.createdAt), CalendarUtil.DATE_FORMAT))
            .setText(R.id.sms_type, entity.smsType)
            .setText(R.id.sms_content, entity.smsContent)
            .setText(R.id.send_status, status)
            .setTextColor(R.id.send_status, color)
            .setText(R.id.send_total, if (entity.status == 1) "/" else entity.total.toString())

        (helper.getView<TextView>(R.id.send_status)).setTextColor(ThemeHelper.getThemedColor(mContext.applicationContext, color))
        val smsFailed = (helper.getView<TextView>(R.id.sms_failed))
        // The first bind stores the view's original ColorStateList in its tag under
        // R.id.sms_failed. Later binds of the recycled view reuse that stored value, not whatever
        // colour the previous row left behind.
        val defaultFailedColors = (smsFailed.getTag(R.id.sms_failed) as? ColorStateList)
            ?: smsFailed.textColors.also { smsFailed.setTag(R.id.sms_failed, it) }
        smsFailed.text = if (entity.status != 1)
            // A non-zero count is underlined through HTML to mark it as tappable. For example,
            // failed 3 renders as an underlined "3", while failed 0 renders as plain "0".
            if (entity.failed > 0) Html.fromHtml("<u>" + entity.failed + "</u>") else entity.failed.toString()
        else
            "/"
        if (entity.failed > 0) {
            smsFailed.setTextColor(ThemeHelper.getThemedColor(mContext.applicationContext, color))
            // This registers the view as a child click target, so the adapter's item-child click
            // listener receives taps on the failed count.
            helper.addOnClickListener(R.id.sms_failed)
        } else {
            smsFailed.setTextColor(defaultFailedColors)
            // Clearing the listener and the clickable flag stops a recycled row from keeping the
            // previous row's click handling.
            smsFailed.setOnClickListener(null)
            smsFailed.isClickable = false
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // Set true when ParityChecker reports the position odd and false otherwise, so a recycled
        // row never keeps a stale activated state.
        holder.getView<LinearLayout?>(R.id.ll_item_sms_datail_bg)?.isActivated = ParityChecker.instance.isOdd(position)
    }
}
