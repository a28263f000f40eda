/*
 * Runs the payment-status flow for one order: queryPayment sends the scanned code through the pay
 * strategy, reports the first result to the listener held in payResult, and may start polling.
 * Polling pairs a 5-second interval, which fetches pay info and reports each reply, with a
 * 30-second one-shot timer that tears both down and sets pollEnabled to true. Both subscriptions
 * are held in the disposables, so releaseOrder must run before a new round begins. Otherwise ticks
 * from an old round would keep reporting.
 */
package com.ixsalia.fragment

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixsalia.basic.RootApplication
import com.ixsalia.newpay.PayDataSource
import com.ixsalia.newpay.PayStatusListener
import com.ixsalia.newpay.WanYuePayService
import com.ixsalia.payment.R
import com.ixsalia.util.NetworkUtils
import com.ixsalia.util.helpers.ToastUtils
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit

class BarcodeViewModel : ViewModel() {

    val statusMessage = MutableLiveData<String>()
    val barcode = MutableLiveData<String>()
    var resultText = MutableLiveData<String>()
    var payType = MutableLiveData<String>()
    val payResult = MutableLiveData<PayStatusListener>()

    var timerDisposable: Disposable? = null
    var pollDisposable: Disposable? = null

    /**
     * Cache filled by the api getter, so one strategy instance is reused while payType stays the
     * same.
     */
    private var payStrategy: PayDataSource? = null
    private val pollIntervalMs = 5_000L
    private val timeoutMs = 30_000L
    val pollEnabled = MutableLiveData(false)

    /**
     * Synchronized lazy lookup: only "WAN_YUE" yields a strategy. Any other or null payType gives
     * null, and the callers then return without doing anything or notifying anyone.
     */
    private val api: PayDataSource?
        get() = synchronized(this) {
            when (payType.value) {
                "WAN_YUE" -> {
                    if (payStrategy !is WanYuePayService) {
                        payStrategy = WanYuePayService()
                    }
                    payStrategy!!
                }
                else -> null
            }
        }


    /**
     * 超时后释放订单轮询
     */
    inner class TimerObserver(private val sOrderNo :String) : Observer<Long> {
        /**
         * Keeping the disposable lets disposeTimer cancel the timeout before it fires.
         */
        override fun onSubscribe(d: Disposable) {
            timerDisposable = d
        }

        /**
         * The timer emits once, after timeoutMs. It stops both polling and itself, then sets
         * pollEnabled to true so polling can be started again.
         */
        override fun onNext(timer: Long) {
            Log.d("ABarcodeViewModel timer", "${Thread.currentThread().name}  $sOrderNo")
            releaseOrder(sOrderNo)
            viewModelScope.launch {
                pollEnabled.value = true
            }
        }

        override fun onError(e: Throwable) {
        }

        override fun onComplete() {
        }
    }

    fun disposeTimer() {
        timerDisposable?.takeIf { !it.isDisposed }?.dispose()
    }

    fun disposePoll() {
        pollDisposable?.takeIf { !it.isDisposed }?.dispose()
    }

    override fun onCleared() {
        // The empty order number is only used in the log line.
        releaseOrder("")
        super.onCleared()
    }

    /**
     * 释放订单轮询
     *
     * @param sOrderNo 订单号码
     */
    fun releaseOrder(sOrderNo: String) {
        // The poll is disposed first, then the timer. sOrderNo does not select which order is
        // released.
        disposePoll()
        disposeTimer()
        Log.d("ABarcodeViewModel relea", " releasePool   $sOrderNo")
    }

    /**
     * 发起支付
     *
     * @param qrcodeText 发起支付后返回的二维码
     * @param sOrderNo   订单号码
     */
    fun queryPayment(qrcodeText: String, sOrderNo: String) {
        // An offline device gets a toast and no listener callback.
        if (!NetworkUtils.isNetworkAvailable(RootApplication.getInstance2())) {
            ToastUtils.showResource(R.string.pos_upgrade_network_err)
            return
        }
        viewModelScope.launch {
            // A missing strategy or a null result ends the request with no callback.
            val strategy = api ?: return@launch
            val result = strategy.fetchPayResult(resultText.value ?: "", qrcodeText, sOrderNo) ?: return@launch
            // false marks this as the initial payment reply rather than a polled one.
            payResult.value?.onPayStatusChanged(false, result.isResult, result.errorCode, result.message, sOrderNo)
            // A null or false save result skips polling.
            if (strategy.saveResult(result) == true) {
                beginPolling(strategy, sOrderNo)
            }

        }
    }

    suspend fun beginPolling(strategy: PayDataSource, sOrderNo: String) {
        pollEnabled.value = false
        // Cancels any earlier round first, so repeated calls never stack timers or intervals.
        releaseOrder(sOrderNo)
        Observable.timer(timeoutMs, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(TimerObserver(sOrderNo))
        // The first tick comes after 5 s, then one every 5 s. That gives up to about six queries
        // before the 30 s timer stops them.
        Observable.interval(pollIntervalMs, pollIntervalMs, TimeUnit.MILLISECONDS, Schedulers.io())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(Consumer<Disposable> {
                    // The disposable is stored at subscribe time, before any tick, so the check in
                    // PollConsumer can see it.
                    pollDisposable = it
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(PollConsumer(sOrderNo, strategy))
    }


    /**
     * 开始循环查询支付状态
     *
     * @param sOrderNo 订单号码
     */
    fun startPolling(sOrderNo: String) {
        if (!NetworkUtils.isNetworkAvailable(RootApplication.getInstance2())) {
            ToastUtils.showResource(R.string.pos_upgrade_network_err)
            return
        }
        viewModelScope.launch {
            api?.let {
                beginPolling(it, sOrderNo)
            }
        }
    }


    /**
     * 支付的查询状态方法
     */
    private inner class PollConsumer(private val sOrderNo: String, private val strategy: PayDataSource) : Consumer<Long> {
        override fun accept(aLong: Long) {
            // This also skips the tick when pollDisposable is null: null != false is true.
            if (pollDisposable?.isDisposed != false) return
            viewModelScope.launch {
                Log.d("ABarcodeViewModel inte", "${Thread.currentThread().name}  $sOrderNo")
                // A null reply drops just this tick, and polling goes on.
                val result = strategy.fetchPayInfo(sOrderNo) ?: return@launch
                payResult.value?.onPayStatusChanged(true, result.isResult, result.errorCode, result.message, sOrderNo)
                // Only a successful result ends polling early. Failed results keep polling until
                // the timeout.
                if (result.isResult) {
                    releaseOrder(sOrderNo)
                }
            }
        }

    }
}
