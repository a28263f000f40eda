/*
 * Fetches a single advert from the simulation endpoint and shows its first material as an image on
 * the dual-screen presentation. onStop requests a Simulation and passes it on to playAdvert only
 * when code is 0; otherwise reportExp runs and blocks 15 seconds. The other hooks read the stored
 * response: onResponseReady builds a PlayLog, onPrepare and onShow hit the first and second
 * tracking URLs, and onPlayEnd shows the material and blocks for its show_time. Network calls use
 * blocking execute() and the hooks sleep the calling thread, so they must not run on the Android
 * main thread.
 */
package com.ixsalia.dualscreenadvert.advert.simulation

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
import java.util.concurrent.TimeUnit
import common.lang.util.text.RandomUtil as RandomText
import retrofit2.Response

class SimulationAdvertPlayer(context: Context, advertiserInfo: AdvertiserInfo) : BaseAdvert<Simulation>(
    context, advertiserInfo) {

    /**
     * Resolves to the first material's url. It throws if response is null, if data is null, or if
     * materials is empty.
     */
    override val playName: String
        get() = playName()

    override fun onPrepare() {
        if (active!!) {
            // Index 0 of ad_tracking is called when playback starts. An empty list gives null, so
            // no request is made.
            val url = getTrackingUrl(response!!.t, 0)
            Logger2.log("ZmAdvertPlayerService", "$platformName 开始播放回调:$url")
            if (url != null) {
                // Blocks for up to three sequential requests before the result is logged.
                val httpStatusCode = callTrackingUrl(url)
                Logger2.log("ZmAdvertPlayerService",
                    "$platformName 开始播放回调response:requestId:%s,callbackStartPlay,httpStatucCode:%d,url:%s\n",
                    response!!.t.request_id, httpStatusCode,
                    url)
            }
        }
    }


    override fun onShow() {
        if (active!!) {
            // Index 1 is used here, so a non-empty ad_tracking list needs at least two entries.
            val url = getTrackingUrl(response!!.t, 1)
            Logger2.log("ZmAdvertPlayerService", "$platformName 结束播放回调:$url")
            if (url != null) {
                val httpStatusCode = callTrackingUrl(url)
                Logger2.log("ZmAdvertPlayerService",
                    "$platformName 结束播放回调:requestId:%s,callbackStartPlay,httpStatucCode:%d,url:%s\n",
                    response!!.t.request_id, httpStatusCode,
                    url)
            }
        }
    }


    private var active = true
    override fun onStart() {
    }

    override fun onProgress(l: Long) {}
    override fun onStop() {
        // The request id is the millisecond clock followed by 19 random characters, so ids differ
        // across calls even within the same millisecond.
        val response = createApi.fetchSimulationResult(
            System.currentTimeMillis().toString() + RandomText.randomString(19),
            advertiser!!.channelId).execute()
        Logger2.log("ZmAdvertPlayerService", "$platformName 获取广告response:$response")
        if (response.isSuccessful) {
            val simulation = response.body()
            Logger2.log("ZmAdvertPlayerService", "$platformName 获取广告body:$simulation")
            // Only a code of exactly 0 counts as success. A null code, any other code, an empty
            // body or an HTTP failure all fall through to reportExp.
            if (simulation != null && simulation.code != null && simulation.code == 0) {
                playAdvert(AdvertResponse(advertiser!!, simulation))
                return
            }
        }
        reportExp()
    }

    // Tries the URL up to three times until a status below 400 is returned
    private fun callTrackingUrl(url: String): Int {
        // 代表服务器已成功处理了客户端的请求
        var statusCode = 200
        var retry = 3
        while (retry > 0) {
            var response: Response<*>?
            try {
                response = createApi.downloadUrl(url).execute()
                statusCode = response.code()
            } catch (exception: Exception) {
                // A thrown exception is treated as status 500, so it counts as a failure and is
                // retried. For example, an exception followed by 200 returns 200 after two tries,
                // while three 404 responses return 404.
                statusCode = 500
            }
            // Any status below 400, including 3xx, ends the retries.
            if (statusCode < 400) {
                break
            }
            retry--
        }
        return statusCode
    }

    override fun onResponseReady() {
        val data = response!!.t.data
        val currentTimeMillis = System.currentTimeMillis()
        // Built from the first material's url and the request id. The same timestamp is stored
        // once in milliseconds and once truncated to whole seconds.
        playLog = (
            PlayLog(
                currentTimeMillis,
                AdvertManage.instance.bossPhone,
                "",
                response!!.advertiser.platform_id,
                (currentTimeMillis / 1000).toInt(),
                0,
                data!!.materials[0].url,
                response!!.t.request_id,
                playLimit,
                BillStatus.NORMAL.status,
                0
            )
        )
    }


    override fun onPlayEnd() {
        val data = response!!.t.data
        val material = data!!.materials[0]
        // The material is always shown as an image, whatever its material_type. If there is no
        // presentation or controller, the safe calls skip the display without error.
        DualScreenPresentation.getInstance()?.controller?.showAdvertWithType(material.url,
            MediaType.IMAGE.type)
        hasPlayedToday()
    }

    override fun reportExp() {
        super.reportExp()
        // Runs after the base handling, so every failed fetch in onStop blocks for 15 seconds
        // before onStop returns.
        TimeUnit.SECONDS.sleep(15)
    }

    /**
     * Makes its own fetch, separate from onStop, and does not store the result. On code 0 it also
     * blocks through hasPlayedToday, which uses the previously stored response's show_time, or 15
     * seconds when none is stored.
     */
    override fun isAvailable() = run {
        val einkResponse = createApi.fetchSimulationResult(
            System.currentTimeMillis().toString() + RandomText.randomString(19),
            advertiser!!.channelId).execute()
        Logger2.log("ZmAdvertPlayerService", "$platformName test获取广告response:$einkResponse")
        var hasAD = false
        if (einkResponse.isSuccessful) {
            val simulation = einkResponse.body()
            Logger2.log("ZmAdvertPlayerService", "$platformName test获取广告body:$simulation")
            if (simulation?.code == 0) {
                hasAD = true
                hasPlayedToday()
            }
        }
        hasAD
    }

    /**
     * Throws NullPointerException when data is null and returns null when ad_tracking is empty.
     * Otherwise it returns the entry at index, which throws if the list is too short.
     */
    private fun getTrackingUrl(simulation: Simulation, index: Int) =
        when (simulation.data) {
            null -> throw NullPointerException()
            else -> {
                with(simulation.data) {
                    if (ad_tracking.isEmpty()) null
                    else {
                        ad_tracking[index]
                    }
                }
            }
        }

    private fun playName() = when (response!!.t.data) {
        null -> throw NullPointerException()
        else -> response!!.t.data!!.materials[0].url
    }

    /**
     * Only blocks the thread: for the first material's show_time in seconds, or for 15 seconds
     * when response, data or materials is null. For example, show_time 30 blocks for 30 seconds,
     * while an empty materials list throws.
     */
    fun hasPlayedToday() {
        val ddlResponse: Simulation? = response?.t
        val materials: Material? = ddlResponse?.data?.materials?.get(0)
        val sleepTime = materials?.show_time ?: 15
        TimeUnit.SECONDS.sleep(sleepTime.toLong())
    }


}
