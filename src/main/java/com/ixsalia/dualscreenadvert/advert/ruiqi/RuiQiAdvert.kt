/*
 * Fetches a RuiQi advert, preferring a cached response for this platform id and otherwise
 * requesting one over HTTP. A fresh response is cached for one minute and then passed to
 * playAdvert. onStop drives the fetch. onResponseReady builds a PlayLog from the stored response.
 * onPlayEnd shows the material URL as an image on the presentation display. isAvailable probes the
 * same endpoint. Every failure path ends in reportExp, and both onPlayEnd and isAvailable block
 * the thread for 15 seconds through hasPlayedToday.
 */
package com.ixsalia.dualscreenadvert.advert.ruiqi

import android.content.Context
import com.ixsalia.dualscreenadvert.AdvertManage
import com.ixsalia.dualscreenadvert.cache.AdvertCacheEntity
import com.ixsalia.dualscreenadvert.entity.AdvertResponse
import com.ixsalia.dualscreenadvert.entity.AdvertiserInfo
import com.ixsalia.dualscreenadvert.playback.BaseAdvert
import com.ixsalia.dualscreenadvert.playback.BillStatus
import com.ixsalia.dualscreenadvert.playback.MediaType
import com.ixsalia.dualscreenadvert.room.entity.PlayLog
import com.ixsalia.dualscreenadvert.utils.LogHelper
import com.ixsalia.print.dualscreen.DualScreenPresentation
import java.util.concurrent.TimeUnit
import org.apache.commons.lang3.RandomStringUtils

class RuiQiAdvert(context: Context, advertiserInfo: AdvertiserInfo) :
    BaseAdvert<RuiQiAdResponse>(context, advertiserInfo) {
    @Throws(InterruptedException::class)
    override fun onStop() {
        val memoryCache2 = AdvertManage.instance.memoryCache
        // The `is` check below also rejects a cached entry whose response belongs to another
        // platform type, so a missing or mismatched entry falls through to a network request.
        val body = memoryCache2[advertiser.platform_id]?.advertResponse
        if (body is RuiQiAdResponse) {
            LogHelper.log("$platformName 缓存获取广告body:${body}")
            playAdvert(AdvertResponse(advertiser, body))
        } else {
            try {
                val requestBody = RuiQiRequestBuilder.buildRequest(advertiser)
                LogHelper.log("$platformName 获取广告requset${requestBody}")
                val execute = createApi.requestRuiQiAd(getUrl("getAd"), requestBody).execute()
                LogHelper.log("$platformName 获取广告response:${execute}")
                if (execute.isSuccessful) {
                    val body = execute.body()
                    LogHelper.log("$platformName 获取广告body:${body}")
                    // A null body or any code other than 200 is treated as a failure and is not
                    // cached.
                    if (body != null && body.code == 200) {
                        // The expiry is an absolute time one minute ahead; for example, now =
                        // 1,000,000 ms gives 1,060,000 ms.
                        val time = 1000 * 60L + System.currentTimeMillis()
                        LogHelper.log("$platformName 获取广告缓存过期时间:${time}")
                        memoryCache2.put(advertiser.platform_id, AdvertCacheEntity(advertiser.platform_id, body, time))
                        playAdvert(AdvertResponse(advertiser, body))
                    } else reportExp()
                } else reportExp()
            } catch (e: Exception) {
                e.printStackTrace()
                reportExp()
            }
        }
    }

    /**
     * This is the material URL of the current response. It throws if no response is set, so it is
     * only valid after a response is ready.
     */
    override val playName get() = response!!.t.data.adMaterial.url

    override fun onStart() {
    }

    override fun onResponseReady() {
        val advertiserInfo = response!!.advertiser
        val currentTimeMillis = System.currentTimeMillis()
        // The first field is the start time in milliseconds, and the fifth is the same instant in
        // whole seconds (5,999 ms becomes 5). The long id is the millisecond string followed by 19
        // random digits.
        playLog = (
            PlayLog(
                currentTimeMillis,
                AdvertManage.instance.bossPhone,
                advertType,
                advertiserInfo.platform_id,
                (currentTimeMillis / 1000).toInt(),
                0,
                playName,
                System.currentTimeMillis().toString() + RandomStringUtils.randomNumeric(19),
                playLimit,
                BillStatus.BILL_NONE.status,
                0
            )
        )
    }

    override fun onProgress(progress: Long) {
    }

    override fun onPrepare() {
    }

    @Throws(InterruptedException::class)
    override fun onPlayEnd() {
        // If there is no presentation instance or controller, nothing is shown, but the 15-second
        // wait still happens.
        DualScreenPresentation.getInstance()?.controller?.showAdvertWithType(playName, MediaType.IMAGE.type)
        hasPlayedToday()
    }

    override fun isAvailable(): Boolean {
        try {
            val requestBody = RuiQiRequestBuilder.buildRequest(advertiser)
            LogHelper.log("$platformName test广告requset${requestBody}")
            val execute = createApi.requestRuiQiAd(getUrl("getAd"), requestBody).execute()
            LogHelper.log("$platformName test获取广告response:${execute}")
            if (execute.isSuccessful) {
                val body = execute.body()
                LogHelper.log("$platformName test获取广告body:${body}")
                val available = body != null && body.code == 200
                // The wait runs after any successful HTTP response, whether or not the ad is
                // available; an InterruptedException here is caught below and yields false.
                hasPlayedToday()
                return available
            } else return false
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    override fun onShow() {}

    /**
     * 等待15秒
     */
    @Throws(InterruptedException::class)
    fun hasPlayedToday() {
        // This blocks the calling thread; the interruption propagates to onStop and onPlayEnd
        // callers.
        TimeUnit.SECONDS.sleep(15)
    }
}
