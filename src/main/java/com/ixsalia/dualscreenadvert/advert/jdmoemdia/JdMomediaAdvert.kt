/*
 * Runs one advert from the JD Momedia platform on the dual-screen presentation, on top of the
 * hooks that BaseAdvert defines. onStop builds a request through JdMomediaRequestFactory, fetches
 * an ad and passes it to playAdvert, and onResponseReady turns the stored response into a PlayLog.
 * onPrepare, onShow and onStart each post one group of tracking URLs from ad_tracking, and onStart
 * also writes a billing status into that PlayLog. onPlayEnd shows the material and then blocks for
 * its show time, and onProgress sends a signed heartbeat. The hooks share the base class's
 * response and playLog, so onStart needs onResponseReady to have run first.
 */
package com.ixsalia.dualscreenadvert.advert.jdmoemdia

import android.annotation.SuppressLint
import android.content.Context
import com.ixsalia.dualscreenadvert.AdvertManage
import com.ixsalia.dualscreenadvert.entity.AdvertResponse
import com.ixsalia.dualscreenadvert.entity.AdvertiserInfo
import com.ixsalia.dualscreenadvert.network.request.JdHeartRequest
import com.ixsalia.dualscreenadvert.playback.BaseAdvert
import com.ixsalia.dualscreenadvert.playback.BillStatus
import com.ixsalia.dualscreenadvert.playback.MediaType
import com.ixsalia.dualscreenadvert.room.entity.PlayLog
import com.ixsalia.dualscreenadvert.utils.DeviceInfo
import com.ixsalia.dualscreenadvert.utils.LogHelper
import com.ixsalia.print.dualscreen.DualScreenPresentation
import common.util.crypto.digest.MD5Util
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit

class JdMomediaAdvert(
    context: Context,
    advertiserInfo: AdvertiserInfo
) : BaseAdvert<JdMomediaAdResponse<JdMomediaResultData>>(context,advertiserInfo) {

    /**
     * The same charset encodes both MD5 inputs of the heartbeat signature, so changing it changes
     * the sign of any id that is not ASCII.
     */
    private  val charset: Charset = Charsets.UTF_8

    /**
     * Posts the tracking URLs at index 2. The status starts as NORMAL, and every final code of 400
     * or more overwrites it: 408 gives BILL_OUT_TIME and any other gives BILL_FAIL. A later
     * success does not reset it, so codes [200, 408, 500] end as BILL_FAIL.
     */
    override fun onStart() {
        val resp=response?.t?.data
        if(resp != null){
            val urls = getTrackingUrls(resp, 2)
            LogHelper.log("$platformName 计费回调:$urls")
            var status=BillStatus.NORMAL.status
            urls.forEach {
                val code=postCallbackWithRetry(it)
                LogHelper.log(String.format("$platformName 计费回调:requestId:%s,callbackStartPlay,httpStatucCode:%d,url:%s\n", resp.request_id, code,it))
                if(code>=400){
                    status=if(code==408){
                        BillStatus.BILL_OUT_TIME.status
                    }else{
                        BillStatus.BILL_FAIL.status
                    }
                }

            }
            // Needs a playLog from onResponseReady or this throws. It records the end time in
            // epoch seconds and the billing status, and it only runs when response data exists.
            playLog = playLog!!.copy(gmtEnd = (System.currentTimeMillis() / 1000).toInt(),bizStatus = status)
        }
    }

    /**
     * Posts the tracking URLs at index 1. The codes are only logged and never touch playLog.
     */
    override fun onShow() {
        val resp=response?.t?.data
        if(resp != null){
            val urls = getTrackingUrls(resp, 1)
            LogHelper.log("$platformName 结束播放回调:$urls")
            urls.forEach {
                val code=postCallbackWithRetry(it)
                LogHelper.log(String.format("$platformName 结束播放回调:requestId:%s,callbackStartPlay,httpStatucCode:%d,url:%s\n", resp.request_id, code,it))
            }

        }
    }

    /**
     * Posts the tracking URLs at index 0. As in onShow, the codes are only logged.
     */
    override fun onPrepare() {
        val resp=response?.t?.data
        if(resp != null){
            val urls = getTrackingUrls(resp, 0)
            LogHelper.log("$platformName 开始播放回调:$urls")
            urls.forEach {
                val code=postCallbackWithRetry(it)
                LogHelper.log(String.format("$platformName 开始播放回调:requestId:%s,callbackStartPlay,httpStatucCode:%d,url:%s\n", resp.request_id, code,it))

            }

        }
    }


    /**
     * Only an HTTP success whose body has code 0 reaches playAdvert. An HTTP error, a null body, a
     * non-zero code or any exception goes to reportExp instead.
     */
    override fun onStop() {
        try {
            val request = JdMomediaRequestFactory.buildRequest(advertiser)
            LogHelper.log("$platformName 获取广告requset$request")
            val result = createApi.requestJdMomediaAd(getUrl("getAd"),request).execute()
            LogHelper.log("$platformName 获取广告response:$result")
            if (result.isSuccessful) {
                val body = result.body()
                LogHelper.log("$platformName 获取广告body:$body")
                if (body != null && body.code == 0) {
                    playAdvert(AdvertResponse(advertiser,body))
                } else {
                    reportExp()
                }
            } else {
                reportExp()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            reportExp()
        }
    }

    /**
     * The material URL doubles as the name for display, and it falls back to an empty string. This
     * throws if response is null.
     */
    override val playName: String
        get() = response!!.t.data?.material?.url ?:""

    /**
     * The log time ts is in milliseconds, and the start time is ts/1000 in seconds. The billing
     * status stays BILL_NONE until onStart updates it.
     */
    override fun onResponseReady() {
        val advertiserInfo = response!!.advertiser
        val md5: String
        val ts = System.currentTimeMillis()
        val bossId = AdvertManage.instance.bossPhone
        val adResp: JdMomediaAdResponse<JdMomediaResultData> = response!!.t
        // The md5 slot of the log is filled with the material URL, not with material.md5.
        md5 = adResp?.data?.material?.url ?: ""
        val ad_index = adResp?.data?.request_id ?: ""
        playLog = PlayLog(
                ts,
                bossId,
                "",
                advertiserInfo.platform_id,
                (ts / 1000).toInt(),
                0,
                md5, ad_index, playLimit, BillStatus.BILL_NONE.status,0
        )
    }

    /**
     * A missing material or type falls back to "IMAGE", and any other unrecognised string maps to
     * UNKNOWN.
     */
    override fun onPlayEnd() {
        val material = response?.t?.data?.material
        val type = material?.type ?: "IMAGE"
        val mediaType = when(type) {
            "VIDEO" -> MediaType.VIDEO
            "IMAGE" -> MediaType.IMAGE
            else -> MediaType.UNKNOWN
        }
        // When the presentation or its controller is null nothing is shown, but the show-time
        // sleep below still runs.
        DualScreenPresentation.getInstance()?.controller?.showAdvertWithType(playName, mediaType.type)
        hasPlayedToday()
    }

    /**
     * Makes a real ad request. It returns true only for an HTTP success whose body has code 0.
     * After any HTTP success it also sleeps, using the stored response field and not this new
     * body.
     */
    override fun isAvailable(): Boolean {
        try {
            val request = JdMomediaRequestFactory.buildRequest(advertiser)
            LogHelper.log("$platformName test获取广告requset$request")
            val result = createApi.requestJdMomediaAd(getUrl("getAd"),request).execute()
            LogHelper.log("$platformName test获取广告response:$result")
            if (result.isSuccessful) {
                val body = result.body()
                LogHelper.log("$platformName test获取广告body:$body")
                val report = body != null && body.code == 0
                hasPlayedToday()

                return report
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Blocks the calling thread for the material's show_time in seconds, or for 15 seconds when
     * the response, the material or show_time is null.
     */
    fun hasPlayedToday() {
        val adResp = response?.t
        val materialEntry = adResp?.data?.material
        var showSec = materialEntry?.show_time
        if (showSec == null) {
            showSec = 15
        }
        TimeUnit.SECONDS.sleep(showSec.toLong())
    }

    /**
     * Makes up to 3 attempts and returns the first code below 400 at once; otherwise it returns
     * the last code. For example, 503, then an exception, then 404 returns 404.
     */
    private fun postCallbackWithRetry(url: String): Int {
        var tryCount = 3
        var code = 200
        do {
            // Each attempt starts at 500, so an exception counts as a failure of 500 and never as
            // the 200 from an earlier attempt.
            code=500
            try {
                code = createApi.downloadUrl(url).execute().code()
            } catch (e: Exception) {

            }
            if(code<400){
                return code;
            }
        } while ((--tryCount) > 0)


        return code;
    }

//  播放心跳
    @SuppressLint("DefaultLocale")
    override fun onProgress(time: Long) {
        // sign = lowercase MD5 of (lowercase MD5 of channelId+token, followed by ts in seconds).
        // It goes in the query next to appid and timestamp, and the body repeats the same ts.
        // Failures are only printed.
        val channelId=advertiser.channelId
        val ts = System.currentTimeMillis() / 1000
        val builder = StringBuilder()
        val s2id=advertiser.token
        val s = builder.append(MD5Util.getMD5String((channelId+s2id).toByteArray(charset)).lowercase())
            .append(ts.toString()).toString()
        val sign = MD5Util.getMD5String(s.toByteArray(charset)).lowercase()
        val url =
            getUrl("heartUrl")+"?appid=$channelId&timestamp=$ts&sign=$sign"
        try {
            val result = createApi.sendJdHeartbeat(url, JdHeartRequest(DeviceInfo.getDeviceId(),ts.toString())).execute()
            LogHelper.log("$platformName deviceHeart--response:$result")

        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * ad_tracking holds one list of URLs per stage, indexed 0, 1 and 2 by the callers. A null or
     * empty list gives no URLs, and a non-empty list must have an entry at sourceType.
     */
    private fun getTrackingUrls(resp: JdMomediaResultData, sourceType: Int): List<String> {
        val advertTrackingList = resp.ad_tracking
        if (advertTrackingList != null && advertTrackingList.isNotEmpty()) {
            return advertTrackingList[sourceType]
        }
        return ArrayList<String>()
    }
}
