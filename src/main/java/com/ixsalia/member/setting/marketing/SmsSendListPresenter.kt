package com.ixsalia.member.setting.marketing

import android.annotation.SuppressLint
import android.content.Context
import com.ixsalia.member.setting.marketing.entity.SmsSendTaskListEntity
import com.ixsalia.network.NetworkClient
import com.ixsalia.pos.core.ServerUrls
import com.ixsalia.util.applySchedulers
import com.ixsalia.util.numeral.JsonUtil
import com.trello.rxlifecycle2.android.ActivityEvent
import io.reactivex.Observable

class SmsSendListPresenter(mContext: Context, val mView: SmsTaskListView) {

    /**
     * 当前页数
     */
    private var page = 1

    /**
     * 加载列表页
     * @param isRefresh 为 true 时加载下一页，否则从第一页重新加载
     * @param type 短信类型
     * @param status 短信发送状态
     */
    @SuppressLint("CheckResult")
    fun loadPage(isRefresh: Boolean, type: String?, status: Int?) {
        // The page counter changes before the request is sent and is stepped back if a load-more
        // request fails.
        if (isRefresh) {
            page++
        } else {
            page = 1
        }
        // The page is read when loadPage is called, so a quick second call cannot change which
        // page this request asks for.
        val requestPage = page
        Observable.fromCallable {
            val params = HashMap<String, Any>()
            params["page"] = requestPage
            params["pageSize"] = PAGE_SIZE
            // A null type or status is left out of the request, so no filter is sent for it.
            type?.let { params["type"] = type }
            status?.let { params["status"] = status }

            val networkClient = NetworkClient()
            val httpParams = networkClient.buildParams(params)
            networkClient.request(httpParams, ServerUrls.instance.vipSendTaskList(), 1)
        }.compose(mView.bindUntilEvent(ActivityEvent.DESTROY))
                .applySchedulers()
                .doOnError { if (isRefresh && page == requestPage) page = requestPage - 1 }
                .doOnSubscribe { mView.showProgress() }
                .doFinally { mView.hideProgress() }
                .subscribe({ resultObject ->
                    if (resultObject.isSuccess) {
                        // Only successful results reach the view; on failure the list stays as it
                        // was, and doFinally still hides the loading view.
                        val data = JsonUtil.parseList(resultObject.message, SmsSendTaskListEntity::class.java)
                        if (isRefresh) {
                            mView.appendData(data)
                        } else {
                            mView.setData(data)
                        }
                    } else if (isRefresh && page == requestPage) {
                        page = requestPage - 1
                    }
                }, ErrorConsumer)
    }

    companion object {
        /**
         * Rows per page: page 3 asks for rows 41 to 60.
         */
        private const val PAGE_SIZE = 20
    }
}
