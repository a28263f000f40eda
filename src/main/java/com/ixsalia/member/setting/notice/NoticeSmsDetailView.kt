/*
 * Callbacks the presenter uses to drive the SMS detail screen: first or appended pages with an end
 * flag, failures and loading state.
 */
package com.ixsalia.member.setting.notice

import com.ixsalia.ui.IndexedListener
import com.trello.rxlifecycle2.android.ActivityEvent

interface NoticeSmsDetailView : IndexedListener<ActivityEvent> {

    fun showSmsList(list: ArrayList<NoticeSmsDetail>, tips: String?, end: Boolean)

    fun appendSmsList(list: ArrayList<NoticeSmsDetail>, end: Boolean)

    fun onRequestFailed(message: String?)

    fun hideLoading()

    fun showLoading()
}
