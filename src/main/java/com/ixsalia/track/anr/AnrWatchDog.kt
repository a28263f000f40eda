/*
 * Detects a stalled main thread by posting a counter increment to the main Looper and checking,
 * after a sleep, whether the counter moved. The thread runs until it reports one stall or is
 * interrupted. With a non-zero block timeout, a stall is reported through onTimeout, flagged as an
 * ANR when the sleep length reaches the ANR timeout; with both timeouts zero, onError receives it
 * instead. While a debugger is attached and ignoreDebugger is false, stalls are only logged, once
 * per stuck tick value. setListener and setIgnoreDebugger return this for chaining.
 */
package com.ixsalia.track.anr

import android.os.Debug
import android.os.Handler
import android.os.Looper

import com.ixsalia.track.util.Log2

class AnrWatchDog (blockTimeoutInterval: Int, anrTimeoutInterval: Int) : Thread() {
    /**
     * Becomes true when blockTimeoutMs >= anrTimeoutMs and is never reset; passed to onTimeout as
     * isAnr.
     */
    private var anrDetected = false
    private var sleepIntervalMs = 0
    private var elapsedMs = 0
    private var logOnly = false
    private var ignoreDebugger = false

    /**
     * 和前一次tick比较  用来判断ANR
     */
    @Volatile
    private var tick = 0

    /**
     * 出现ANR 或者 出现 BLOCK 后 回调此接口
     */
    private var listener: AnrListener =
        DEFAULT_LISTENER

    /**
     * 中断回调
     */
    private var interruptListener: InterruptListener =
        DEFAULT_INTERRUPT_LISTENER
    private val mainHandler: Handler = Handler(Looper.getMainLooper())
    private var message: String? = ""

    private val tickRunnable: Runnable = object : Runnable {
        override fun run() {
            // Runs on the main thread; the modulo wraps the counter to 0 at Int.MAX_VALUE, so it
            // never overflows to a negative value.
            tick = (tick + 1) % Int.MAX_VALUE
        }
    }

    private var blockCostMs = 0

    /**
     * 卡顿时间
     * Anr 卡顿
     */
    private var blockTimeoutMs = 0
    private var anrTimeoutMs = 0

    init {
        blockTimeoutMs = blockTimeoutInterval
        anrTimeoutMs = anrTimeoutInterval
    }

    /**
     * A null listener restores DEFAULT_LISTENER, whose onError rethrows the AnrError on the
     * watchdog thread and whose onTimeout does nothing.
     */
    fun setListener(listener: AnrListener?): AnrWatchDog {
        if (listener == null) {
            this.listener =
                DEFAULT_LISTENER
        } else {
            this.listener = listener
        }
        return this
    }

    fun setIgnoreDebugger(ignoreDebugger: Boolean): AnrWatchDog {
        this.ignoreDebugger = ignoreDebugger
        return this
    }

    override fun run() {
        name = "|ANR-WatchDog|"
        var lastDebuggingTick = -1
        while (!isInterrupted) {
            // Snapshot taken before posting; if the main thread runs tickRunnable during the
            // sleep, tick will differ from this value.
            val targetTick: Int = tick
            mainHandler.post(tickRunnable)
            try {
                if (blockTimeoutMs == 0) {
                    sleep(sleepIntervalMs.toLong())
                } else {
                    sleep(blockTimeoutMs.toLong())
                    // elapsedMs covers only the current sleep, since monitoring ends at the first
                    // stall it reports.
                    elapsedMs = blockTimeoutMs
                    // With block 2000 and anr 5000, 2000 < 5000 so the stall is a BLOCK; with anr
                    // 1000 it is flagged as an ANR.
                    if (elapsedMs >= anrTimeoutMs) {
                        anrDetected = true
                    }
                    blockCostMs = elapsedMs
                }
            } catch (e: InterruptedException) {
                // Interruption ends monitoring after notifying the interrupt listener, which by
                // default only logs it.
                interruptListener.onInterrupted(e)
                return
            }

            if (tick == targetTick) {
                if (ignoreDebugger || !Debug.isDebuggerConnected()) {
                    val error: AnrError
                    if (message != null) error =
                        AnrError.create(
                            message!!, logOnly
                        )
                    else error = AnrError.create()
                    if (blockTimeoutMs == 0 && anrTimeoutMs == 0) {
                        listener.onError(error)
                    } else {
                        listener.onTimeout(anrDetected, blockCostMs, error)
                    }
                    return
                } else if (tick != lastDebuggingTick) {
                    Log2.logInfo("ANRLog 已检测到ANR,但由于连接了调试器而将其忽略(可以使用setIgnoreDubugger(true)阻止此操作)")
                }
                // Remembering the stuck tick keeps the debugger message from repeating on every
                // loop while the same tick stays stuck.
                lastDebuggingTick = tick
            }
        }
    }

    interface AnrListener {
        fun onError(error: AnrError)

        fun onTimeout(isAnr: Boolean, blockCostMs: Int, error: AnrError)
    }

    interface InterruptListener {
        fun onInterrupted(exception: InterruptedException)
    }

    companion object {
        private val DEFAULT_LISTENER: AnrListener =
            object : AnrListener {
                override fun onError(error: AnrError) {
                    throw error
                }

                override fun onTimeout(isAnr: Boolean, blockCostMs: Int, error: AnrError) {

                }
            }

        private val DEFAULT_INTERRUPT_LISTENER: InterruptListener =
            object : InterruptListener {
                override fun onInterrupted(exception: InterruptedException) {
                    Log2.logInfo("卡顿监控 中断", exception)
                }
            }
    }
}
