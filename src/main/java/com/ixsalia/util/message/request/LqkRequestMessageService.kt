/*
 * Runs an Android service that pulls messages in the background, on ticks of a signal source found
 * through the message system's policy and on newShopMessage broadcasts that report a push. On each
 * tick, a tick counter and the push and request timestamps decide whether to call pullOssMessage,
 * which executes a MessageRequestTask while holding a shared lock. The companion object keeps
 * static state that can be read without an instance: the last event time and tag, the subscription
 * disposable, the push-error flag and the range that spaces scheduled pulls. Recorded events also
 * ask a reflectively loaded TimeIntervalSingle whether its timer needs restarting.
 */
package com.ixsalia.util.message.request

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.IBinder
import com.ixsalia.track.TrackManager
import com.ixsalia.track.util.Log2
import com.ixsalia.util.AppGlobals
import com.ixsalia.util.UtilApplication
import com.ixsalia.util.logging.Logger3
import com.ixsalia.util.newmessage.MessageSystemFacade
import com.ixsalia.util.newmessage.entity.JsonEntry
import com.ixsalia.util.newmessage.entity.NewMessageTaskEntity
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.locks.ReentrantLock

class LqkRequestMessageService : Service() {

    /**
     * Counts ticks in steps of two since the last scheduled pull. It starts at -1 so the first
     * JiGuang-mode tick pulls at once, and it is reset to 0 after each scheduled pull.
     */
    private var requestTimes = -1
    /**
     * Set when pullOssMessage finds no network. While set, each non-scheduled tick tries a pull
     * once the network is back and no pull holds the lock.
     */
    private val networkError = AtomicBoolean(false)
    /**
     * Latest push broadcast time in milliseconds. It is written only through
     * updateReceivePushTime, which never lowers it.
     */
    private val receivePushTime = AtomicLong(0)
    /**
     * Compared with receivePushTime on each tick: a push newer than this value, with more than
     * 2000 ms gone since this value, triggers a pull.
     */
    private val requestMessageTime = AtomicLong(0)

    /**
     * Wall-clock time when the last pull passed the frequency check. It is read and written only
     * while pullLock is held.
     */
    private var nextRequestTime: Long = 0

    /**
     * Binding returns no binder, but the call still counts as a request event.
     */
    override fun onBind(intent: Intent): IBinder? {
        recordRequestEvent("onBind")
        return null
    }


    private var receiver: NewMessageReceiver? = null
    /**
     * Holds the signal subscription and any pulls the receiver schedules. onDestroy clears it,
     * which disposes them.
     */
    private val disposables: CompositeDisposable = CompositeDisposable()

