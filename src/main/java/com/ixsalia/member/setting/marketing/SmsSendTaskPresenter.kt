/*
 * Pages failed-send records of one SMS task from the server into a SmsRecordView. Each call builds
 * the query inside fromCallable, is bound to the view's DESTROY event, and shows progress on
 * subscribe and hides it after termination. Only pageNo is kept between calls.
 */
package com.ixsalia.member.setting.marketing

import android.annotation.SuppressLint
import android.content.Context
import com.ixsalia.member.setting.marketing.y.SmsSendFailure
import com.ixsalia.network.NetworkClient
import com.ixsalia.pos.core.ServerUrls
import com.ixsalia.util.applySchedulers
import com.ixsalia.util.network.model.LqkResponse
import com.ixsalia.util.numeral.JsonUtil
import com.trello.rxlifecycle2.android.ActivityEvent
import io.reactivex.Observable
import java.util.HashMap

class SmsSendTaskPresenter(mContext: Context, private val mView: SmsRecordView) {
	private var pageNo = 1

	fun getView(): SmsRecordView {
		return mView
	}


	/**
	 * With refresh true the next page is fetched and appended; otherwise page 1 is fetched and
	 * replaces the list. Example: after pages 1 and 2, pageNo is 2, so a refresh call asks for
	 * page 3.
	 */
	@SuppressLint("CheckResult")
	fun loadTasks(refresh: Boolean, smsTaskId:Long) {
		if (refresh) {
			pageNo += 1
		} else {
			pageNo = 1;
		}

		Observable.fromCallable<LqkResponse> {
			val query: HashMap<String, Any> = HashMap()
			query["page"] = pageNo
			query["pageSize"] = 20
			query["id"] = smsTaskId
			val client = NetworkClient()
			val params = client.buildParams(query)
			return@fromCallable client.request(params, ServerUrls.instance.vipFailedList(), 1)
		}.compose(mView.bindUntilEvent(ActivityEvent.DESTROY)).applySchedulers().run {
			doOnSubscribe { mView.showProgress() }
		}.doAfterTerminate { mView.hideProgress() }.subscribe({ data ->
			if (data.isSuccess) {
				val list = JsonUtil.parseList(data.message, SmsSendFailure::class.java)
				if (refresh) {
					mView.appendRecords(list)
				} else {
					mView.setRecords(list)
				}
			} else if (refresh) {
				// Undoes the increment after a failed or unsuccessful page, so a retry asks for
				// the same page again; page-one failures are only printed.
				pageNo -= 1
			}
		}, { e ->
			if (refresh) {
				pageNo -= 1
			}
			e.printStackTrace()
		})
	}
}
