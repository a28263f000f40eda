/*
 * Base for advert types that drive one playback through playAdvert. It stores the response, calls
 * the subclass hooks in a fixed order, may show the floating window, and saves a play log. Today's
 * play count comes from the Room play-log DAO, keyed by the boss phone and playName. The monitor
 * check is a blocking request to the advert API. Saving a log bumps AdvertManage's log counter,
 * which drives batch upload.
 */
package com.ixsalia.dualscreenadvert.playback

import android.content.Context
import com.ixsalia.dualscreenadvert.AdvertManage
import com.ixsalia.dualscreenadvert.entity.AdvertResponse
import com.ixsalia.dualscreenadvert.entity.AdvertiserInfo
import com.ixsalia.dualscreenadvert.floatingview.FloatingWindowManager
import com.ixsalia.dualscreenadvert.network.RetrofitHolder
import com.ixsalia.dualscreenadvert.network.api.LqkAdvertApi
import com.ixsalia.dualscreenadvert.network.request.CheckShowTakePhotoRequest
import com.ixsalia.dualscreenadvert.room.AdvertDatabase
import com.ixsalia.dualscreenadvert.room.entity.PlayLog
import com.ixsalia.print.util.ThreadUtil
import com.ixsalia.util.logger.LogUtil

abstract class BaseAdvert<T>(private val context: Context, val advertiser: AdvertiserInfo) : Playable<T>,
        Displayable<T> {
    private val createApiDelegate = lazy { RetrofitHolder.createService(LqkAdvertApi::class.java) }
    protected val platformName: String
        get() = advertiser.platform_name
    open val advertType: String
        get() = ""

    abstract val playName: String

    /**
     * This is AdvertManage's ad position id, or 0 when that is null.
     */
    val playLimit: Int
        get() = AdvertManage.instance.getAdPositionId() ?: 0

    var playLog: PlayLog? = null

    var response: AdvertResponse<T>? = null
        private set

    abstract fun onStart()
    abstract fun onProgress(progress: Long)
    abstract fun onShow()
    abstract fun onPrepare()
    abstract fun onResponseReady()
    @Throws(InterruptedException::class)
    abstract fun onStop()
    @Throws(InterruptedException::class)
    abstract fun onPlayEnd()
    abstract fun isAvailable(): Boolean

    /**
     * 判断当前操作的广告是否已经有播放记录
     */
    private fun hasPlayedToday(): Boolean {
        val playName = playName
        val db = AdvertDatabase.getDatabase(context)
        val dao = db?.playLogDao()
        // With no database or DAO the count is 0, so the advert is treated as not yet played
        // today.
        val count =
                if (db != null && dao != null) dao.countPlayedToday(AdvertManage.instance.bossPhone, playName) else 0
        LogUtil.log(platformName, " 播放:" + playName + " 出现次数" + count)
        return count > 0
    }

    /**
     * 没有播放记录且服务端要求监控时，触发悬浮窗
     */
    private fun dismissFloatingIfNeeded() {
        // The floating window is shown only when both checks hold. Because && short-circuits, the
        // network check is skipped once a play is found. The show call is posted through
        // ThreadUtil rather than run here.
        if (!hasPlayedToday() && isMonitorShowing()) {
            ThreadUtil.post(Runnable { FloatingWindowManager.getInstance().show() })
        }
    }

    val createApi: LqkAdvertApi
        get() = createApiDelegate.value

    open fun isMonitorShowing(): Boolean {
        var ret = false
        try {
            // execute() is synchronous, so this blocks the calling thread. Any exception,
            // unsuccessful response, false result, missing data or isMonitor other than 1 gives
            // false.
            val call = createApi.checkShowTakePhoto(CheckShowTakePhotoRequest(advertiser.platform_id, this.playName))
            val response = call.execute()
            if (response.isSuccessful) {
                val requestResponse = response.body()
                if (requestResponse != null && requestResponse.result) {
                    val json = requestResponse.data

                    if (json != null && json.isMonitor == 1) {
                        ret = true
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ret
    }

    @Throws(InterruptedException::class)
    open fun reportExp() {
        AdvertManage.instance.playAdvertiser(advertiser)
    }

    open fun savePlayLog() {
        LogUtil.log(platformName, "[开始保存播放记录]")
        // The property is copied to a local so the null check and the insert see one value. With
        // no playLog nothing is saved or counted.
        val playLog = playLog
        playLog?.let {
            val db = AdvertDatabase.getDatabase(context)
            val dao = db?.playLogDao()
            dao?.insert(it)
            LogUtil.log(platformName, "[插入播放记录成功]:" + it)
            val logCounter = AdvertManage.instance.playLogger
            logCounter?.increaseCount()
        }
    }

    @Throws(InterruptedException::class)
    open fun playAdvert(advertResponse: AdvertResponse<T>) {
        // The hooks run in this exact order: prepare, response ready, floating check, play end,
        // show, start. The log is saved last.
        this.response = advertResponse
        onPrepare()
        onResponseReady()
        dismissFloatingIfNeeded()
        onPlayEnd()
        onShow()
        onStart()
        savePlayLog()
    }

    /**
     * 在广告商配置的 requestUrl 列表中按名称查找第一个匹配的 url，找不到时返回空字符串。
     */
    protected fun getUrl(key: String): String {
        advertiser.requestUrl?.forEach {
            if (key == it.name) {
                return it.url
            }
        }
        return ""
    }
}
