/*
 * Runs a process-wide 10-second RxJava timer that does periodic point-of-sale housekeeping. Each
 * tick first runs network, payment-status, backup and sale-date work on an IO thread, then socket,
 * login-age and advert-heartbeat checks on the main thread. A shared tick counter is reset on
 * subscribe and wrapped after one day's worth of ticks, and each task runs only when the counter
 * is a multiple of its period in ticks. Every step stamps timeIntervalSingleExecutionTime, and
 * isNeedToRestart compares that stamp with a 70-second limit so checkAllTimer can rebuild a
 * stalled or disposed timer.
 */
package com.ixsalia.main

import android.content.Intent
import app.common.net.time.ServerTimeFetcher
import app.pay.brand.BrandManage
import app.jaldevia.TrackLogger
import app.pos.order.PromotionManager
import app.pos.service.ServiceUtils
import com.ixsalia.backup.BackupFileManager
import com.ixsalia.basic.RootApplication
import com.ixsalia.db.bpartnercharge.TemplateDao
import com.ixsalia.db.util.NetworkMonitor
import com.ixsalia.dualscreenadvert.AdvertManage
import com.ixsalia.print.dualscreen.DualScreenService
import com.ixsalia.report.onlinepay.SearchOrderPayStateTask
import com.ixsalia.report.onlinepay.SearchReturnOrderPayStateTask
import com.ixsalia.report.onlinepay.SearchTakeOrderPayStateTask
import com.ixsalia.socket.SocketClient
import com.ixsalia.socket.entity.SocketInfoEntity
import com.ixsalia.takeaway.TakeOutOrderHelper
import com.ixsalia.takeaway.TakeawayOrderStore
import com.ixsalia.util.CommonUtil
import com.ixsalia.util.NetworkUtils
import com.ixsalia.util.SocketInfoUtil
import com.ixsalia.util.getui.GeTuiManager
import com.ixsalia.util.logger.AliLog
import com.ixsalia.util.message.request.LqkRequestMessageService
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import java.util.concurrent.TimeUnit

/**
 * All state lives in this singleton: count is written by the IO-thread map and read by tasks on
 * both threads.
 */
object TimeIntervalSingle {

    private val TAG = TimeIntervalSingle::class.java.simpleName;
    /**
     * convertMinutesByTime assumes a tick every TIME seconds, matching the hard-coded 10 in
     * interval, so one minute is 60 / 10 = 6 ticks.
     */
    private val TIME = 10L; //定时器间隔（秒）

    /*** 是否有正在上传结算单 */
    var isUploadedTransactionDataNow = false
    /*** 服务器VIP到期时间，为-2表示未拿到VIP过期时间*/
    var shopVipExpireTime = -2L
    /*** 当前时间戳 */
    var currentTimestamp: Long = 0
    /*** 上传结算单是否已升级模板 */
    var isUpgradeTemplate = false
    /**
     * Ranges from 1 to 8640 while the timer runs, because 1440 minutes converts to 8640 ticks and
     * the next tick resets it to 0 before incrementing to 1.
     */
    private var count: Long = 0                                                         //定时器计时次数统计
    /**
     * Set in doOnSubscribe and never cleared; a null value counts as disposed in isDisposed.
     */
    var mDisposable: Disposable? = null
    //定时器最近一次执行的时间
    @Volatile
    var timeIntervalSingleExecutionTime: Long = 0L

    /**
     * Reread from preferences each time interval() starts a timer, so changing the setting takes
     * effect only on the next restart.
     */
    var timeIntervalDebug = false

    //结算单支付状态查询
    private val orderPayStateTask: SearchOrderPayStateTask by lazy { SearchOrderPayStateTask(RootApplication.getApplication().applicationContext) }
    //外卖订单支付状态查询
    private val takeOrderPayStateTask: SearchTakeOrderPayStateTask by lazy { SearchTakeOrderPayStateTask(RootApplication.getApplication().applicationContext) }
    //退货订单支付状态查询
    private val returnOrderPayStateTask: SearchReturnOrderPayStateTask by lazy { SearchReturnOrderPayStateTask(RootApplication.getApplication().applicationContext) }
    /**
     * These four tasks are built lazily with the application context on first use, which may
     * happen on the IO thread, the main thread, or in an add/clear ignore call.
     */
    private val saleDateLimitTask: SaleDateLimitNotifier by lazy { SaleDateLimitNotifier(RootApplication.getApplication().applicationContext) }

