/*
 * Reports ten experience points to the advert API every ten minutes while started. The request
 * runs on the java.util.Timer background thread. startTimer and stopTimer share the single timer
 * field, and the Retrofit service is built lazily on first use.
 */
package com.ixsalia.dualscreenadvert.expreport

import com.ixsalia.dualscreenadvert.network.RetrofitHolder
import com.ixsalia.dualscreenadvert.network.api.LqkAdvertApi
import com.ixsalia.dualscreenadvert.network.request.PlayExpRequest
import com.ixsalia.dualscreenadvert.utils.LogHelper
import java.util.Timer
import java.util.TimerTask

/**
 * 定时上报在线时间的辅助类
 * 时间间隔 10 分钟
 *
 * @see PlayExpRequest
 */
class ExpReportTimer {
    /**
     * Ten minutes is 10 × 60 × 1000 = 600000 ms, used as both the first delay and the period.
     */
    private val intervalMillis: Long = 10 * 60 * 1000L

    private var timer: Timer? = null
    private val createApiDelegate = lazy { RetrofitHolder.createService(LqkAdvertApi::class.java) }
    val createApi: LqkAdvertApi
        get() = createApiDelegate.value

    /**
     * 开始倒计时
     * 可重复执行
     */
    fun startTimer() {
        // Cancelling first keeps repeated calls from stacking a second running timer.
        stopTimer()
        timer = Timer()
        timer!!.schedule(object : TimerTask() {
            override fun run() {
                LogHelper.log("在线10分钟累积了10经验")
                try {
                    val response = createApi.reportPlayExp(PlayExpRequest(10)).execute()
                    LogHelper.log("10 minute exp request response :" + response)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }, intervalMillis, intervalMillis)
    }

    fun stopTimer() {
        timer?.cancel()
        timer = null
    }


}
