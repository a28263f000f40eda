/*
 * Drives the user info screen: it fetches registration page data, resolves a user's province, city
 * and area from the local region database, and submits user info. Network calls go through the
 * lazily created API service, while the region lookup wraps RegionInfoCallable in a single-value
 * Observable. Each stream is bound to the view's DESTROY event, and every result reaches the view
 * through nullable getView() calls. Errors from the region lookup are only logged through
 * ErrorLogConsumer.
 */
package com.ixsalia.print.dualscreen

import android.annotation.SuppressLint
import com.ixsalia.dualscreenadvert.base.BasePresenter
import com.ixsalia.dualscreenadvert.entity.RegisterPageData
import com.ixsalia.dualscreenadvert.entity.UserInfo
import com.ixsalia.dualscreenadvert.network.LqkAdvertNetWorkResponse
import com.ixsalia.dualscreenadvert.network.ResponseObserver
import com.ixsalia.dualscreenadvert.network.api.LqkAdvertApi
import com.ixsalia.dualscreenadvert.network.request.SubmitUserInfoRequest
import com.ixsalia.dualscreenadvert.utils.applySchedulers
import com.trello.rxlifecycle2.android.FragmentEvent

class AdvertUserInfoPresenter(v: AdvertUserInfoView) : BasePresenter<AdvertUserInfoView>(v) {


    /**
     * 拉取注册信息
     */
    fun loadRegisterInfo() {
        myApi.fetchRegisterInfo()
                .compose(getView()?.bindUntilEvent(FragmentEvent.DESTROY))
                .applySchedulers()
                .doOnSubscribe {
                    getView()?.showLoading()
                }
                .doFinally {
                    getView()?.hideLoading()
                }
                .subscribe(object : ResponseObserver<RegisterPageData>() {
                    override fun onResult(response: LqkAdvertNetWorkResponse<RegisterPageData>) {
                        // A response without data leaves the page unchanged, but the loading
                        // indicator is still hidden by doFinally.
                        response.data?.let {
                            getView()?.showRegisterPage(it)
                        }
                    }

                })
    }

    /**
     * 获取用户选择数据库中对应的区域信息
     */
    @SuppressLint("CheckResult")
    fun loadRegionInfo(registerInfo: UserInfo) {
        // fromCallable defers the database query until subscription, so it runs on whatever
        // scheduler applySchedulers assigns rather than on the caller's thread.
        io.reactivex.Observable.fromCallable(RegionInfoCallable(registerInfo))
                .applySchedulers()
                .compose(getView()?.bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe({
                    getView()?.showRegionInfo(it)
                }, ErrorLogConsumer)
    }

    fun submitUserInfo(submitUserInfoRequest: SubmitUserInfoRequest) {
        // Success is shown only when response.result is true; a false result still hides loading
        // and calls onSubmitFinish but shows nothing else.
        myApi.submitUserInfo(submitUserInfoRequest)
                .applySchedulers()
                .compose(getView()?.bindUntilEvent(FragmentEvent.DESTROY))
                .doOnSubscribe {
                    // onSubmitStart is paired with onSubmitFinish in doFinally, which runs on
                    // success, error and disposal, so the view always sees both for one
                    // submission.
                    getView()?.showLoading()
                    getView()?.onSubmitStart()
                }
                .doFinally {
                    getView()?.hideLoading()
                    getView()?.onSubmitFinish()
                }
                .subscribe(object : ResponseObserver<Any>() {
                    override fun onResult(response: LqkAdvertNetWorkResponse<Any>) {
                        if (response.result) {
                            getView()?.showSubmitSuccess()
                        }
                    }
                })
    }

    private val myApi: LqkAdvertApi by lazy {
        createService(LqkAdvertApi::class.java)
    }


}
