/*
 * Runs dual-screen advertising from one process-wide instance that holds the application context,
 * the device registration data, an experience-report timer and a play scheduler. `init` or
 * `initialize` must run first. `registerDevice` then builds the device entity and either registers
 * it remotely or only reports the client online. Both paths lead to `loadStrategy`, which stores
 * the fetched strategy in the scheduler and broadcasts switch changes. `startAdvert` creates a
 * fresh play-log counter and starts the scheduler. The scheduler's callbacks pass through
 * `DualScreenGate` and come back into `getAdvertiserAdapter`, which caches one playback adapter
 * per platform id. The `enabled` flag, toggled by `stop` and `resume`, decides whether
 * registration goes on to fetch a strategy.
 */
package com.ixsalia.dualscreenadvert

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Build
import app.jaldevia.TrackLogger
import com.ixsalia.basic.RootApplication
import com.ixsalia.db.schema.ShopInfoDb
import com.ixsalia.dualscreenadvert.advert.jdmoemdia.JdMomediaAdvert
import com.ixsalia.dualscreenadvert.advert.lejuliang.LeJuLiangAdvert
import com.ixsalia.dualscreenadvert.advert.pxb.PingXiaoBaoAdvert
import com.ixsalia.dualscreenadvert.advert.ruiqi.RuiQiAdvert
import com.ixsalia.dualscreenadvert.advert.simulation.SimulationAdvertPlayer
import com.ixsalia.dualscreenadvert.advert.request.ZmAdvertSession
import com.ixsalia.dualscreenadvert.cache.AdvertCacheEntity
import com.ixsalia.dualscreenadvert.cache.LruCache
import com.ixsalia.dualscreenadvert.entity.AdvertDeviceEntity
import com.ixsalia.dualscreenadvert.entity.AdvertiserInfo
import com.ixsalia.dualscreenadvert.entity.ShopInfo
import com.ixsalia.dualscreenadvert.executor.AdvertExecutor
import com.ixsalia.dualscreenadvert.expreport.ExpReportTimer
import com.ixsalia.dualscreenadvert.network.AdvertNetworkClient
import com.ixsalia.dualscreenadvert.network.LqkAdvertNetWorkResponse
import com.ixsalia.dualscreenadvert.network.RetrofitHolder
import com.ixsalia.dualscreenadvert.network.api.LqkAdvertApi
import com.ixsalia.dualscreenadvert.network.request.ClientOnlineRequest
import com.ixsalia.dualscreenadvert.network.request.CommonParametersEntity
import com.ixsalia.dualscreenadvert.network.request.ReportPlayerLogRequest
import com.ixsalia.dualscreenadvert.playback.BaseAdvert
import com.ixsalia.dualscreenadvert.playback.log.LogCounter
import com.ixsalia.dualscreenadvert.playback.log.LogUploadObserver
import com.ixsalia.dualscreenadvert.room.AdvertDatabase
import com.ixsalia.dualscreenadvert.utils.AdvertPreferences
import com.ixsalia.dualscreenadvert.utils.DeviceInfo
import com.ixsalia.dualscreenadvert.utils.DualScreenGate
import com.ixsalia.dualscreenadvert.utils.LocationHelper
import com.ixsalia.dualscreenadvert.utils.LogHelper
import com.ixsalia.util.helpers.StringUtils
import com.ixsalia.util.log.Logger2
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

class AdvertManage {

    private val tag = "AdvertManage"

    private var enabled = true
    /**
     * Set only by buildDeviceEntity and empty until registerDevice runs; uploadPlayerLog uses it
     * as the key for querying play logs.
     */
    var bossPhone = ""
        private set

    private var context: Context? = null

    private var deviceEntity: AdvertDeviceEntity? = null

    private var experienceBusiness: ExpReportTimer? = null

    /**
     * Replaced with a new LogCounter on every startAdvert; while it is still null, uploadPlayerLog
     * skips consumeBatch.
     */
    var playLogger: LogCounter? = null
        private set

    /**
     * One adapter per platform_id, built from the first AdvertiserInfo seen for that id; later
     * infos with the same id reuse that adapter.
     */
    private val advertsByPlatform = HashMap<Int, BaseAdvert<*>>()

