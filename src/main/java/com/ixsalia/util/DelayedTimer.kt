/*
 * Runs RxJava interval timers in two modes: polling, which produces a value on an io thread each
 * period and consumes it on the main thread until a deadline passes, and plain ticking on the main
 * thread. Both modes keep their subscription in one shared field, so cancel and isDisposed act on
 * whichever start call subscribed last.
 */
package com.ixsalia.util

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.json.JSONException
import java.util.concurrent.TimeUnit

/**
 * 延迟定时计时器
 *
 * 支持带超时的轮询和定时回调两种模式。
 */
class DelayedTimer {
    private var disposable: Disposable? = null
    /**
     * Start of the polling deadline in epoch milliseconds, copied from startAt in onSubscribe;
     * cancel resets it to 0.
     */
    private var startTime: Long = 0

    /**
     * 检查定时器是否已释放
     */
    fun isDisposed(): Boolean = disposable?.isDisposed ?: true

    /**
     * 按 [period] 间隔调用 [PollCallback.produce] 生成数据，并在主线程交给 [PollCallback.consume]。
     * 自 [startAt] 起超过 [timeoutMillis] 后调用 [PollCallback.complete]。
     *
     * @param period 轮询间隔
     * @param callback 数据生产、消费及超时回调
     * @param timeoutMillis 超时时长（毫秒）
     * @param startAt 计时起点（毫秒）
     */
    fun <T> startWithTimeout(
        period: Long,
        timeUnit: TimeUnit,
        callback: PollCallback<T>,
        timeoutMillis: Long,
        startAt: Long,
    ): Unit = Observable.interval(period, timeUnit, Schedulers.io()).takeWhile {
        // Checked only at each tick, so the timeout is seen at the first tick at or after startAt
        // + timeoutMillis; e.g. startAt 5 s ago, a 30 s timeout and a 1 s period call complete
        // about 25 ticks in, here on the io thread.
        if ((System.currentTimeMillis() - startTime) >= timeoutMillis) {
            callback.complete()
            return@takeWhile false
        }
        return@takeWhile true
    }.map {
        callback.produce()
    }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<T> {
        override fun onComplete() {}
        // A failure in produce, such as its declared JSONException, ends polling and is reported
        // through complete on the main thread, the same as a timeout.
        override fun onError(e: Throwable) {
            callback.complete()
        }

        override fun onSubscribe(d: Disposable) {
            disposable = d
            startTime = startAt
        }

        override fun onNext(t: T & Any) {
            callback.consume(t)
        }
    })

    /**
     * 按 [period] 间隔在主线程回调 [TickListener.onTick]
     */
    fun startTicking(
        period: Long,
        timeUnit: TimeUnit,
        listener: TickListener?,
    ): Unit = Observable.interval(period, timeUnit, Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<Long> {
            override fun onComplete() {}

            override fun onError(e: Throwable) {}

            override fun onSubscribe(d: Disposable) {
                disposable = d
            }

            // The tick count starts at 0 with the first emission, one period after subscribing;
            // with a null listener ticks do nothing.
            override fun onNext(t: Long) {
                listener?.onTick((t as Number).toLong())
            }
        })

    /**
     * 取消计时器
     */
    fun cancel() {
        disposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
        startTime = 0
    }

    interface PollCallback<T> {
        @Throws(JSONException::class)
        fun produce(): T
        fun consume(t: T)
        fun complete()
    }

    interface TickListener {
        fun onTick(tick: Long)
    }
}
