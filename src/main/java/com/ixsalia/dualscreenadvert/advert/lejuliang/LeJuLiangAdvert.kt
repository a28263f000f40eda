/*
 * Fetches one ad from an HTTP ad service, shows its creative on the presentation screen and
 * records whether its impression callback succeeded. onStop fetches the next ad and passes a good
 * reply to playAdvert. advertType, playName, onResponseReady, onShow and onPlayEnd all read the
 * first ad of the stored response. onResponseReady is the only code here that sets playLog, and
 * onShow needs it to be set. Several steps block the calling thread: the network calls use
 * execute(), and hasPlayedToday sleeps for 15 seconds.
 */
package com.ixsalia.dualscreenadvert.advert.lejuliang

import android.content.Context

import com.ixsalia.dualscreenadvert.AdvertManage
import com.ixsalia.dualscreenadvert.entity.AdvertResponse
import com.ixsalia.dualscreenadvert.entity.AdvertiserInfo
import com.ixsalia.dualscreenadvert.playback.BaseAdvert
import com.ixsalia.dualscreenadvert.playback.BillStatus
import com.ixsalia.dualscreenadvert.playback.MediaType
import com.ixsalia.dualscreenadvert.room.entity.PlayLog
import com.ixsalia.dualscreenadvert.utils.LogHelper
import com.ixsalia.print.dualscreen.DualScreenPresentation

import java.net.HttpURLConnection
import java.util.concurrent.TimeUnit
import org.apache.commons.lang3.RandomStringUtils

