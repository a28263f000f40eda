package com.ixsalia.dualscreenadvert.utils

import h.b.r

/**
 * 被观察者在线程池线程执行，观察者通知主线程
 */
fun <T> r<T>.applySchedulers(): r<T> {
    // Order matters: b is applied to this first, then a to that result.
    return this.b(h.b.l0.b.b())
            .a(io.reactivex.android.c.a.a())
}
