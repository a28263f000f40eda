/*
 * Screen that SmsSendTaskPresenter fills with failed-send records: setRecords replaces the list,
 * appendRecords adds a later page.
 */
package com.ixsalia.member.setting.marketing

import com.ixsalia.member.setting.marketing.y.SmsSendFailure
import com.ixsalia.ui.IndexedListener
import com.trello.rxlifecycle2.android.ActivityEvent

interface SmsRecordView : IndexedListener<ActivityEvent> {
	fun appendRecords(record: ArrayList<SmsSendFailure>)
	fun setRecords(data: ArrayList<SmsSendFailure>)
	fun hideProgress()
	fun showProgress()

}
