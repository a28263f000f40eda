/*
 * Builds the outgoing ad request from an advertiser's channel id and token, plus a request id made
 * of the current milliseconds followed by 19 random digits. The device description comes from the
 * presentation display and device identifiers, and it is null when no such display is found.
 */
package com.ixsalia.dualscreenadvert.advert.ruiqi

import com.ixsalia.dualscreenadvert.AdvertManage
import com.ixsalia.dualscreenadvert.entity.AdvertiserInfo
import com.ixsalia.dualscreenadvert.utils.DeviceInfo
import org.apache.commons.lang3.RandomStringUtils

object RuiQiRequestBuilder {

    fun buildRequest(advertiser: AdvertiserInfo): RuiQiRequest {
        val device = buildDevice()
        // The first argument is the current time in milliseconds followed by the string from
        // RandomStringUtils.randomNumeric(19).
        return RuiQiRequest(
            (System.currentTimeMillis().toString() + RandomStringUtils.randomNumeric(19)),
            advertiser.channelId,
            advertiser.token,
            device
        )

    }

    private fun buildDevice(): Device? {
        val context = AdvertManage.instance.requireContext()
        return DeviceInfo.getPresentationDisplay(context)?.let {
            // The width is cut to 60% with integer arithmetic, multiplying before dividing; for
            // example, 1920 becomes 1920 × 6 / 10 = 1152, and 1001 becomes 600.
            Device(
                ScreenSize((it.width * 6 / 10), it.height),
                Udid(DeviceInfo.getAndroidId(context), DeviceInfo.getImei(context), DeviceInfo.getMacAddress(context))
            )
        }
    }
}