    /**
     * Null until initialize, so every call through ?. on it does nothing before initialization.
     */
    private var advertScheduler: AdvertPlayManager? = null

    /**
     * 是否开启双屏
     */
    private var dualScreenEnabled: Boolean = true

    /**
     * Built on first access with capacity 1024; each entry's expiry is read from its own expires
     * field.
     */
    val memoryCache: LruCache<Int, AdvertCacheEntity> by lazy {
        object : LruCache<Int, AdvertCacheEntity>(1024) {
            override fun expirationOf(value: AdvertCacheEntity): Long = value.expires
        }
    }

    fun setEnabled(isEnabled: Boolean) {
        enabled = isEnabled
    }

    fun isEnabled(): Boolean {
        return enabled
    }

    /**
     * These accessors throw IllegalStateException instead of returning null when the matching
     * setup step has not run.
     */
    fun requireExperienceBusiness(): ExpReportTimer =
            experienceBusiness ?: throw IllegalStateException("experienceBusiness is null, must call AdvertManage.init method")

    fun requireContext(): Context =
            context ?: throw IllegalStateException("AdvertManage not initialization,please init!")

    fun requireDeviceEntity(): AdvertDeviceEntity =
            deviceEntity
                    ?: throw IllegalStateException("advertDeviceEntity is null, must call AdvertManage.deviceRegister method")

    companion object {
        // Kept at this default until registerDevice receives a non-blank ip.
        var clientIp = "17.0.0.1"
            private set
        // Latitude and longitude stay "0" until buildDeviceEntity copies them from the location
        // helper.
        var latitude = "0"
            private set
        var longitude = "0"
            private set

        // Starts at companion initialization and is refreshed on each registerDevice call.
        var lastUpdateTime = System.currentTimeMillis()
            private set

        // Double-checked locking: the outer null check skips the lock once the instance exists,
        // and the inner check stops two racing threads from both constructing it. @Volatile makes
        // the published reference visible to all threads.
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var INSTANCE: AdvertManage? = null

        /**
         * 返回单例实例
         */
        val instance: AdvertManage
            @JvmName("instance") get() {
                if (INSTANCE == null) {
                    synchronized(AdvertManage::class.java) {
                        if (INSTANCE == null) {
                            INSTANCE = AdvertManage()
                        }
                    }
                }

                return INSTANCE!!
            }

        // Returns the same singleton as instance.
        fun getInstance(): AdvertManage = instance

    }

    fun isDualScreenEnabled(): Boolean {
        return dualScreenEnabled
    }

    /**
     * These return null before initialize, before any strategy is loaded, or when the strategy
     * lacks the field.
     */
    fun getWechatQrcodeImage(): String? = advertScheduler?.strategy?.config?.wechat_qrcode_image
    fun getAdPositionId(): Int? = advertScheduler?.strategy?.ad_position_id

    /**
     * 初始化
     */
    fun init(context: Context, isDualScreenEnabled: Boolean) {
        // The flag and LogHelper are set before initialize, so logging is configured before the
        // scheduler exists.
        dualScreenEnabled = isDualScreenEnabled
        LogHelper.setEnabled(dualScreenEnabled)
        initialize(context)
    }

    fun initialize(context: Context) {
        // Only the application context is stored, so the singleton does not hold the caller's
        // component.
        this.context = context.applicationContext
        val client = AdvertNetworkClient()
        client.initRetrofit()
        experienceBusiness = ExpReportTimer()
        // Inside these callbacks, context is the argument passed to initialize, not the stored
        // applicationContext. When the gate refuses play, playAdvertiser and scheduleAdvertiser do
        // nothing and isAdvertiserReady reports false. An unknown platform also yields false.
        advertScheduler = AdvertPlayManager(requireContext(), object : AdvertPlayManager.AdvertStrategyCallback {
            override fun prepareStrategy() {
                experienceBusiness?.startTimer()
            }

            override fun playAdvertiser(advertiserInfo: AdvertiserInfo) {
                if (DualScreenGate.isPlayAllowed(context))
                getAdvertiserAdapter(advertiserInfo)?.onStop()
            }

            override fun scheduleAdvertiser(advertiserInfo: AdvertiserInfo, playerSequence: Long) {
                if (DualScreenGate.isPlayAllowed(context))
                getAdvertiserAdapter(advertiserInfo)?.onProgress(playerSequence)
            }

            override fun isAdvertiserReady(advertiserInfo: AdvertiserInfo): Boolean {
                return if (DualScreenGate.isPlayAllowed(context)) (getAdvertiserAdapter(advertiserInfo)?.isAvailable()
                        ?: false) else false
            }

        })
    }