    /**
     * 分钟数转为定时器计数次数
     */
    private fun convertMinutesByTime(minutes: Long): Long = minutes * 60 / TIME

    /**
     * Looks the message service up by class-name string; if it is not running, or its internal
     * timer reports an error, the message client is stopped and started again and the event is
     * logged as important. Every branch also stamps the execution time.
     */
    private fun isNeedRestartService() {
        try {
            val recent = ServiceUtils.isServiceRunning("com.ixsalia.util.message.request.LqkRequestMessageService")
            if (!recent) { //服务不存在
                executionNameAndTime("服务异常 " + LqkRequestMessageService.getLastRequestTag()
                    + " " + LqkRequestMessageService.isPulling(), true);

                RootApplication.getApplication().messageClient.stop()
                RootApplication.getApplication().messageClient.start()

            } else if (LqkRequestMessageService.isTimerError()) {
                executionNameAndTime("服务正常,Timer异常 " + LqkRequestMessageService.getLastRequestTag()
                    + " " + LqkRequestMessageService.isPulling(), true);

                RootApplication.getApplication().messageClient.stop()
                RootApplication.getApplication().messageClient.start()

            } else {
                executionNameAndTime("服务正常,Timer正常 " + LqkRequestMessageService.getLastRequestTag());
            }
        } catch (e: Exception) {
            // Android's background-start refusal is expected here, so it is recorded as an info
            // line instead of a throwable.
            if (e.message.orEmpty().contains("Not allowed to start service")) {
                TrackLogger.trackInfoLog("isNeedRestartService", e.message.orEmpty())
            } else {
                TrackLogger.logThrowable(e)
            }
        }
    }

    /**
     * 检查服务状态后记录执行时间
     */
    private fun checkExecutionNameAndTime(name: String, isImportant: Boolean = false) {
        // Probes the message service before stamping, so each tick, which calls this several
        // times, re-checks that service repeatedly.
        isNeedRestartService()
        timeIntervalSingleExecutionTime = System.currentTimeMillis()
        if (isImportant) {
            TrackLogger.trackInfoLog("TimeIntervalSingle", name)
            sendLogToAli(name)
        }
    }

    /**
     * Stamps without probing the service; only important names reach TrackLogger and the remote
     * log.
     */
    fun executionNameAndTime(name: String, isImportant: Boolean = false) {
        timeIntervalSingleExecutionTime = System.currentTimeMillis()
        if (isImportant) {
            TrackLogger.trackInfoLog("TimeIntervalSingle", name)
            sendLogToAli(name)
        }
    }

    /**
     * 判断一个定时器是否被中断
     */
    val isDisposed: Boolean
        get() = mDisposable?.isDisposed ?: true

    fun sendLogToAli(info: String) {
        CommonUtil.sendLog(
            AliLog.Source.ANDROID_CLIENT,
            CommonUtil.LogType.POS_ABNORMAL_LOG,
            info
        )
    }

    /**
     * Logs the old stamp before interval() replaces the timer, which shows how long the previous
     * timer had been silent.
     */
    fun restartTimeIntervalSingle() {
        executionNameAndTime("restartTimeIntervalSingle " + timeIntervalSingleExecutionTime, true)
        interval()
        checkExecutionNameAndTime("restartTimeIntervalSingle " + timeIntervalSingleExecutionTime)
    }

    /**
     * 检测定时器
     */
    fun checkAllTimer() {
        // Reading isNeedToRestart logs and restamps, so when the timer is healthy this only
        // re-probes the message service.
        if (isNeedToRestart) {
            interval()
        } else {
            isNeedRestartService()
        }
    }

    /**
     * 判断是否需要重启Timer
     */
    val isNeedToRestart: Boolean
        get() {
            // A null disposable also counts here, so the first check before any timer exists
            // reports that a restart is needed.
            if (isDisposed) {
                executionNameAndTime("Timer Interval isDisposed " + isDisposed, true)
                return true;
            } else {
                var i = System.currentTimeMillis() - timeIntervalSingleExecutionTime;
                // 70000 ms is seven missed 10-second ticks. Example: stamp at 0 s, check at 75 s
                // gives 75000 > 70000, so the result is true. The getter itself restamps on the
                // next line, so an immediate second read returns false.
                val needRestart = i > 70000
                executionNameAndTime("Timer Interval isNeedToRestart " + needRestart + " " + timeIntervalSingleExecutionTime, needRestart)
                return needRestart

            }
        }