    override fun onCreate() {
        super.onCreate()

        // The receiver is registered before the early returns below, so onDestroy can unregister
        // it even when the message system never started.
        receiver = NewMessageReceiver()
        registerReceiver(
                receiver,
                IntentFilter().apply {
                    addAction("android.intent.action.newShopMessage")
                }
        )

        // With useTrack = true the event is also tracked and passed to sendLog. The
        // lastMessageTime in the text is the value from before this call updates it.
        recordRequestEvent("onCreate $lastMessageTime", useTrack = true)
        if (AppGlobals.isLogEnabled) {
            TrackManager.track("消息系统",
                    JSONObject().put("消息0", "消息系统开启")
            )
        }

        // Without a message system or a "redis message" source, no signal subscription is made and
        // this instance does not set timerDisposable. Only the broadcast receiver can then start
        // pulls.
        val messageSystem = MessageSystemFacade.getMessageSystem()
        if (messageSystem == null) {
            if (AppGlobals.isLogEnabled) {
                TrackManager.track("消息系统",
                        JSONObject().put("消息0", "onCreate: getMessageSystem返回null，消息系统未启动")
                )
            }
            return
        }

        val currentPolicy = messageSystem.policy()
        val newSignalSource = currentPolicy?.findSignalSource("redis message")

        if (newSignalSource == null) {
            if (AppGlobals.isLogEnabled) {
                TrackManager.track("消息系统",
                        JSONObject().put("消息0", "onCreate: currentPolicy或newSignalSource为null，消息系统未启动 currentPolicy=${messageSystem.policy()}")
                )
            }
            return
        }

        messageSystem.addSignalSource(newSignalSource)

        prepareReceiver()

        // doOnSubscribe stores the upstream disposable in the static timerDisposable, which
        // isTimerDisposed and stopTimer act on.
        disposables.add(
                newSignalSource.output()
                        .doOnSubscribe {
                            timerDisposable = it
                        }
                        .subscribe {
                            if (AppGlobals.isLogEnabled) {
                                TrackManager.track("消息系统",
                                        JSONObject().put("消息0", "signalSource触发 requestTimes=$requestTimes requestRage=$requestRange isGeTuiError=$getuiError isPulling=$isPulling")
                                )
                            }

                            // In JiGuang mode a scheduled pull happens every requestRange / 2
                            // ticks. Example with requestRange 120: the first tick (requestTimes
                            // -1) pulls and resets the counter to 0. Later ticks add 2, so on the
                            // 60th tick the counter reaches 120, 120 % 120 == 0, and it pulls
                            // again.
                            if (AppGlobals.isUseJiGuang) {
                                // getuiError only enforces a minimum of 10 here. With the default
                                // 120 the range is unchanged.
                                val requestRange = if (getuiError) requestRange.coerceAtLeast(10) else requestRange
                                // && binds tighter than ||, so this reads as (requestTimes > 0 &&
                                // divisible) || requestTimes < 0.
                                if (requestTimes > 0 && requestTimes % requestRange == 0 || requestTimes < 0) {
                                    if (AppGlobals.isLogEnabled) {
                                        TrackManager.track("消息系统",
                                                JSONObject().put("消息0", "个推是否异常 $getuiError 定时拉取 requestTimes=$requestTimes")
                                        )
                                    }
                                    // Scheduled pulls pass getuiError, so the frequency limit in
                                    // pullOssMessage applies to them only while that flag is
                                    // false.
                                    pullOssMessage(messageSystem, isGeTuiError = getuiError)
                                    recordRequestEvent("signalSource.output().subscribe")
                                    requestTimes = 0
                                } else {
                                    requestTimes += 2
                                    // Between scheduled pulls, a pull is tried if an earlier pull
                                    // found no network, or if a push arrived after the last
                                    // request time and more than 2000 ms have passed since that
                                    // request time.
                                    if (isNetworkError() || (System.currentTimeMillis() > getRequestMessageTime() + 2000 && getReceivePushTime() > getRequestMessageTime())) {
                                        if (checkNetworkAvailable() && !isPulling) {
                                            if (AppGlobals.isLogEnabled) {
                                                TrackManager.track("消息系统",
                                                        JSONObject().put("消息0", "推送触发拉取 networkError=$networkError receivePushTime=$receivePushTime requestMessageTime=$requestMessageTime")
                                                )
                                            }
                                            updateReceivePushTime(System.currentTimeMillis())
                                            // Passing true bypasses the frequency limit inside
                                            // pullOssMessage.
                                            pullOssMessage(messageSystem, true)
                                        } else {
                                            if (AppGlobals.isLogEnabled) {
                                                TrackManager.track("消息系统",
                                                        JSONObject().put("消息0", "跳过拉取 networkError=$networkError isPulling=$isPulling networkAvailable=${checkNetworkAvailable()} receivePushTime=$receivePushTime requestMessageTime=$requestMessageTime")
                                                )
                                            }
                                        }
                                    } else {
                                        if (AppGlobals.isLogEnabled) {
                                            TrackManager.track("消息系统",
                                                    JSONObject().put("消息0", "跳过拉取 networkError=$networkError isPulling=$isPulling networkAvailable=${checkNetworkAvailable()} receivePushTime=$receivePushTime requestMessageTime=$requestMessageTime")
                                            )
                                        }
                                    }
                                }
                            } else {
                                if (AppGlobals.isLogEnabled) {
                                    TrackManager.track("消息系统",
                                            JSONObject().put("消息0", "非极光模式拉取")
                                    )
                                }
                                // Other modes pull on every tick. The frequency limit never
                                // applies to them because it requires isUseJiGuang.
                                pullOssMessage(messageSystem, isGeTuiError = false)
                                recordRequestEvent("signalSource.output().subscribe")
                            }
                        }
        )
    }


