/*
 * Holds a nullable view that detachView clears, so getView returns null afterwards; services come
 * from RetrofitHolder.
 */
package com.ixsalia.dualscreenadvert.base

import com.ixsalia.dualscreenadvert.network.RetrofitHolder

abstract class BasePresenter<V:BaseView<*>>(private var view: V?){

    protected fun <T> createService(service: Class<T>): T {
        return RetrofitHolder.createService(service)
    }

    protected fun getView(): V? {
        return view
    }

    fun detachView() {
        view = null
    }
}
