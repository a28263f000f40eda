/*
 * Connects one ad platform to the shared playback flow by overriding BaseAdvert hooks. onStop
 * fetches an ad with a signed POST and hands a code-0 reply to playAdvert. onResponseReady then
 * opens a PlayLog for the stored response, onPlayEnd shows the first payload item on the secondary
 * screen and blocks for its play time, and onShow hits the item's tracking URL and closes the
 * PlayLog with a bill status, which needs onResponseReady to have run first. onProgress posts
 * heartbeats, isAvailable probes the ad endpoint, and every network call here runs synchronously
 * through execute().
 */
package com.ixsalia.dualscreenadvert.advert.pxb

import android.content.Context
import com.ixsalia.dualscreenadvert.AdvertManage
import com.ixsalia.dualscreenadvert.advert.pxb.PingXiaoBaoRequestBuilder.buildAdRequestBody
import com.ixsalia.dualscreenadvert.advert.pxb.PingXiaoBaoRequestBuilder.buildHeartRequestBody
import com.ixsalia.dualscreenadvert.advert.pxb.PingXiaoBaoRequestBuilder.buildSignedUrl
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

/**
 * 广告对接
 */
class PingXiaoBaoAdvert(context: Context, advertiserInfo: AdvertiserInfo) :
    BaseAdvert<PingXiaoBaoAdResponse>(context, advertiserInfo) {

    override fun onStart() {
    }

    override fun onPrepare() {
    }

    override fun onProgress(currentPosition: Long) {
        // The difference is taken modulo one hour (3,600,000 ms), and remainders up to two minutes
        // (120,000 ms) pass; a remainder of 90,000 sends a heartbeat and 130,000 does not, and
        // each call that lands inside the window sends its own request.
        if ((System.currentTimeMillis() - currentPosition) % (1000 * 60 * 60) <= 1000 * 2 * 60) {
            //每小时的前两分钟内上报心跳
            val heartBody = buildHeartRequestBody(advertiser)
            val urlHeart: String = getUrl("heartUrl")
            val signedUrlHeart = buildSignedUrl(advertiser, heartBody, urlHeart)
            // A failed heartbeat is only printed, so the progress callback still returns normally.
            try {
                val heartResponse = createApi.postPayloadToUrl(signedUrlHeart, heartBody)
                        .execute()
                LogHelper.log("$platformName deviceHeart--response:"
                        + heartResponse.body().toString())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onShow() {
        //达到上报播放数据的条件(回调)
        val payload = response?.t?.payload
        // With no payload nothing is reported and the PlayLog stays as onResponseReady left it.
        if (!payload.isNullOrEmpty()) {
            val trackUrl = payload[0].track_url
            var billStatus = BillStatus.NORMAL.status
            val httpStatucCode = requestStatusCode(trackUrl)
            // The first item's ad id, used here only in the log line.
            val requestId = advertType
            val requestLog = java.lang.String.format(
                "$platformName 播放结束回调:requestId:%s,callbackStartPlay,httpStatucCode:%d,url:%s\n",
                requestId,
                httpStatucCode,
                trackUrl
            )
            LogHelper.log(requestLog)
            // Codes below 400 keep NORMAL; 408 maps to BILL_OUT_TIME, and any other code of 400 or
            // more, including the 500 that requestStatusCode substitutes for an exception, maps to
            // BILL_FAIL.
            if (httpStatucCode >= 400) {
                if (httpStatucCode == 408) {
                    billStatus = BillStatus.BILL_OUT_TIME.status
                } else {
                    billStatus = BillStatus.BILL_FAIL.status
                }
            }
            //更新gmtEnd
            val nowTimestamp = System.currentTimeMillis() / 1000
            val oldLog = playLog
            // The !! needs onResponseReady to have stored playLog; copy keeps every other field
            // and writes gmtEnd in epoch seconds.
            playLog = oldLog!!.copy(gmtEnd = nowTimestamp.toInt(),
                bizStatus = billStatus)
        }
    }

    /**
     * A reply counts only when HTTP succeeds and its code field is 0, in which case playAdvert
     * receives it wrapped with the advertiser and the method returns; every other outcome, thrown
     * exceptions included, reaches reportExp once.
     */
    override fun onStop() {
        val requestBody = buildAdRequestBody(advertiser)
        LogHelper.log("$platformName 获取广告requset$requestBody")
        val urlAd: String = getUrl("getAd")
        val signedUrl = buildSignedUrl(advertiser, requestBody, urlAd)
        try {
            val result = createApi.requestPingXiaoBaoAd(signedUrl, requestBody).execute()
            LogHelper.log("$platformName 获取广告response:$result")
            if (result.isSuccessful) {
                val adResponse = result.body()
                LogHelper.log("$platformName 获取广告body:$adResponse")
                if (adResponse?.code == 0) {
                    playAdvert(AdvertResponse(advertiser, adResponse))
                    return
                }
            }
            reportExp()
        } catch (e: Exception) {
            e.printStackTrace()
            reportExp()
        }
    }

    /**
     * Sends the same signed request as onStop but only reports whether the reply's code is 0,
     * without passing it to playAdvert.
     */
    override fun isAvailable(): Boolean {
        val requestBody = buildAdRequestBody(advertiser)
        LogHelper.log("$platformName test广告requset$requestBody")
        val urlAd: String = getUrl("getAd")
        val signedUrl = buildSignedUrl(advertiser, requestBody, urlAd)
        var isAvailable = false
        try {
            val result = createApi.requestPingXiaoBaoAd(signedUrl, requestBody).execute()
            LogHelper.log("$platformName test获取广告response:$result")
            if (result.isSuccessful) {
                val adResponse = result.body()
                LogHelper.log("$platformName test获取广告body:$adResponse")
                if (adResponse?.code == 0) {
                    isAvailable = true
                }
                // Runs for any successful HTTP reply, even one with a nonzero code, and sizes its
                // sleep from the stored response property rather than the reply just read.
                waitPlayLimit()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return isAvailable
    }

    /**
     * 按广告类型等待播放时长
     */
    fun waitPlayLimit() {
        val payload =
            response?.t?.payload
        // The 15-second default holds when response or payload is null, the list is empty or the
        // type is neither IMG nor VDO; IMG uses the item's showTime.
        var waitInSecond = 15
        if (payload != null) {
            val type = payload.firstOrNull()?.type
            when (type) {
                "IMG" -> waitInSecond = payload!![0].showTime
                //视频暂无播放时长字段，默认32秒
                "VDO" -> {
                    waitInSecond = (8 * 4).toInt()
                }
            }
        }
        // Blocks the calling thread for the whole duration.
        TimeUnit.SECONDS.sleep(waitInSecond.toLong())
    }


    /**
     * 单独请求回调，最多尝试三次
     */
    private fun requestStatusCode(callbackUrl: String): Int {
        // Up to three GET attempts, each exception counting as 500; the first code below 400
        // returns at once, otherwise the last failing code comes back, so 503, 503, 408 yields
        // 408.
        var requestCount = 0
        var httpStatucCode = 200
        while (requestCount < 3) {
            try {
                val execute = createApi.downloadUrl(callbackUrl).execute()
                httpStatucCode = execute.code()
            } catch (e: Exception) {
                httpStatucCode = 500
            }
            if (httpStatucCode < 400) {
                return httpStatucCode
            }
            requestCount++
        }
        return httpStatucCode
    }


    /**
     * 获取处理后的广告id做唯一标识
     */
    override val advertType: String get() {
        // The base getter's value is discarded.
        super.advertType
        var idAd = ""
        // Both !! throw when no response or no t is stored; otherwise the first item's ad_id is
        // returned as text, or an empty string when the list is null or empty.
        val payload =
            response!!.t!!.payload
        if (!payload.isNullOrEmpty()) {
            idAd = payload[0].ad_id.toString()
        }
        return idAd
    }

    override val playName: String get() {
        val payload =
            response!!.t!!.payload
        return if (!payload.isNullOrEmpty()) {
            // The first item's media URL, passed to the presentation by onPlayEnd and stored as
            // sourceUrl by onResponseReady.
            payload[0].url
        } else {
            ""
        }
    }

    override fun onResponseReady() {
        val platform_id = response!!.advertiser.platform_id
        //创建播放记录
        val initTimestamp = System.currentTimeMillis()
        val mobile = AdvertManage.instance.bossPhone
        val playName = playName
        val requestId = advertType
        val timestampSecond = initTimestamp / 1000
        // Current milliseconds as decimal text followed by 19 random digits, so a 13-digit clock
        // value gives a 32-character request id; the PlayLog id reuses initTimestamp.
        val uniqueId = System.currentTimeMillis().toString() + RandomStringUtils.randomNumeric(19)
        // gmtEnd 0 and BILL_NONE mark a record not yet shown; onShow fills both in.
        val playLog = PlayLog(
            id = initTimestamp,
            userAccount = mobile,
            sourceUrl = playName,
            adId = requestId,
            platformId = platform_id,
            gmtBegin = timestampSecond.toInt(),
            gmtEnd = 0,
            requestId = uniqueId,
            adPositionId = playLimit,
            bizStatus = BillStatus.BILL_NONE.status,
            hasUpload = 0
        )
        // Stored where onShow later reads and replaces it.
        this.playLog = playLog
    }
    /**
     * 按素材类型在副屏展示广告，并等待播放时长
     */
    override fun onPlayEnd() {
        val payloadAd =
            response?.t?.payload
        if (!payloadAd.isNullOrEmpty()) {
            // An unmatched type becomes UNKNOWN but is still sent to the presentation.
            val mediaType = when (payloadAd[0].type) {
                "IMG" -> {
                    MediaType.IMAGE
                }
                "VDO" -> {
                    MediaType.VIDEO
                }
                else -> MediaType.UNKNOWN
            }
            val resourcePxb: String = playName
            // The ?. chain makes this step a no-op when there is no presentation instance or
            // controller, yet waitPlayLimit still sleeps afterwards.
            DualScreenPresentation.getInstance()?.controller?.showAdvertWithType(resourcePxb, mediaType.type)
            waitPlayLimit()
        }
    }
}