    override fun onDestroy() {
        recordRequestEvent("onDestroy",useTrack = true)
        if (AppGlobals.isLogEnabled) {
            TrackManager.track("消息系统",
                    JSONObject().put("消息0", "消息系统关闭")
            )
        }
        // Stops the signal's upstream first, then unregisters the receiver, then disposes the
        // subscription and any scheduled pulls before the base teardown.
        stopTimer()
        receiver?.let { unregisterReceiver(it) }
        disposables.clear()
        super.onDestroy()
    }



    /**
     * Moves requestMessageTime forward with a compare-and-set loop, so concurrent callers keep the
     * latest value. An older timestamp leaves it alone: with current 5000 and timestamp 4000, the
     * loop exits at once with no write.
     */
    fun updateRequestMessageTime(timestamp: Long) {
        var current: Long
        do {
            current = requestMessageTime.get()
        } while (timestamp > current && !requestMessageTime.compareAndSet(current, timestamp))
    }

    /**
     * Same monotonic update as updateRequestMessageTime, applied to the push time that the
     * receiver and push-triggered ticks write.
     */
    private fun updateReceivePushTime(timestamp: Long) {
        var current: Long
        do {
            current = receivePushTime.get()
        } while (timestamp > current && !receivePushTime.compareAndSet(current, timestamp))
    }

    fun isNetworkError(): Boolean = networkError.get()

    /**
     * Instance flag. The companion's setNetworkError of the same name sets getuiError instead, and
     * unqualified calls inside this class resolve to this one.
     */
    fun setNetworkError(value: Boolean) {
        networkError.set(value)
    }

    fun getReceivePushTime(): Long = receivePushTime.get()

    fun getRequestMessageTime(): Long = requestMessageTime.get()

    /**
     * Returns false when the application is not a UtilApplication, otherwise the result of its
     * checkUsbSupport.
     */
    private fun checkNetworkAvailable(): Boolean {
        return (application as? UtilApplication)?.checkUsbSupport() ?: false
    }