    /**
     * Cancels any earlier subscription first, so only one timer runs. The first emission comes 10
     * s after subscribing. An exception from either tick handler ends the stream in the error
     * callback, and stamping then stops, so after 70 s isNeedToRestart reports true.
     */
    fun interval(): Disposable? {
        checkExecutionNameAndTime("interval 开始 " + timeIntervalSingleExecutionTime, true)
        timerCancel()
        timeIntervalDebug = RootApplication.getIxsaliaPreferenceManager().isTimeIntervalDebug

        // Emissions are produced on the IO scheduler passed to interval.
        return Observable.interval(10, TimeUnit.SECONDS, Schedulers.io())//每10秒钟执行,计时从订阅开始算起
            .subscribeOn(Schedulers.io())
            .map { it: Long? ->

                if (count == convertMinutesByTime(1440)) {//1440分钟=一天24小时
                    //计数达到一天就归0
                    count = 0
                }
                // Postfix increment returns the old value: the first tick emits 0 downstream while
                // the field, which the tasks read, is already 1. The emitted value is only passed
                // through.
                count++
            }
            .doOnSubscribe { disposable ->
                count = 0
                // Storing the disposable at subscription time lets timerCancel and isDisposed see
                // this timer before its first tick.
                mDisposable = disposable
            }
            .map {
                //IO线程执行的任务
                ioThreadInterval(it)
            }
            .observeOn(AndroidSchedulers.mainThread())//切换为到主线程
            .subscribe(
                {
                    //主线程执行的任务
                    mainThreadInterval()
                },
                {
                    //只有错误了才会到这里
                    TrackLogger.logThrowable(it)
                }
            )
    }

    /**
     * io里面做的事情
     */
    private fun ioThreadInterval(l: Long): Long {
        // Work that needs the server is skipped when NetworkMonitor reports no connection, but the
        // backup and sale-date broadcast still run. The value is returned unchanged, so the
        // main-thread stage fires once per tick.
        checkExecutionNameAndTime("单次IO开始执行定时任务")
        if (timeIntervalDebug) {
            TrackLogger.trackInfoLog("TimeIntervalSingle", "开始执行定时任务")
        }

        if (NetworkMonitor.getInstance().isConnected) {
            checkGetTuiState()
            executeGetServerTime()
            executeAutoOrderPayStateTask() // 结算单
        }

        executeAutoBackup()
        saleDateLimitTask.sendDataChangedBroadcast()
        checkExecutionNameAndTime("单次IO结束执行定时任务")
        return l
    }

    /**
     * 主线程做的事情
     */
    private fun mainThreadInterval() {
        // Uses NetworkUtils for its check, which is independent of the NetworkMonitor check on the
        // IO side. The socket, login and advert checks run with or without a network.
        checkExecutionNameAndTime("单次Main开始执行定时任务")

        if (NetworkUtils.isNetworkAvailable(RootApplication.getApplication())) {
            executeAutoTakeOrderPayStateTask()
            executeAutoReturnOrderPayStateTask()
            executeAutoConfirmTakeawayOrder()//外卖订单

        }
        checkSocket()//定时查询socket重连
        checkLoginTime()//定时查询登录时间（7天）
        checkAdvertHeartBeat()//定时检查广告心跳（1天）
        checkExecutionNameAndTime("单次Main结束执行定时任务")
    }

