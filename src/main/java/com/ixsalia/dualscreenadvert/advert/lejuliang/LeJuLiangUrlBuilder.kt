/*
 * Builds the ad request URL by filling a 17-slot query template. The slots take the base URL, the
 * advertiser's slot, token and ad size, the device id, the presentation display size, the
 * location, bossPhone and fixed values.
 */
package com.ixsalia.dualscreenadvert.advert.lejuliang

import com.ixsalia.dualscreenadvert.AdvertManage
import com.ixsalia.dualscreenadvert.entity.AdvertiserInfo
import com.ixsalia.dualscreenadvert.utils.DeviceInfo

object LeJuLiangUrlBuilder  {
    private var urlTemplate = "%s?adid=%s&app_key=%s&api_version=%s&mcc=%s&machine_id=%s&screen_width=%s&screen_height=%s&ad_width=%s&ad_height=%s&ad_size=%s&quantity=%s&ad_time=%s&longitude=%s&latitude=%s&screen_dpi=%s&third_merchant_id=%s"

    fun buildAdUrl(url: String, advertiser: AdvertiserInfo): String {
        val info = AdvertManage.getInstance().requireDeviceEntity()
        // Latitude and longitude stay 0.0 when the stored text does not parse as a number. Each is
        // parsed on its own, so one bad value does not reset the other.
        var lat = 0.0
        var lng = 0.0
        try {
            lat = info.latitude.toDouble()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            lng = info.longitude.toDouble()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val width: Int
        val height: Int
        // Uses the presentation display's size, or 1280x720 when there is no such display.
        DeviceInfo.getPresentationDisplay(AdvertManage.getInstance().requireContext()).also {
            if (null != it) {
                width = it.width
                height = it.height
            } else {
                width = 1280
                height = 720
            }
        }

        // advertiser.size is read as 'WxH': '1024x600' gives 1024 and 600, while null or text
        // without an 'x' keeps 768 and 720. Parts after a second 'x' are ignored.
        var adWidth = "768"
        var adHeight = "720"
        advertiser.size.also {
            val split = it?.split("x")
            if (null != split && split.size >= 2) {
                adWidth = split[0]
                adHeight = split[1]
            }
        }

        // The arguments follow the template's placeholders in order, with longitude placed before
        // latitude to match the key order in urlTemplate.
        return String.format(
            urlTemplate,
            /*1*/url,
            /*2*/advertiser.slotId,
            /*3*/advertiser.token,
            /*4*/"1.0.0",
            /*5*/ "5411",
            /*6*/DeviceInfo.getDeviceId(),
            /*7*/width.toString(),
            /*8*/height.toString(),
            /*9*/adWidth,
            /*10*/adHeight,
            /*11*/"1024",
            /*12*/"1",
            /*13*/"${15}",
            /*14*/"${lng}",
            /*15*/"${lat}",
            /*16*/"122",
            /*17*/AdvertManage.getInstance().bossPhone,
            )
    }
}