    @SuppressLint("CheckResult")
    fun loadStrategy() {
        // Subscribed on the io scheduler with no observeOn, so strategy assignment and broadcasts
        // run on a background thread. The returned Disposable is not kept.
        RetrofitHolder.createService(LqkAdvertApi::class.java).fetchAdvertStrategy()
                .subscribeOn(Schedulers.io())
                .subscribe({
                    if (it.result) {
                        val strategy = it.data
                        if (strategy != null) {
                            advertScheduler?.strategy = strategy
                            // Broadcasts only when the stored switch (default true) differs from
                            // the server's. Example: stored true and ad_switch false writes false
                            // and broadcasts once; the next fetch with false finds them equal and
                            // stays silent.
                            if (AdvertPreferences.getBoolean("playDualScreenAdvert", true, true) != strategy.ad_switch) {
                                AdvertPreferences.putBoolean("playDualScreenAdvert", strategy.ad_switch, true)
                                context?.sendBroadcast(Intent("change_dual_screen_advert_pay"))
                            }
                            // Unlike the change broadcast above, this one goes out on every
                            // successful fetch while the switch is on.
                            if (strategy.ad_switch) {
                                context?.sendBroadcast(Intent("CHANGE_DUAL_SCREEN_LOAD_STRATEGY"))
                            }
                        }
                    }
                    // Also logged when result is false or data is null, not only on a stored
                    // strategy.
                    Logger2.d(tag, "loadStrategy success:$it")
                }, {
                    Logger2.e(tag, "loadStrategy fail$it")
                })
    }

    /**
     * Only removes the advertiser from the scheduler; no adapter method is called here.
     */
    fun playAdvertiser(advertiserInfo: AdvertiserInfo) {
        advertScheduler?.removeAdvertiser(advertiserInfo)
    }

    fun startAdvert() {
        Logger2.i(tag, "加载策略后开始播放广告")
        // Each start builds a new LogCounter, replacing any previous one before the scheduler
        // starts.
        initPlayLogger()
        advertScheduler?.start()
    }

    fun stop() {
        // Clearing enabled first means a registration response that arrives later will not call
        // loadStrategy.
        enabled = false
        AdvertExecutor.getInstance().remove()
        advertScheduler?.stop()
        experienceBusiness?.stopTimer()
    }

    fun resume() {
        // Only re-enables and fetches the strategy; the scheduler is restarted separately through
        // startAdvert.
        enabled = true
        loadStrategy()
    }

    @SuppressLint("CheckResult")
    fun clientOnlineRequest(onlineStatus: Int): Observable<LqkAdvertNetWorkResponse<Any>> {
        return RetrofitHolder.createService(LqkAdvertApi::class.java).switchPlay(ClientOnlineRequest(onlineStatus))
    }

    /**
     * Uses a blocking execute(), so the caller must run it off the Android main thread; an
     * exception from the call reaches the caller.
     */
    fun uploadPlayerLog() {
        val playLogs = AdvertDatabase.getDatabase(requireContext())
                ?.playLogDao()
                ?.queryPlayLogs(bossPhone)
        Logger2.e(tag, "uploaPlayerLog " + playLogs)
        // Null (database or DAO unavailable) and an empty list both end here without a request.
        if (playLogs.isNullOrEmpty()) {
            return
        }
        RetrofitHolder.createService(LqkAdvertApi::class.java).reportPlayerLog(ReportPlayerLogRequest(playLogs)).execute().run {
            // Rows are marked hasUpload = 1 and the counter batch is consumed only when HTTP
            // succeeds and the body's result is true. Any other outcome leaves the stored rows
            // unchanged.
            if (isSuccessful) {
                if (body()?.result == true) {
                    playLogs.map { it.copy(hasUpload = 1) }.toList().run {
                        AdvertDatabase.getDatabase(requireContext())?.playLogDao()?.updatePlayLogs(this)
                    }

                    playLogger?.consumeBatch()
                }
            }
        }
    }