    /**
     * Runs at one-minute ticks, only when the brand is enabled and the dual-screen service is
     * running, and only once the stored heartbeat time is more than a day old.
     */
    private fun checkAdvertHeartBeat() {
        if (!isShouldExecute(count, 1)) {
            return;
        }
        if (!BrandManage.getInstance().isBrandEnabled) {
            return
        }
        if (!DualScreenService.isRunning(RootApplication.getApplication())) {
            return
        }
        val now = System.currentTimeMillis()
        var dbHelper = RootApplication.getIxsaliaPreferenceManager();
        val heartBeatTime = dbHelper
            .uploadAdvertHeartBeatTime
        // 24 * 60 * 60 * 1000 = 86,400,000 ms, which fits in Int before it is widened for the
        // comparison.
        if (now - heartBeatTime <= 24 * 60 * 60 * 1000) {
            return
        }
        checkExecutionNameAndTime("检查广告心跳")
        try {
            AdvertManage.getInstance().sendHeartBeat {
                // The time is stored only inside the callback, so until that callback runs, every
                // later one-minute check sends another heartbeat.
                RootApplication.getIxsaliaPreferenceManager().setAdvertHeartBeatTime(System.currentTimeMillis())
            }
        } catch (ex: Exception) {
            TrackLogger.logThrowable(ex)
        }
    }

    private fun checkLoginTime() {
        if (!isShouldExecute(count, 1)) {
            return;
        }
        val now = System.currentTimeMillis()
        val dbHelper = RootApplication.getIxsaliaPreferenceManager()
        val lastLoginTime = dbHelper.lastLoginTime
        // 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms still fits in Int. A stored login time of 0
        // always exceeds it, so the broadcast repeats every minute until the login time changes.
        if (now - lastLoginTime <= 7 * 24 * 60 * 60 * 1000) {
            return;
        }
        checkExecutionNameAndTime("检查登录")
        try {
            val intent = Intent("pos_shut_down")
            RootApplication.getApplication().sendBroadcast(intent)
        } catch (ex: Exception) {
            TrackLogger.logThrowable(ex)
        }
    }

    /**
     * Reconnects once a minute only while disconnected and only if the stored socket settings are
     * enabled.
     */
    private fun checkSocket() {
        if (!isShouldExecute(count, 1)) {
            return
        }
        if (!SocketClient.isConnected()) {
            val entity: SocketInfoEntity = SocketInfoUtil.getSocketInfo()
            if (entity.isEnable) {
                SocketClient.connect(entity)
            }
        }
    }

    /**
     * 检查个推状态
     */
    private fun checkGetTuiState() {
        // The shared getuiError flag records the previous state, so the status is logged only when
        // it flips. Meanwhile an offline client is re-initialised every minute.
        if (!isShouldExecute(count, 1)) {
            return
        }
        val isGetuiError = LqkRequestMessageService.getuiError
        if (GeTuiManager.isOnlineState) {
            LqkRequestMessageService.getuiError = false
            if (isGetuiError) {
                TrackLogger.trackInfoLog("个推状态 ", "正常")
            }
        } else {
            GeTuiManager.init(RootApplication.getApplication().applicationContext)
            LqkRequestMessageService.getuiError = true
            if (!isGetuiError) {
                TrackLogger.trackInfoLog("个推状态 ", "异常")
            }
        }
    }


    /**
     * 自动接单
     */
    private fun executeAutoConfirmTakeawayOrder() {
        // Handles at most one item from TakeawayOrderStore per minute; a null result means nothing
        // is done on that tick.
        if (!isShouldExecute(count, 1)) return
        TakeawayOrderStore.pollOrder()?.run {
            TakeOutOrderHelper.queryAbnormalOrders(first, second.toString(), true)
        }
    }

    /*** 退货订单支付状态轮询 */
    private fun executeAutoReturnOrderPayStateTask() {
        // Fast polling gives a 1-minute period (6 ticks); otherwise it is 5 minutes (30 ticks).
        val minute = if (BrandManage.getInstance().isFastPolling) 1L else 5L
        if (!isShouldExecute(count, minute)) return
        checkExecutionNameAndTime("执行退货订单轮询")
        try {
            returnOrderPayStateTask.execute()
        } catch (ex: Exception) {
            TrackLogger.logThrowable(ex)
        }
    }


    /**
     * Forwards the order number to the return-order task, creating that task if it has not been
     * built yet.
     */
    fun addIgnoreReturnOrderNo(orderNo: String) {
        returnOrderPayStateTask.addIgnoreOrderNo(orderNo)
    }

    fun clearIgnoreReturnOrderNo() {
        returnOrderPayStateTask.clearIgnoreOrderNo();
    }