class LeJuLiangAdvert constructor(context: Context, advertiserInfo: AdvertiserInfo) :
    BaseAdvert<LeJuLiangResponse>(context, advertiserInfo) {

    /**
     * Known video file suffixes, all in lower case. onPlayEnd lowercases the creative URL's suffix
     * before looking it up here, so 'MP4' also matches, and any suffix not listed is shown as an
     * image.
     */
    private val videoSuffixes: ArrayList<String> = arrayListOf(
        "mp4",
        "rm",
        "rmvb",
        "mov",
        "mtv",
        "dat",
        "wmv",
        "avi",
        "3gp",
        "amv",
        "dmv",
        "flv",
    )

    override fun onPrepare() {
        //nothing
    }

    override fun onStart() {
        //nothing
    }

    override fun onProgress(position: Long) {
        //nothing
    }

    /**
     * Fetches the next ad with a blocking call. A non-2xx reply, a null body, a return_code other
     * than 200 or any exception all end in reportExp. Only a 2xx reply with return_code 200
     * reaches playAdvert, wrapped together with this advertiser.
     */
    override fun onStop() {
        val advertUrl = LeJuLiangUrlBuilder.buildAdUrl(getUrl("getAd"), advertiser)
        LogHelper.log("${platformName} 获取广告requset$advertUrl")
        try {
            val response = createApi
                .fetchLeJuLiangAd(advertUrl)
                .execute()
            LogHelper.log("${platformName} 获取广告response:$response")
            if (response.isSuccessful) {
                val resultInfo = response.body()
                LogHelper.log("${platformName} 获取广告body:$resultInfo")
                if (null == resultInfo || resultInfo.return_code != 200) {
                    reportExp()
                } else {
                    playAdvert(AdvertResponse(advertiser, resultInfo))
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
     * Calls the first impression URL of the first ad and stores the outcome in playLog. Nothing
     * happens when there is no response, no data, no ads or no impression URL. playLog must
     * already be set, because the !! below throws otherwise.
     */
    override fun onShow() {
        val response = response
        if (null != response) {
            val data = response.t
            if (null != data) {
                val results = data.ads
                if (!results.isNullOrEmpty()) {
                    val impressionUrls = results[0].impressionUrl
                    if (impressionUrls.isNotEmpty()) {
                        val url = impressionUrls[0]
                        val billStatus = BillStatus.NORMAL.status
                        val status = checkUrlStatus(url)
                        val message = String.format(
                            platformName + " 播放结束回调:requestId:%s,callbackStartPlay,httpStatucCode:%d,url:%s\n",
                            advertType,
                            status,
                            url
                        )
                        LogHelper.log(message)
                        // Maps the HTTP status to a bill status: below 400 gives NORMAL, 408 gives
                        // BILL_OUT_TIME and any other 400 or higher gives BILL_FAIL. For example,
                        // a final 503 gives BILL_FAIL.
                        val isSuccess: Int = if (status >= 400) {
                            if (status == HttpURLConnection.HTTP_CLIENT_TIMEOUT) BillStatus.BILL_OUT_TIME.status
                            else BillStatus.BILL_FAIL.status
                        } else billStatus
                        // playLog is replaced by a copy rather than changed in place. gmtEnd is in
                        // whole seconds since the epoch.
                        playLog!!.copy(
                            bizStatus = isSuccess,
                            gmtEnd = (System.currentTimeMillis() / 1000).toInt()
                        ).let {
                            playLog = it
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the first ad's creative on the presentation screen. When the creative URL has no dot,
     * nothing is shown and the 15-second wait does not happen.
     */
    override fun onPlayEnd() {
        val response = response
        if (null != response) {
            val data = response.t
            if (null != data) {
                val result = data.ads?.firstOrNull()
                if (null != result) {
                    val sourceUrl = result.creativeImg.creativeUrl
                    if (sourceUrl.contains(".")) {
                        val fileSuffix = sourceUrl.substring(
                            sourceUrl.lastIndexOf(".") + 1,
                            sourceUrl.length
                        ).lowercase()
                        val mediaType = if (videoSuffixes.contains(fileSuffix)) {
                            MediaType.VIDEO
                        } else {
                            MediaType.IMAGE
                        }
                        // When there is no presentation instance or controller, the show call is
                        // skipped, but the 15-second wait below still runs.
                        val control = DualScreenPresentation.getInstance()?.controller
                        control?.showAdvertWithType(playName, mediaType.type)

                        hasPlayedToday()
                    }
                }
            }
        }
    }

    /**
     * Returns the first ad's creative id as text. It returns an empty string when the ad list is
     * null or empty, and throws NullPointerException when there is no response or no data.
     */
    override val advertType: String get() {
        super.advertType
        val response = response
        if (null != response) {
            val data = response.t
            if (null != data) {
                val results = data.ads
                if (results.isNullOrEmpty()) return ""
                return results[0].adCreativeId.toString()
            }
        }
        throw NullPointerException()
    }

    /**
     * Uses the same lookup as advertType but returns the creative URL. onPlayEnd passes this same
     * URL to the controller.
     */
    override val playName: String get() {
        val response = response
        if (null != response) {
            val data = response.t
            if (null != data) {
                val results = data.ads
                if (results.isNullOrEmpty()) return ""
                return results[0].creativeImg.creativeUrl
            }
        }
        throw NullPointerException()
    }

    /**
     * Builds a fresh PlayLog for the stored response with status BILL_NONE and the start time both
     * in milliseconds and in whole seconds. onShow later fills in the outcome. It throws when
     * there is no response, and also through advertType and playName when the response has no
     * data.
     */
    override fun onResponseReady() {
        val response = response
        if (null != response) {
            val advertiser = response.advertiser
            val playBegin = System.currentTimeMillis()
            val bossPhone = AdvertManage.getInstance().bossPhone
            val name = playName
            val advertType = this.advertType
            playLog = (
                PlayLog(
                    playBegin,
                    bossPhone,
                    advertType,
                    advertiser.platform_id,
                    (playBegin / 1000).toInt(),
                    0,
                    name,
                    "${System.currentTimeMillis()}${RandomStringUtils.randomNumeric(19)}",
                    playLimit,
                    BillStatus.BILL_NONE.status,
                    0
                )
            )
        } else throw NullPointerException()
    }

    /**
     * Checks that the service answers with return_code 200, without keeping the ad. After any 2xx
     * reply the thread waits 15 seconds, whatever the code was. A non-2xx reply or an exception
     * returns false at once.
     */
    override fun isAvailable(): Boolean {
        val advertUrl = LeJuLiangUrlBuilder.buildAdUrl(getUrl("getAd"), advertiser)
        LogHelper.log("${platformName} 获取广告requset$advertUrl")
        return try {
            val response = createApi
                .fetchLeJuLiangAd(advertUrl)
                .execute()
            LogHelper.log("${platformName} test获取广告response:$response")
            if (response.isSuccessful) {
                val resultInfo = response.body()
                LogHelper.log("${platformName} test获取广告body:$resultInfo")
                val ret = (null != resultInfo && resultInfo.return_code == 200)
                hasPlayedToday()
                ret
            } else {
                false
            }
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Blocks the calling thread for 15 seconds. It neither reads nor records anything.
     */
    fun hasPlayedToday() {
        TimeUnit.SECONDS.sleep(15L)
    }


    /**
     * Tries the URL up to three times and returns the first status below 400. An exception counts
     * as 500, and if all three tries fail the last status is returned: 503, then an exception,
     * then 404 gives 404.
     */
    private fun checkUrlStatus(url: String): Int {
        var status = 200
        for (index in 0..2) {
            status = try {
                val response = createApi
                    .downloadUrl(url)
                    .execute()
                response.code()
            } catch (e: Exception) {
                500
            }
            if (status < 400) {
                return status
            }
        }
        return status
    }
}