    private fun initPlayLogger() {
        playLogger = LogCounter()
        // The observer is given the new counter; no reference to it is kept in this class.
        LogUploadObserver(playLogger!!)
    }

    /**
     * Mapping: ids 0..1000 get SimulationAdvertPlayer, 10001 Zm, 10002 JdMomedia, 10003 and 10005
     * separate PingXiaoBao instances, 10004 RuiQi and 10006 LeJuLiang. Any other id returns null
     * and caches nothing, so id 2000 returns null on every call. Example: id 5 first builds and
     * caches a player; a later call with id 5 and a different info returns that cached player.
     */
    fun getAdvertiserAdapter(advertiserInfo: AdvertiserInfo): BaseAdvert<*>? {
        val platformId = advertiserInfo.platform_id
        var simulationAdvertPlayer: BaseAdvert<*>? = null
        if (!advertsByPlatform.containsKey(platformId)) {
            if (platformId in 0..1000) {
                simulationAdvertPlayer = SimulationAdvertPlayer(requireContext(), advertiserInfo)
                advertsByPlatform[platformId] = simulationAdvertPlayer
            } else if (platformId == 10001) {
                simulationAdvertPlayer = ZmAdvertSession(requireContext(), advertiserInfo)
                advertsByPlatform[platformId] = simulationAdvertPlayer
            } else if (platformId == 10002) {
                simulationAdvertPlayer = JdMomediaAdvert(requireContext(), advertiserInfo)
                advertsByPlatform[platformId] = simulationAdvertPlayer
            } else if (platformId == 10003) {
                simulationAdvertPlayer = PingXiaoBaoAdvert(requireContext(), advertiserInfo)
                advertsByPlatform[platformId] = simulationAdvertPlayer
            } else if (platformId == 10004) {
                simulationAdvertPlayer = RuiQiAdvert(requireContext(), advertiserInfo)
                advertsByPlatform[platformId] = simulationAdvertPlayer
            } else if (platformId == 10005) {
                //与10003一样
                simulationAdvertPlayer = PingXiaoBaoAdvert(requireContext(), advertiserInfo)
                advertsByPlatform[platformId] = simulationAdvertPlayer
            } else if (platformId == 10006) {
                simulationAdvertPlayer = LeJuLiangAdvert(requireContext(), advertiserInfo)
                advertsByPlatform[platformId] = simulationAdvertPlayer
            }
        } else {
            simulationAdvertPlayer = advertsByPlatform[platformId]
        }
        return simulationAdvertPlayer
    }

    @SuppressLint("CheckResult")
    fun registerDevice(userPhoneOfBOSS: String, deviceType: Int, advertShopInfo: ShopInfo, ip: String) {
        //初始化IP
        if (!StringUtils.isBlank(ip)) {
            clientIp = ip
        }


        // Besides building the entity, this call overwrites bossPhone, latitude and longitude.
        val advertDeviceEntity = buildDeviceEntity(userPhoneOfBOSS, deviceType, advertShopInfo)
        deviceEntity = advertDeviceEntity
        lastUpdateTime = System.currentTimeMillis()

        // Keys are scoped per device number and phone, for example
        // "<number>_<phone>_registerStatus_v2". Once the status key is true, later calls skip
        // remote registration.
        val registerStatusKey = "${advertDeviceEntity.clientUniqueNumber}_${userPhoneOfBOSS}_registerStatus_v2"
        val sendShopInfoKey = "${advertDeviceEntity.clientUniqueNumber}_${userPhoneOfBOSS}_sendShopInfo"
        val clientRegisterSuccess = AdvertPreferences.getBoolean(registerStatusKey, false, true)
        TrackLogger.trackInfoLog("ADeviceRegister", "clientRegisterSuccess->"
                + clientRegisterSuccess + "  advertDeviceEntity->" + advertDeviceEntity.toString())
        if (!clientRegisterSuccess) {
            RetrofitHolder
                    .createService(LqkAdvertApi::class.java)
                    .registerDevice(advertDeviceEntity)
                    .subscribeOn(Schedulers.io())
                    .subscribe({

                        TrackLogger.trackInfoLog("ADeviceRegister", "advertDeviceResult->" + it.toString())

                        // The client is reported online only when the server's result is true.
                        if (it.result) {
                            reportClientOnline(1)
                        }
                        // When disabled, nothing is persisted and no strategy is fetched, so the
                        // next registerDevice call registers again.
                        if (isEnabled()) {
                            if (!AdvertPreferences.getBoolean(sendShopInfoKey, false, true)) {
                                AdvertPreferences.putBoolean(sendShopInfoKey, true, true)
                            }
                            AdvertPreferences.putBoolean(registerStatusKey, true, true)
                            loadStrategy()
                        }
                        Logger2.d(tag, it.toString())
                    }, {
                        // On an error nothing is persisted, so registration is attempted again on
                        // the next call.
                        TrackLogger.trackInfoLog("ADeviceRegister", "advertDeviceResult->" + "Error")

                        TrackLogger.logThrowable(it)
                        Logger2.e(tag, it.toString())
                    })
        } else {
            // Already registered: the client reports online right away, and the strategy is
            // fetched only while enabled.
            reportClientOnline(1)
            if (enabled)
                loadStrategy()
        }
    }