    private fun prepareReceiver() {
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (AppGlobals.isLogEnabled) {
            TrackManager.track("消息系统",
                    JSONObject().put("消息0", "onStartCommand flags=$flags startId=$startId")
            )
        }
        recordRequestEvent("onStartCommand")
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * 后台主动拉取消息
     */
    private fun pullOssMessage(requestManager: RequestMessageManager, isGeTuiError: Boolean) {
        // The network is checked before the lock is taken, so an offline call returns at once and
        // marks networkError for a retry on a later tick.
        if (AppGlobals.isLogEnabled) {
            TrackManager.track("消息系统",
                    JSONObject().put("消息0", "pullOssMessage开始 isMustRequest=$isGeTuiError isGeTuiError=$getuiError  networkAvailable=${checkNetworkAvailable()} isPulling=$isPulling")
            )
        }

        if (!checkNetworkAvailable()) {
            if (AppGlobals.isLogEnabled) {
                TrackManager.track("消息系统",
                        JSONObject().put("消息0", "pullOssMessage: 网络不可用，标记networkError")
                )
            }
            setNetworkError(true)
            return
        }

        // Use try-finally to ensure lock release
        pullLock.lock()
        // isPulling reads this lock, so it is true while any thread is inside this block. The
        // frequency-limit return below also unlocks through finally.
        try {
            // Check frequency limit
            if (AppGlobals.isUseJiGuang &&
                    !isGeTuiError &&
                    requestRange >= 10 &&
                    System.currentTimeMillis() - nextRequestTime < requestRange / 2) {
                // The limit applies only in JiGuang mode, to calls with isGeTuiError false and
                // ranges of 10 or more. It compares elapsed milliseconds since nextRequestTime
                // with requestRange / 2 in integer division, which is 60 for the default 120.
                if (AppGlobals.isLogEnabled) {
                    TrackManager.track("消息系统",
                            JSONObject().put("消息0", "pullOssMessage: 频率限制跳过 nextRequestTime=$nextRequestTime requestRage=$requestRange")
                    )
                }
                return
            }

            // Recorded before the task is built, so the next limit check measures from the start
            // of this pull.
            nextRequestTime = System.currentTimeMillis()

            // The task gets this service as context and is executed while the lock is still held.
            // The common parameters fall back to an empty JSON object string when the init entity
            // or its callback is absent.
            MessageRequestTask(
                    NewMessageTaskEntity(
                            context = this,
                            newMessageCallback = object : MessageRequestTask.MessageListener {
                                override fun consumeMessage(
                                        json: String?,
                                        data: String,
                                        msgId: String
                                ): Boolean {
                                    // Every callback of the request manager whose matches accepts
                                    // the json source receives data and msgId. A null json reaches
                                    // none, and true is returned either way.
                                    json?.let { source ->
                                        requestManager.callbacks().forEach {
                                            if (it.matches(source)) {
                                                it.onMessage(data, msgId)
                                            }
                                        }
                                    }
                                    return true
                                }

                                override fun onMessageReceived(CMessages: JsonEntry?) {

                                }
                            },
                            commonRequestParameter = MessageSystemFacade.getNewMessageInitEntity()?.callback?.getValue()
                                    ?: JSONObject().toString()
                    )
            ).execute()


        } catch (e: Exception) {
            if (AppGlobals.isLogEnabled) {
                TrackManager.track("消息系统",
                        JSONObject().put("消息0", "pullOssMessage异常: ${e.message}")
                )
            }
            // Exceptions from building or executing the task are tracked and logged, not rethrown,
            // and the lock is still released.
            Logger3.logException(e)
        } finally {
            pullLock.unlock()
        }
    }

    /**
     * onReceive runs on the main thread, so the actual pull is moved to the io scheduler.
     */
    private inner class NewMessageReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Logger3.log(TAG, "NewMessageReceiver")
            val action = intent.action
            if (AppGlobals.isLogEnabled) {
                TrackManager.track("消息系统",
                        JSONObject().put("消息0", "NewMessageReceiver action=$action networkError=$networkError isPulling=$isPulling")
                )
            }
            if ("android.intent.action.newShopMessage" == action) {
                Logger3.log(TAG, "receive new message")

                // The push time is recorded even when no pull starts here, so a later tick can
                // still pull for this push.
                updateReceivePushTime(System.currentTimeMillis())

                // A push starts an immediate pull only in JiGuang mode, with no network error
                // recorded and no pull in progress. Passing true skips the frequency limit.
                if (AppGlobals.isUseJiGuang && !isNetworkError() && !isPulling) {
                    if (AppGlobals.isLogEnabled) {
                        TrackManager.track("消息系统",
                                JSONObject().put("消息0", "NewMessageReceiver: 触发异步拉取")
                        )
                    }
                    // The scheduled disposable is added to disposables, so onDestroy can cancel a
                    // pull that has not started yet.
                    disposables.add(
                            Schedulers.io().scheduleDirect(Runnable {
                                pullOssMessage(MessageSystemFacade.getMessageSystem(), true)
                            })
                    )
                } else {
                    if (AppGlobals.isLogEnabled) {
                        TrackManager.track("消息系统",
                                JSONObject().put("消息0", "NewMessageReceiver: 跳过拉取 isUseJiGuang=${AppGlobals.isUseJiGuang} networkError=$networkError isPulling=$isPulling")
                        )
                    }
                }
            }
        }
    }


    companion object {
        private const val TAG = "LqkRequestMessageService"
        /**
         * Time of the last recorded event or timer check, in milliseconds. isNeedToRestart
         * measures silence from it.
         */
        @Volatile
        var lastMessageTime: Long = 0
        /**
         * Push-channel error flag. It decides whether scheduled pulls pass isGeTuiError = true and
         * so skip the frequency limit.
         */
        var getuiError = false
        /**
         * Static and shared across instances: the disposable of the current signal subscription,
         * or null after stopTimer.
         */
        var timerDisposable: Disposable? = null
        /**
         * Sets the tick spacing of scheduled pulls, the frequency limit and the silence threshold
         * in isNeedToRestart.
         */
        var requestRange = 120
        /** Held while a pull runs; Android keeps one instance of a service, so one lock serves it. */
        private val pullLock = ReentrantLock()
        /** The name of the last request event, for the service check's log. */
        @Volatile
        private var lastRequestTag: String = ""

        fun getLastRequestTag(): String = lastRequestTag

        /**
         * True while any thread holds pullLock, not only the calling thread.
         */
        fun isPulling(): Boolean = pullLock.isLocked

        /** The poll timer stopped or went silent too long (see isNeedToRestart). */
        fun isTimerError(): Boolean = isNeedToRestart

        fun isGetuiError(): Boolean = getuiError

        /** The push channel's state as the service check finds it; while in error the signal pulls more often. */
        fun setNetworkError(value: Boolean) {
            getuiError = value
        }

        /**
         * Builds a TimeIntervalSingle through reflection and its no-arg constructor, and calls
         * restartTimeIntervalSingle only when its isNeedToRestart returns true. Any failure, such
         * as a missing class, is logged and swallowed.
         */
        private fun restartTimer() {
            try {
                val c = Class.forName("com.ixsalia.main.TimeIntervalSingle")

                val constructor = c.getDeclaredConstructor()
                constructor.isAccessible = true
                val timeInterval = constructor.newInstance()

                val methodName1 = c.getDeclaredMethod("isNeedToRestart")
                methodName1.isAccessible = true
                if (methodName1.invoke(timeInterval) as Boolean) {
                    val methodName2 = c.getDeclaredMethod("restartTimeIntervalSingle")
                    methodName2.isAccessible = true
                    methodName2.invoke(timeInterval)
                }
            } catch (e: Exception) {
                Log2.logException(e)
            }
        }

        /**
         * restartTimer runs first, then the tag and time are refreshed. Only useTrack adds
         * tracking and sendLog.
         */
        fun recordRequestEvent(name: String, useTrack: Boolean = false) {
            restartTimer()
            lastRequestTag = name
            lastMessageTime = System.currentTimeMillis()
            if (useTrack) {
                TrackManager.track(TAG, JSONObject().put("name", name))
                sendLog(name)
            }
        }


        /**
         * Refreshes lastMessageTime on every call, even when check is false. check only controls
         * tracking and sendLog.
         */
        fun recordTimerCheck(name: String, check: Boolean) {
            lastMessageTime = System.currentTimeMillis()
            if (check) {
                TrackManager.track(TAG, JSONObject().put("name", name))
                sendLog(name)
            }
        }

        /**
         * True when no subscription is stored or the stored one is disposed.
         */
        val isTimerDisposed get() = timerDisposable?.isDisposed ?: true

        /**
         * Reading this getter has side effects: through recordTimerCheck it resets lastMessageTime
         * to now, so two reads in a row measure silence from the earlier read. tmp is taken before
         * that reset.
         */
        val isNeedToRestart: Boolean
            get() {
                if (isTimerDisposed) {
                    recordTimerCheck("Service Timer isDisposed ${isTimerDisposed}", true)
                    if (AppGlobals.isLogEnabled) {
                        TrackManager.track("消息系统",
                                JSONObject().put("消息0", "isNeedToRestart: Timer已Disposed")
                        )
                    }
                    return true
                }
                val tmp = System.currentTimeMillis() - lastMessageTime
                val result: Boolean
                if (AppGlobals.isUseJiGuang) {
                    // The range is raised to at least 60, and the threshold is (range + 10)
                    // seconds, so the default 120 gives 130000 ms.
                    val requestRange = if (requestRange < 60) 60 else requestRange
                    result = tmp > (requestRange + 10) * 1000
                } else {
                    //非极光模式属于需要拉取模式，固定70秒
                    result = tmp > 70 * 1000
                }
                recordTimerCheck("Service Timer isNeedToRestart $result $lastMessageTime", result)
                if (AppGlobals.isLogEnabled) {
                    TrackManager.track("消息系统",
                            JSONObject().put("消息0", "isNeedToRestart: $result 时间差: $tmp")
                    )
                }
                return result
            }

        /**
         * Disposes only a live disposable and always clears the reference, so a second call does
         * nothing.
         */
        fun stopTimer() {
            timerDisposable?.run {
                if (!isDisposed)
                    dispose()
            }
            timerDisposable = null
        }

        /**
         * Calls sendLogToAli(info) through reflection on a new TimeIntervalSingle. Failures are
         * logged and swallowed.
         */
        fun sendLog(info: String) {
            try {
                val c = Class.forName("com.ixsalia.main.TimeIntervalSingle")

                val constructor = c.getDeclaredConstructor()
                constructor.isAccessible = true
                val timeInterval = constructor.newInstance()

                val methodName1 = c.getDeclaredMethod("sendLogToAli", String::class.java)
                methodName1.isAccessible = true
                methodName1.invoke(timeInterval, info)

            } catch (e: Exception) {
                Log2.logException(e)
            }
        }
    }

    /**
     * 是否正在请求消息
     */
    val isPulling: Boolean get() = pullLock.isLocked


}
