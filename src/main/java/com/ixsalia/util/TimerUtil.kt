package com.ixsalia.util

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * Calls a listener on the main thread every period until cancelled; starting again replaces the
 * running ticks.
 */
class TimerUtil {
    private var ticks: Disposable? = null

    interface OnTickListener {
        /** [time]: the seconds since the ticking started. */
        fun onTick(time: Long)
    }

    interface TickListener : OnTickListener

    fun startTicking(period: Long, unit: TimeUnit, listener: OnTickListener) {
        cancel()
        val start = System.currentTimeMillis()
        ticks = Observable.interval(period, period, unit)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { listener.onTick((System.currentTimeMillis() - start) / 1000) }
    }

    fun cancel() {
        ticks?.dispose()
        ticks = null
    }
}
