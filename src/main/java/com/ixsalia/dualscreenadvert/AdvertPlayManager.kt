/*
 * Plays advertisers from the current strategy using three collections: a play queue, a standby
 * queue and an active list. start() loads the strategy's advertisers into the play queue, and
 * sortPlayQueue moves them either to the active list or to standby. A worker loop then keeps
 * handing every active advertiser to the callback. Two schedulers run beside it: one calls
 * scheduleAdvertiser every 600 seconds, and the other runs backFill, which promotes ready standby
 * advertisers. removeAdvertiser sends an advertiser back to standby, and stop() ends the loop and
 * clears all state, including strategy, which must be set again before the next start().
 */
package com.ixsalia.dualscreenadvert

import android.content.Context
import com.ixsalia.dualscreenadvert.entity.AdvertStrategy
import com.ixsalia.dualscreenadvert.entity.AdvertiserInfo
import com.ixsalia.dualscreenadvert.entity.SimulateAdvert
import com.ixsalia.dualscreenadvert.executor.AdvertExecutor
import com.ixsalia.dualscreenadvert.playback.PlayState
import com.ixsalia.dualscreenadvert.room.AdvertDatabase
import com.ixsalia.util.log.Logger
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.PriorityBlockingQueue
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

class AdvertPlayManager(val context: Context, strategyFactroyOutput: AdvertStrategyCallback) {

    interface AdvertStrategyCallback {
        fun prepareStrategy()
        fun isAdvertiserReady(advertiser: AdvertiserInfo):Boolean
        fun scheduleAdvertiser(advertiser: AdvertiserInfo, initTime: Long)
        fun playAdvertiser(advertiser: AdvertiserInfo)
    }

    @Volatile
    private var running = false
    private val callback = strategyFactroyOutput
    private val tag : String = "StrategyFactory"
    /**
     * Both queues start at capacity 11 and grow as needed; poll returns the head by comparator
     * order, which puts higher status first and then smaller priority value.
     */
    private val playQueue = PriorityBlockingQueue(11, PlayQueueComparator)
    private val standbyQueue = PriorityBlockingQueue(11, StandbyQueueComparator)
    /**
     * The list is read by the worker thread and changed by backFill and removeAdvertiser on other
     * threads; forEach iterates over a snapshot, so concurrent edits show up on the next pass.
     */
    private val activeAdverts = CopyOnWriteArrayList<AdvertiserInfo>()
    private var scheduler : ScheduledExecutorService? = null
    private var statusScheduler : ScheduledExecutorService? = null
    var strategy : AdvertStrategy? = null

/**
     * 排序 PlayQueue
     * 非停止状态且优先级与当前播放的广告商相同（或当前无播放）的进入播放列表，其余进入待播队列
     * */
    private fun sortPlayQueue(){
        // Every branch polls exactly once, so the loop drains playQueue and stops when peek
        // returns null.
        while (true) {
            val advertiser = playQueue.peek() ?: break
            when (advertiser.status) {
                PlayState.STOP.value -> {
                    playQueue.poll()
                    standbyQueue.add(advertiser)
                }
                else ->
                    if (activeAdverts.isEmpty()) {
                        playQueue.poll()
                        activeAdverts.add(advertiser)
                    } else {
                        when (advertiser.priority) {
                            // The first active advertiser fixes the priority group; for example,
                            // with active[0] at priority 1, a priority-2 advertiser goes to
                            // standby.
                            activeAdverts[0].priority -> {
                                playQueue.poll()
                                activeAdverts.add(advertiser)
                            }
                            else -> {
                                playQueue.poll()
                                standbyQueue.add(advertiser)
                            }
                        }
                    }
            }
        }
    }

/**
     * 播放广告
     * activeAdverts 为空时等待 15 秒
     * */
    private fun playActiveAdverts() {
        // The 15-second sleep keeps the while(running) loop from spinning when the list is empty,
        // and an interrupt during it ends the worker.
        when (activeAdverts.size) {
            0 -> {
                TimeUnit.SECONDS.sleep(15)
            }
            else ->
                activeAdverts.forEach { advertiser ->
                    Logger.d(tag,"turn on [${advertiser.platform_name}] play")
                    // Nothing else paces a non-empty list, so the loop in start() repeats as soon
                    // as these calls return.
                    callback.playAdvertiser(advertiser)
                }
        }
    }

/**
     *  解析广告策略
     * */
    private fun loadStrategy() {

        // playQueue 入队正式广告商
        strategy?.play_strategy?.forEach { advertiser -> playQueue.add(advertiser) }

        // 开启模拟广告时，模拟策略也入队
        val simulate: SimulateAdvert? = strategy?.simulate
        // Simulated advertisers join the same queue, and only when switch_simulate is true.
        if (simulate != null && simulate.switch_simulate)
            simulate.simulateStrategy?.forEach { advertiser -> playQueue.add(advertiser) }
    }

/**
     * 检查待播队列中的广告商，就绪的按优先级补入播放列表，其余放回待播队列
     * */
    private fun backFill() {
        // Advertisers that are not promoted wait here and are re-added after the loop, because
        // adding them straight back to standbyQueue would keep it non-empty and the loop would
        // never end.
        val failTempQueue = PriorityBlockingQueue(11, BackFillComparator)
        while (!standbyQueue.isEmpty()) {
            val advertiser = standbyQueue.poll()
            advertiser?.run {
                val advertiserReady = callback.isAdvertiserReady(advertiser)
                Logger.d(tag, "this is test ${advertiser.platform_name} status:$advertiserReady")
                when (activeAdverts.isEmpty()) {
                    true -> if (advertiserReady) {
                        // The active list gets a copy with status 0, not the standby object
                        // itself.
                        activeAdverts.add(advertiser.copy(status = 0))
                    } else {
                        failTempQueue.add(advertiser)
                    }
                false -> {
                    val firstAdvert = activeAdverts[0]
                    if (advertiserReady) {
                        when {
                            advertiser.priority == firstAdvert.priority -> activeAdverts.add(advertiser.copy(status = 0))
                            // A smaller priority value replaces the whole group: with active
                            // priorities [2, 2], a ready priority-1 advertiser leaves the list as
                            // just that one.
                            advertiser.priority < firstAdvert.priority -> {
                                activeAdverts.clear()
                                activeAdverts.add(advertiser.copy(status = 0))
                            }
                            else -> failTempQueue.add(advertiser)
                        }
                    }else{
                        failTempQueue.add(advertiser)
                    }
                }
                }
            }
        }
        // addAll re-orders the leftovers by StandbyQueueComparator.
        standbyQueue.addAll(failTempQueue)
        Logger.d(tag, "backFill add an advertiser,have [${activeAdverts.size}] left,following： \n$activeAdverts")
    }