    private fun buildDeviceEntity(userPhone: String, deviceType: Int, info: ShopInfo): AdvertDeviceEntity {
        // context!! throws if initialize has not run.
        val locationHelper = LocationHelper.getInstance(context!!)
        val baiDuLocationEntity = locationHelper.locationEntity

        val presentationDisplay = DeviceInfo.getPresentationDisplay(context!!)
        // Falls back to 1366x768 when no presentation display is found.
        val width: Int = presentationDisplay?.width ?: 1366
        val height: Int = presentationDisplay?.height ?: 768
        val resolution = String.format("%1\$sx%2\$s", width, height)
        // Integer arithmetic on the width: 1366 * 6 / 10 = 819, giving "819x768" beside the full
        // "1366x768".
        val resolution6 = String.format("%1\$sx%2\$s", width * 6 / 10, height)


        bossPhone = userPhone
        longitude = baiDuLocationEntity.longitude
        latitude = baiDuLocationEntity.latitude
        return AdvertDeviceEntity(
                DeviceInfo.getDeviceId(),
                baiDuLocationEntity.longitude,
                baiDuLocationEntity.latitude,
                DeviceInfo.getAppVersionName(context),
                deviceType.toString(),
                DeviceInfo.model,
                1,
                "" + Build.VERSION.SDK_INT,
                resolution,
                resolution6,
                1,
                1,
                1,
                DeviceInfo.getMacAddress(context),
                baiDuLocationEntity.poi,
                info._id,
                info.shopName,
                info.shopIndustrys,
                info.shopType,
                info.province,
                info.city,
                info.district,
                info.shopAddress,
                baiDuLocationEntity)
    }

    @SuppressLint("CheckResult")
    fun reportClientOnline(operateType: Int) {
        // Fire-and-forget on io; the response and errors are only logged, and nothing is retried.
        RetrofitHolder.createService(LqkAdvertApi::class.java)
                .reportOnline(ClientOnlineRequest(operateType))
                .subscribeOn(Schedulers.io())
                .subscribe({
                    TrackLogger.trackInfoLog("ADeviceRegister", "clientOnlineResult->" + it.toString())
                    Logger2.d(tag, it.toString())
                }, {
                    TrackLogger.trackInfoLog("ADeviceRegister", "clientOnlineResult->" + "Error")
                    TrackLogger.logThrowable(it)
                    Logger2.e(tag, it.toString())
                })
    }

    fun sendHeartBeat(onSuccessResult: ()->Unit) {
        // The shop database is read synchronously on the calling thread and closed before the
        // request is built.
        val shopInfoDb = ShopInfoDb(RootApplication.getInstance2())
        val userPhoneOfBOSS = shopInfoDb.queryShopInfo()
        shopInfoDb.close()
        RetrofitHolder.createService(LqkAdvertApi::class.java)
                .sendHeartBeat(CommonParametersEntity(userPhoneOfBOSS, DeviceInfo.getDeviceId()))
                .subscribeOn(Schedulers.io())
                .subscribe({
                    // The callback runs on the io thread, and only when result is true; on an
                    // error it is never called.
                    if (it.result) {
                        onSuccessResult()
                    }
                }, {
                    Logger2.e(tag, it.toString())
                })

    }

}
