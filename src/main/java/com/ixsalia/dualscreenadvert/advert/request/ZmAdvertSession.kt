/*
 * Drives one ad session for the ZmtAPIV3 platform on top of BaseAdvert, which supplies the shared
 * response, playLog, advertiser and createApi. onStop fetches an ad synchronously and hands it to
 * playAdvert, and onResponseReady builds the initial play log from that response. onPrepare and
 * onShow request the tracking URLs for events "0" and "1", and onStart calls every win-notice URL
 * and records the billing status in playLog. onPlayEnd shows the material on the dual-screen
 * presentation and then blocks for the ad's duration.
 */
package com.ixsalia.dualscreenadvert.advert.request

import android.content.Context
import com.ixsalia.dualscreenadvert.entity.AdvertResponse
import com.ixsalia.dualscreenadvert.entity.AdvertiserInfo
import com.ixsalia.dualscreenadvert.AdvertManage
import com.ixsalia.dualscreenadvert.playback.BaseAdvert
import com.ixsalia.dualscreenadvert.playback.BillStatus
import com.ixsalia.dualscreenadvert.playback.MediaType
import com.ixsalia.dualscreenadvert.room.entity.PlayLog
import com.ixsalia.print.dualscreen.DualScreenPresentation
import com.ixsalia.util.log.Logger2
import java.io.IOException
import java.util.concurrent.TimeUnit

