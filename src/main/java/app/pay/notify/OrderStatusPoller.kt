/*
 * Polls order status on a fixed interval and runs a separate one-shot local wait timer that
 * reports a timeout if no final result arrives. init must run first, because it stores the
 * context, parameters, URL, timeout and callback that every poll tick reads back with non-null
 * assertions. start replaces any earlier polling stream with an interval on the io scheduler, and
 * its disposable is captured into timerSubscription. Each tick re-checks that subscription and
 * calls restart. scheduleTimeout keeps its disposable in pollSubscription, and stop disposes both
 * streams.
 */
package app.pay.notify

import android.annotation.SuppressLint
import android.content.Context
import app.pay.brand.BrandManage
import app.jaldevia.PaymentProcessLog
import app.pay.PayCallback
import app.pay.PaySettingView
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.HashMap
import java.util.concurrent.TimeUnit

/**
 * 订单状态轮询器（单例）
 *
 * <p>定时发起订单状态查询，并提供本地等待计时的超时兜底。
 */
@SuppressLint("StaticFieldLeak")
object OrderStatusPoller : PaySettingPresenter, PaySettingView() {
    private var callback: PayCallback? = null
    private var appContext: Context? = null
    private var url: String? = null
    private var hmParas: HashMap<String, String>? = null
    private var timeoutMillis: Long = 0

    // 本地等待计时订阅
    var pollSubscription: Disposable? = null
    // 轮询订阅
    var timerSubscription: Disposable? = null

    // 首次查询延迟，依品牌而定
    private val initialDelayMs: Long get() = if (BrandManage.getInstance().isLtcBrand) 1_000L else 5_000L

    override fun init(
            context: Context,
            hmParas: HashMap<String, String>,
            callback: PayCallback,
            url: String,
            timeoutMillis: Long
    ) {
        appContext = context
        this.hmParas = hmParas
        this.callback = callback
        this.url = url
        this.timeoutMillis = timeoutMillis
    }

    /**
     * 启动轮询。
     */
    override fun start() {
        PaymentProcessLog.appendLog("轮询", "启动订单状态轮询")

        // Disposing the earlier interval first keeps repeated start calls from running two polling
        // streams at once.
        disposeTimer()
        Observable.interval(initialDelayMs, 5_000, TimeUnit.MILLISECONDS, Schedulers.io())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(TimerSubscriptionSetter)
                .observeOn(Schedulers.io())
                .subscribe(OrderStatusQuery)
    }

    override fun stop() {
        PaymentProcessLog.appendLog("轮询", "停止订单状态轮询")
        disposePoll()
        disposeTimer()
    }

    fun disposePoll() {
        pollSubscription?.let { if (!it.isDisposed) it.dispose() }
    }

    fun disposeTimer() {
        timerSubscription?.let { if (!it.isDisposed) it.dispose() }
    }

    /**
     * 按给定参数发起一次订单状态查询。
     */
    override fun restart(context: Context, hmParas: HashMap<String, String>, url: String, timeoutMillis: Long, callback: PayCallback) {
        requestOrderStatus(context, hmParas, url, timeoutMillis, callback)
    }

    /**
     * 10s 本地等待计时器。
     */
    fun scheduleTimeout(callback: PayCallback?, orderNo: String, timeoutMillis: Long) {
        // The delay is fixed at 10 000 ms, and timeoutMillis is only forwarded to onResult. Any
        // earlier wait timer is cancelled so that only one can fire.
        disposePoll()
        PaymentProcessLog.appendLog("轮询", "启动本地等待计时，${getTimeoutLabel()}后仍无最终结果则按超时兜底")

        Observable.timer(10_000, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(TimeoutObserver(callback, orderNo, timeoutMillis))
    }

    private fun getTimeoutLabel(): String {
        return "10秒"
    }

    /**
     * 轮询订单状态查询。
     */
    private object OrderStatusQuery : Consumer<Long> {
        override fun accept(aLong: Long) {
            // isDisposed != false is true for a null or a disposed subscription, so ticks
            // delivered after stop, or before the subscription is captured, send no query.
            if (timerSubscription?.isDisposed != false) return
            PaymentProcessLog.appendLog("轮询", "发起订单状态查询")
            OrderStatusPoller.restart(
                    OrderStatusPoller.appContext!!,
                    OrderStatusPoller.hmParas!!,
                    OrderStatusPoller.url!!,
                    OrderStatusPoller.timeoutMillis,
                    OrderStatusPoller.callback!!
            )
        }
    }

    /**
     * 本地等待计时结束后：兜底处理为超时。
     */
    private class TimeoutObserver(
        private val callback: PayCallback?,
        private val orderNo: String,
        private val timeoutMillis: Long
    ) : Observer<Long> {
        override fun onSubscribe(disposable: Disposable) {
            // Storing the disposable lets stop or a later scheduleTimeout cancel this timer before
            // it fires.
            pollSubscription = disposable
        }

        override fun onNext(t: Long) {
            onTimeout(t)
        }

        override fun onError(e: Throwable) {}

        override fun onComplete() {}

        private fun onTimeout(aLong: Long) {
            PaymentProcessLog.appendLog("轮询", "本地等待计时到期，按超时兜底处理")
            // This ends polling before the timeout result is delivered.
            OrderStatusPoller.stop()
            callback?.onResult("100000", orderNo, timeoutMillis)
        }
    }

    private object TimerSubscriptionSetter : Consumer<Disposable> {
        override fun accept(aLong: Disposable) {
            timerSubscription = aLong
        }
    }
}
