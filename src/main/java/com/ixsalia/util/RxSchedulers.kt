package com.ixsalia.util

import h.b.l0.b
import h.b.r
import io.reactivex.android.schedulers.AndroidSchedulers

fun <T> r<T>.applySchedulers(): r<T> {
    // The main thread scheduler is applied last in this chain, so keep this order when editing.
    return b(b.b()).a(AndroidSchedulers.mainThread())
}