    /*** 结算订单支付状态查询 */
    private fun executeAutoOrderPayStateTask() {
        // Unlike the other payment polls, this runs on the IO thread and only while NetworkMonitor
        // reports a connection.
        if (!isShouldExecute(count, 1)) return
        checkExecutionNameAndTime("执行结算订单支付状态查询")
        if (timeIntervalDebug) {
            TrackLogger.trackInfoLog("TimeIntervalSingle", "开始执行订单轮询任务")
        }
        try {
            orderPayStateTask.execute()
        } catch (ex: Exception) {
            TrackLogger.logThrowable(ex)
        }
    }

    fun addIgnoreSettlementOrderNo(orderNo: String) {
        orderPayStateTask.addIgnoreOrderNo(orderNo)
    }

    fun clearIgnoreSettlementOrderNo() {
        orderPayStateTask.clearIgnoreOrderNo();
    }

    /*** 外卖订单支付状态轮询 */
    private fun executeAutoTakeOrderPayStateTask() {
        // Same 1- or 5-minute cadence as the return-order poll, but runs on the main thread.
        var minute = if (BrandManage.getInstance().isFastPolling) 1L else 5L
        if (!isShouldExecute(count, minute)) return
        checkExecutionNameAndTime("执行结算订单轮询")
        try {
            takeOrderPayStateTask.execute()
        } catch (ex: Exception) {
            TrackLogger.logThrowable(ex)
        }
    }

    fun addIgnoreTakeOrderNo(orderNo: String) {
        takeOrderPayStateTask.addIgnoreOrderNo(orderNo)
    }

    fun clearIgnoreTakeOrderNo() {
        takeOrderPayStateTask.clearIgnoreOrderNo();
    }

    /**
     * 自动在后台备份数据库
     */
    private fun executeAutoBackup() {
        val dbHelper = RootApplication.getIxsaliaPreferenceManager()
        val autoBackupEnabled = dbHelper.isAutoBackupEnabled
        if (autoBackupEnabled) {
            val dbHelper1 = RootApplication.getIxsaliaPreferenceManager()
            val interval = dbHelper1.autoBackupInterval
            // The stored interval is multiplied by 60 before conversion, so it is treated as
            // hours: 2 gives 120 minutes, which is 720 ticks.
            if (isShouldExecute(count, interval.toLong() * 60)) {
                checkExecutionNameAndTime("执行备份")
                // 增加备份API调用统计信息
                PosControl.sendStoreActivityStatistics(
                    "cashier_data_auto_backup"
                )
                try {
                    BackupFileManager.autoBackup()
                } catch (ex: Exception) {
                    TrackLogger.logThrowable(ex)
                }
            }
        }
    }

    /**
     * 是否需要执行
     *
     * @param count   计数值
     * @param minutes 分钟
     */
    private fun isShouldExecute(count: Long, minutes: Long): Boolean {
        // Example: 5 minutes gives 30 ticks, so this is true at counts 30, 60 and so on. Because
        // count starts at 1, each task first runs after one full period, not at startup.
        return count % convertMinutesByTime(minutes) == 0L
    }

    /**
     * 执行获取服务器时间
     */
    private fun executeGetServerTime() {
        // Does nothing unless the brand is active, and otherwise runs every 5 minutes, or on every
        // tick while the expiry time is 0.
        if (!BrandManage.getInstance().isBrandActive) return
        if (!isShouldExecute(count, 5) && shopVipExpireTime != 0L) return // 每5分钟或者VIP到期时间为0时才执行，否则退出
        // Preferences and promotion delays are loaded only while the expiry time is still the -2
        // marker. If preferences return -2 again, the load repeats on the next run.
        if (shopVipExpireTime == -2L) {
            shopVipExpireTime = RootApplication.getIxsaliaPreferenceManager().vipExpireTime
            PromotionManager.setMinDelay(
                RootApplication.getIxsaliaPreferenceManager().minDelay)
            PromotionManager.setMaxDelay(
                RootApplication.getIxsaliaPreferenceManager().maxDelay)
        }
        if (shopVipExpireTime < 0) {
            PromotionManager.setSyncRunning(true)
            return
        }
        // A null result leaves both the stored server time and the sync state unchanged. Sync
        // keeps running only while server time is at or before the VIP expiry time.
        val serverTime = ServerTimeFetcher.fetchServerTime()
        if (serverTime != null) {
            RootApplication.getIxsaliaPreferenceManager().serverTime = serverTime
            PromotionManager
                .setSyncRunning(serverTime <= shopVipExpireTime) // 根据服务器时间是否超过VIP到期时间决定同步状态
        }
    }