class ZmAdvertSession(context: Context, advertiser: AdvertiserInfo) :
        BaseAdvert<ZmtAPIV3.ZmAdResponse>(context, advertiser){

    private var started=true

    override fun onStart() {
        val zmtResponse = response!!.t
        val winNoticeUrlList = zmtResponse.winNoticeUrlList
        if(winNoticeUrlList!=null&&winNoticeUrlList.isNotEmpty() ){
            // Status starts as NORMAL, and every URL that still fails after retries overwrites it,
            // so the last failure wins and a later success does not reset it; for example, codes
            // 408 then 500 give BILL_FAIL.
            var status = BillStatus.NORMAL.status
            for (winNoticeUrl in winNoticeUrlList) {
                Logger2.log("ZmAdvertPlayerService", "$platformName 开始计费回调:$winNoticeUrl")
                val httpStatusCode = requestTrackingUrl(winNoticeUrl)
                Logger2.log("ZmAdvertPlayerService", "$platformName 开始计费回调:"
                        + "requestId:%s,callbackBilling,httpStatusCode:%d,winNoticeUrl:%s\n", zmtResponse.requestId, httpStatusCode, winNoticeUrl)

                if (httpStatusCode >= 400) {
                    status = if (httpStatusCode == 408) BillStatus.BILL_OUT_TIME.status else BillStatus.BILL_FAIL.status
                }
            }
            // The play log gets its end time in seconds only when billing URLs exist; otherwise
            // playLog stays as set in onResponseReady.
            playLog = playLog!!.copy(gmtEnd = (System.currentTimeMillis() / 1000).toInt(), bizStatus = status)
        }
    }

    override fun onProgress(progress: Long) {

    }

    override fun onShow() {
        if(started){
            val zmtResponse = response!!.t
            val trackingView = findTrackingUrl(zmtResponse,"1")
            Logger2.log("ZmAdvertPlayerService", "$platformName 结束播放回调:$trackingView")
            if (trackingView != null) {
                val httpStatusCode = requestTrackingUrl(trackingView)
                Logger2.log("ZmAdvertPlayerService", "$platformName 结束播放回调:"
                        + "requestId:%s,callbackStartPlay,httpStatucCode:%d,url:%s\n", zmtResponse.requestId, httpStatusCode, trackingView)
            }
        }
    }

    override fun onPrepare() {
        if(started){
            val zmtResponse = response!!.t
            val trackingStart = findTrackingUrl(zmtResponse,"0")
            Logger2.log("ZmAdvertPlayerService", "$platformName 开始播放回调:$trackingStart")

            if (trackingStart != null) {
                val httpStatusCode = requestTrackingUrl(trackingStart)
                Logger2.log("ZmAdvertPlayerService", "$platformName 开始播放回调response:"
                        + "requestId:%s,callbackStartPlay,httpStatucCode:%d,url:%s\n", zmtResponse.requestId, httpStatusCode, trackingStart)

            }
        }
    }

    /**
     * Runs a blocking Retrofit call on the caller's thread; only an IOException is caught here, so
     * any other exception reaches the caller.
     */
    override fun onStop() {
        try{
            val request = AdRequestBuilder.buildRequest(advertiser)
            Logger2.log("ZmAdvertPlayerService", platformName+" 获取广告requset"+request)

            val call = createApi.requestZmAd(getUrl("getAd"),request)
            val response= call.execute()
            Logger2.log("ZmAdvertPlayerService", platformName+" 获取广告response:"+response)

            if(response.isSuccessful){
                val body= response.body()
                Logger2.log("ZmAdvertPlayerService", platformName+" 获取广告body:"+body)
                // An HTTP success alone is not enough: the body must be present and carry
                // errorCode 0, otherwise the attempt is reported the same way as a network
                // failure.
                if(body!=null&&body.errorCode==0){
                    playAdvert(AdvertResponse(advertiser,body))
                }else{
                    reportExp()
                }
            }else{
                reportExp()
            }
        }catch (e:IOException){
            e.printStackTrace()
            reportExp()
        }
    }

    override val playName: String
        get() = response!!.t.materialSrc

    /**
     * The start time is stored both in milliseconds and truncated to seconds; billing starts as
     * BILL_NONE and is replaced in onStart only when win-notice URLs exist.
     */
    override fun onResponseReady() {
        val advertiserInfo = response!!.advertiser
        val advert = response!!.t
        val aderTime = System.currentTimeMillis()
        playLog = PlayLog(aderTime, AdvertManage.instance.bossPhone, "", advertiserInfo.platform_id,
                (aderTime/1000).toInt(), 0, advert.materialSrc, advert.requestId,
                playLimit, BillStatus.BILL_NONE.status, 0)
    }

    /**
     * Blocks the calling thread for 15 seconds after the base report, so a failed fetch in onStop
     * cannot be retried immediately.
     */
    override fun reportExp() {
        super.reportExp()
        TimeUnit.SECONDS.sleep(15)
    }

    override fun onPlayEnd() {
        // A missing response or creativeType falls back to 1, so it is shown as an image; any
        // value other than 1 or 2 maps to UNKNOWN.
        val creativeType = response?.t?.creativeType?:1
        val type = when(creativeType){
            1-> MediaType.IMAGE
            2-> MediaType.VIDEO
            else-> MediaType.UNKNOWN
        }
      // Nothing is shown when there is no presentation or it has no controller, but the duration
      // wait below still runs.
      DualScreenPresentation.getInstance()?.controller?.showAdvertWithType(playName,type.type)
        hasPlayedToday()
    }

    /**
     * Sends the same request as onStop without playing the result; on success the wait uses the
     * duration of the session's current response, not the body just fetched.
     */
    override fun isAvailable(): Boolean {
        try{
            val request = AdRequestBuilder.buildRequest(advertiser)
            Logger2.log("ZmAdvertPlayerService", platformName+" test获取广告requset"+request)

            val call = createApi.requestZmAd(getUrl("getAd"),request)
            val response= call.execute()
            Logger2.log("ZmAdvertPlayerService", platformName+" test获取广告response:"+response.toString())

            if(response.isSuccessful){
                val body= response.body()
                Logger2.log("ZmAdvertPlayerService", platformName+" test获取广告body:"+body)
                if(body!=null&&body.errorCode==0){

                    hasPlayedToday()
                    return true
                }
            }
        }catch (e:IOException){
            e.printStackTrace()
            return false
        }
        return false
    }

    /**
     * Blocks the calling thread for the current response's duration in seconds, or 15 seconds when
     * there is no response or no duration.
     */
    fun hasPlayedToday(){
        val duration = response?.t?.duration?:15
        TimeUnit.SECONDS.sleep(duration.toLong())
    }

    /**
     * 请求上报跟踪
     */
    private fun requestTrackingUrl(url: String):Int{
        // Makes up to three attempts and returns the first code below 400; a thrown exception
        // counts as 500. For example, 503, 500, 200 returns 200 on the third try, while three 404s
        // return 404.
        var result=200
        for(i in  3 downTo 1){
            result = try {
                val exeResult = createApi.downloadUrl(url).execute()
                exeResult.code()
            } catch (e: Exception) {
                500
            }
            if(result<400){
                return result
            }
        }
        return result
    }

    /**
     * Returns URL index 0 of the first entry whose trackingEvent matches, or null if the list is
     * null, empty or has no match.
     */
    private fun findTrackingUrl(zmtResponse: ZmtAPIV3.ZmAdResponse, event:String): String? {
        val trackingList = zmtResponse.adTrackingList
        if (trackingList != null && trackingList.isNotEmpty()) {
            for (track in trackingList) {
                if (event == track.trackingEvent) {
                    return track.getTrackingUrl(0)
                }
            }
        }
        return null
    }
}
