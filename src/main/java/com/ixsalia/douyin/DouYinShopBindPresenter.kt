/*
 * Loads the Douyin bind status for the screen. A Callable posts the base JSON request to the dySet
 * endpoint, and fetchBindStatus wraps it in an Observable tied to the activity's lifecycle. On
 * success with isResult set, the data is parsed into DouYinShopBindInfoEntity and handed to the
 * view. A failed request shows a toast and is logged.
 */
package com.ixsalia.douyin

import android.annotation.SuppressLint
import app.jaldevia.TrackLogger
import com.ixsalia.diamond.R
import com.ixsalia.douyin.entity.DouYinShopBindInfoEntity
import com.ixsalia.newopentable.OrderDetailGlobals
import com.ixsalia.pos.core.ServerUrls
import com.ixsalia.util.applySchedulers
import com.ixsalia.util.helpers.JsonUtils2
import com.ixsalia.util.network.ApiClient
import com.ixsalia.util.network.model.LqkDataNullResponse
import com.trello.rxlifecycle2.android.ActivityEvent
import io.reactivex.Observable
import java.util.concurrent.Callable

open class DouYinShopBindPresenter(val view: DouYinShopBindView) {

    /**
     * Holds no state, so one shared instance serves every fetch; fromCallable runs call() again on
     * each subscription.
     */
    private object FetchBindStatus : Callable<LqkDataNullResponse<String>> {
        override fun call(): LqkDataNullResponse<String> {
            return ApiClient.postJson(OrderDetailGlobals.buildBaseJsonV1(), ServerUrls.dySet())
        }
    }

    @SuppressLint("CheckResult")
    fun fetchBindStatus() {
        view.showLoading()
        // bindUntilEvent ends the stream at DESTROY so no callback reaches a destroyed activity.
        Observable.fromCallable(FetchBindStatus).compose(view.bindUntilEvent(ActivityEvent.DESTROY))
                .applySchedulers()
                .subscribe({ it ->
                    val response = it.lqkResponse
                    view.hideLoading()
                    // When isResult is false, the loading view is hidden and nothing else is
                    // shown.
                    if (response.isResult) {
                        val data = it.data
                        try {
                            val info = JsonUtils2.fromJson(data, DouYinShopBindInfoEntity::class.java)
                            view.showBindStatus(info)
                        } catch (e: Exception) {
                            view.showToast(R.string.parsing_exception)
                        }
                    }
                }, {
                    view.hideLoading()
                    view.showToast(R.string.pos_get_dou_yin_bind_status_fail)
                    TrackLogger.logThrowable(it)
                })
    }
}
