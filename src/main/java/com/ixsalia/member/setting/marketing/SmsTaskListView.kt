/*
 * Callbacks SmsTaskListActivity implements: setData replaces rows, appendData adds a page, and the
 * progress methods show or dismiss its waiting dialog.
 */
package com.ixsalia.member.setting.marketing

import com.ixsalia.member.setting.marketing.entity.SmsSendTaskListEntity
import com.ixsalia.ui.IndexedListener
import com.trello.rxlifecycle2.android.ActivityEvent

interface SmsTaskListView : IndexedListener<ActivityEvent> {
	fun appendData(data: ArrayList<SmsSendTaskListEntity>)
	fun setData(data: ArrayList<SmsSendTaskListEntity>)
	fun hideProgress()
	fun showProgress()

}