    /**
     * 删除发送超过2次的订单信息
     */
    fun deleteSendError() {
        // The DAO is closed in finally, so it is released whether or not the delete throws.
        val orderTemplateDao = TemplateDao(RootApplication.getApplication())
        try {
            val n = orderTemplateDao.deleteUsedTemplates()//删除已经查询2次的订单
            TrackLogger.trackInfoLog(TAG, "删除超过两次查询的数据$n")
        } catch (ex: Exception) {
            TrackLogger.logThrowable(ex)
            ex.printStackTrace()
        } finally {
            orderTemplateDao.close()
        }
    }

    /**
     * 定时处理结算单
     */
    private fun executeOrderChanges() {
        // Precedence is a || (b && !c): the method returns while an upload is in progress, or when
        // the template is already upgraded and this is not a one-minute tick.
        if (isUploadedTransactionDataNow || isUpgradeTemplate && !isShouldExecute(count, 1)) {
            return
        }
        //模板未升级，进行模板升级
        if (!isUpgradeTemplate) {
            // The flag and the stored preference are set before uploading, so the upgrade path
            // runs once per process. clearTemplates then runs whatever failure ids execute
            // returns.
            isUpgradeTemplate = true
            val dbHelper = RootApplication.getIxsaliaPreferenceManager()
            dbHelper.setTemplateUpgraded(true)
            execute(true)
            //模板升级完成，清空旧模板数据
            TemplateDao(RootApplication.getApplication()).use { templateDao -> templateDao.clearTemplates() }
        } else {
            execute(false)
        }
    }

    /**
     * 上传未上传的结算单
     *
     * @param isUpgrade 是否查询全部
     * @return 上传失败的id
     */
    private fun execute(isUpgrade: Boolean): ArrayList<Long> {
        // Uploads each row one at a time, then deletes the successful rows and increments the use
        // count of failed rows in two batch calls. Rows skipped after isUploadedTransactionDataNow
        // turns true are neither deleted nor counted. If an exception occurs, the ids collected so
        // far are returned, and the batch updates may not have run.
        val templateDao = TemplateDao(RootApplication.getApplication())
        val collect = ArrayList<Long>()
        try {
            val success = ArrayList<Long>()
            val list = templateDao.queryTemplates(isUpgrade)
            if (!list.isEmpty()) {
                for (orderOdcUploadEntity in list) {
                    if (isUploadedTransactionDataNow) {
                        continue
                    }
                    val response = PosActivitySettlementModel.uploadOrder(orderOdcUploadEntity.orderNo, true, true)
                    if (response.lqkResponse.isSuccess) {
                        //上传完成则删除
                        success.add(orderOdcUploadEntity.id)
                        TrackLogger.trackInfoLog(TAG, "上传成功id:" + orderOdcUploadEntity.id + " 订单号:" + orderOdcUploadEntity.orderNo + " ")
                    } else {//记录请求失败次数
                        collect.add(orderOdcUploadEntity.id)
                        TrackLogger.trackInfoLog(TAG, "上传失败id:" + orderOdcUploadEntity.id + " 订单号:" + orderOdcUploadEntity.orderNo + " ")
                    }
                }
                if (!success.isEmpty()) {
                    val n = templateDao.deleteTemplates(success)
                    TrackLogger.trackInfoLog(TAG, "删除成功的订单号 :$n ")
                }
                if (!collect.isEmpty()) {
                    val n = templateDao.incrementUsedTimesByIds(collect)
                    TrackLogger.trackInfoLog(TAG, "更新请求失败的次数 :$n ")
                }
            }
        } catch (ex: Exception) {
            TrackLogger.logThrowable(ex)
            ex.printStackTrace()
        } finally {
            templateDao.close()
        }
        return collect
    }

    /**
     * Reads the field into a local so the null check and dispose act on the same reference.
     * Because mDisposable is left set, isDisposed reports true afterwards.
     */
    fun timerCancel() {
        val disposable = mDisposable
        if (disposable != null) {
            if (!disposable.isDisposed) {
                disposable.dispose()
            }
        }
    }
}