    private fun dispatchPlayAdverts(time: Long) {
        // Every call passes the same initTime captured in start().
        strategy?.play_strategy?.forEach { callback.scheduleAdvertiser(it, time) }
    }

    fun start() {

        // 如果策略为空或未注册时，则不需要去处理
        if (strategy?.is_register != true) return

        // 广告启动时回调
        callback.prepareStrategy()

        // 开始时间往前提 100 毫秒
        val initTime = System.currentTimeMillis() - 100
        scheduler = Executors.newScheduledThreadPool(1)
        // The first dispatch runs at once, then every 600 seconds.
        scheduler!!.scheduleAtFixedRate({ dispatchPlayAdverts(initTime) }, 0, 600, TimeUnit.SECONDS)  // 10分钟调用一次

        running = true

        /**
         * 播放逻辑在子线程中处理
         * */
        AdvertExecutor.getInstance().execute {
            try {
                val dao = AdvertDatabase.getDatabase(context)?.playLogDao()
                // A null database or DAO leaves logCount null, and it is reported as 0.
                val logCount = dao?.queryLogCount(AdvertManage.getInstance().bossPhone)
                AdvertManage.instance.playLogger?.updateLogCount(logCount ?: 0)
                // The queues are filled and sorted before the loop, so the first pass plays the
                // group chosen here.
                loadStrategy()
                sortPlayQueue()
                while (running)
                    playActiveAdverts()

            } catch (e: InterruptedException) {
                Logger.d(tag, "Thread Interrupted stop play")
            }
        }

        // 定时检查待播队列中的广告商状态
        statusScheduler = Executors.newScheduledThreadPool(1)
        // backFill first runs 120 seconds after start, then every 903 seconds.
        statusScheduler!!.scheduleAtFixedRate({
                Logger.d(tag,"scheduleAtFixedRate advertiser status")
                backFill()},
                120,
                903,
                TimeUnit.SECONDS)
    }

    fun stop() {
        running = false
        // shutdown() stops future runs but does not interrupt the worker, which exits the next
        // time it checks running.
        scheduler?.shutdown()
        scheduler = null
        statusScheduler?.shutdown()
        statusScheduler = null
        playQueue.clear()
        standbyQueue.clear()
        activeAdverts.clear()
        strategy = null
    }

    fun removeAdvertiser(advertiser: AdvertiserInfo) {
        Logger.d(tag,"remove  [${advertiser.platform_name}] ")
        activeAdverts.remove(advertiser)
        Logger.d(tag, "remove an advertiser, have [${activeAdverts.size}] left,following： \n$activeAdverts")
        // Status 1 sorts ahead of status-0 entries in standby.
        standbyQueue.add(advertiser.copy(status = 1))
    }
}
