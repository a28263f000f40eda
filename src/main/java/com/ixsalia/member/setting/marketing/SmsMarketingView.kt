/*
 * Callbacks a presenter drives on an SMS marketing screen: load states (empty, error, success,
 * loading), member rank rows and per-row counts, settings and detail display, and lifecycle and
 * save notifications, bound through IndexedListener over ActivityEvent.
 */
package com.ixsalia.member.setting.marketing

import com.ixsalia.db.entity.MemberRank
import com.ixsalia.member.setting.marketing.y.SmsSendDetail
import com.ixsalia.member.setting.sms.SmsSetting
import com.ixsalia.ui.IndexedListener
import com.trello.rxlifecycle2.android.ActivityEvent

interface SmsMarketingView : IndexedListener<ActivityEvent> {
	fun showEmpty()
	fun showError()
	fun showSuccess()
	fun showLoading()
	fun clearData()
	fun showSettings(detail: SmsSendDetail)
	fun updateCount(position: Int, count: Int)
	fun showDetail(setting: SmsSetting)
	fun setItems(items: List<MemberRank>)
	fun removeItem(i: Int)
	fun refresh()
	fun loadMore()
	fun hideProgress()
	fun onSaved()
	fun onRefreshed()
	fun onStarted()
	fun onPaused()
	fun onStopped()
}
