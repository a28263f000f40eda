/*
 * Builds the ad request that JdMomediaAdvert sends. It combines a request id of the current millis
 * plus 19 random characters, the advertiser's channelId and play_interval, a fixed network block,
 * a device description and the constant 1.
 */
package com.ixsalia.dualscreenadvert.advert.jdmoemdia

import android.content.Context
import com.ixsalia.dualscreenadvert.AdvertManage
import com.ixsalia.dualscreenadvert.entity.AdvertiserInfo
import com.ixsalia.dualscreenadvert.network.request.Device
import com.ixsalia.dualscreenadvert.network.request.JdmomediaRequest
import com.ixsalia.dualscreenadvert.network.request.Network
import com.ixsalia.dualscreenadvert.network.request.ScreenSize
import com.ixsalia.dualscreenadvert.network.request.Udid
import com.ixsalia.dualscreenadvert.utils.DeviceInfo
import common.lang.util.text.RandomUtil

object JdMomediaRequestFactory {

    private fun createNetwork(): Network {
        return Network(
                "WIFI", "MOBILE",
        )
    }

    /**
     * The device is null whenever no presentation display is found, and it is passed on as null.
     */
    fun buildRequest(advertiser: AdvertiserInfo):JdmomediaRequest{
        val device = createDevice()
        val network = createNetwork()
        //请求实例
        return JdmomediaRequest(
                "${System.currentTimeMillis()}${RandomUtil.randomString(19)}",
                advertiser.channelId,
                device,
                network,
                advertiser.play_interval,
                1
        )
    }


    /**
     * Reports 60% of the presentation display's width, using integer math, and its full height.
     * For example, 1920x1080 gives 1152x1080. It returns null when there is no display.
     */
    private fun createDevice():Device? {
        val context: Context = AdvertManage.instance.requireContext()
        val display = DeviceInfo.getPresentationDisplay(context)
        if(display!=null){
            val ctrlWidth = display.width
            val ctrlHeight = display.height
            val bizWidth = ctrlWidth*6/10
            val bizHeight = ctrlHeight
            val screenSize = ScreenSize(
                    bizWidth,
                    bizHeight
            )
            val jddeviceId = DeviceInfo.getDeviceId()
            val androidId = DeviceInfo.getAndroidId(context)
            val imei = DeviceInfo.getImei(context)
            return Device(
                    screenSize, Udid(androidId, imei, jddeviceId)
            )


        }else
            return null
    }
}
