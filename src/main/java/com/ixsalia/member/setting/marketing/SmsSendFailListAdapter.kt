/*
 * Binds each SmsSendFailure to an item_sms_task_fail_detail row, showing its creation time
 * formatted with CalendarUtil.DATE_FORMAT, the phone number and the failure reason.
 */
package com.ixsalia.member.setting.marketing

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixsalia.db.util.CalendarUtil
import com.ixsalia.member.setting.marketing.y.SmsSendFailure
import com.ixsalia.vip.R
import java.util.Date

class SmsSendFailListAdapter : BaseQuickAdapter<SmsSendFailure, BaseViewHolder>(R.layout.item_sms_task_fail_detail) {
    override fun convert(helper: BaseViewHolder, entity: SmsSendFailure) {
        // createdAt is passed to Date as epoch milliseconds.
        helper.setText(R.id.send_time, CalendarUtil.format(Date(entity.createdAt), CalendarUtil.DATE_FORMAT))
            .setText(R.id.send_phone, entity.phone)
            .setText(R.id.send_reason, entity.reason)
    }

}
