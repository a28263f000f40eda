/*
 * Fetches the client register page data and hands it to the view, showing the view's loading
 * indicator while the request runs. The request is bound to the fragment's DESTROY event so it
 * stops with the view, and a response whose data is null is dropped without calling the view.
 */
package com.ixsalia.print.dualscreen

import com.ixsalia.dualscreenadvert.base.BasePresenter
import com.ixsalia.dualscreenadvert.entity.RegisterPageData2
import com.ixsalia.dualscreenadvert.network.LqkAdvertNetWorkResponse
import com.ixsalia.dualscreenadvert.network.ResponseObserver
import com.ixsalia.dualscreenadvert.network.api.LqkAdvertApi
import com.ixsalia.dualscreenadvert.utils.applySchedulers
import com.trello.rxlifecycle2.android.FragmentEvent

class AdvertRegisterPresenter(v: AdvertRegisterView) : BasePresenter<AdvertRegisterView>(v) {

    /**
     * doOnSubscribe shows loading before the request starts, and doFinally hides it again on
     * success, error or disposal alike.
     */
    fun loadClientRegisterInfo() {
        myApi.fetchRegisterPageData2()
                .compose(getView()?.bindUntilEvent(FragmentEvent.DESTROY))
                .applySchedulers()
                .doOnSubscribe {
                    getView()?.showLoading()
                }
                .doFinally {
                    getView()?.hideLoading()
                }
                .subscribe(object : ResponseObserver<RegisterPageData2>() {
                    override fun onResult(response: LqkAdvertNetWorkResponse<RegisterPageData2>) {
                        response.data?.let {
                            getView()?.showClientRegisterPage(it)
                        }
                    }

                })
    }

    /**
     * Created lazily, so createService runs only when the first request is made.
     */
    private val myApi: LqkAdvertApi by lazy {
        createService(LqkAdvertApi::class.java)
    }

}
