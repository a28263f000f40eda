package com.ixsalia.dualscreenadvert.utils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 被观察者在线程池线程执行，观察者通知主线程
 */
fun <T> Observable<T>.applySchedulers(): Observable<T> {
    // Order matters: subscribeOn is applied to this first, then observeOn to that result.
    return this.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
}
