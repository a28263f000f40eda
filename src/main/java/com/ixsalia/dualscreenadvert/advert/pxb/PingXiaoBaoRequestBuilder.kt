/*
 * Builds the JSON bodies and signed URLs for the platform's ad and heartbeat endpoints. Both body
 * builders read the device entity from AdvertManage, turn its coordinates into doubles and map the
 * advertiser's show type to a type string before serializing with JsonUtils2. buildSignedUrl then
 * takes that finished JSON, signs it together with appid, appkey and the query fields through md5,
 * and fills urlTemplate. The body itself never enters the URL; callers post it separately, and it
 * must be the same string that was signed.
 */
package com.ixsalia.dualscreenadvert.advert.pxb

import com.ixsalia.dualscreenadvert.AdvertManage
import com.ixsalia.dualscreenadvert.entity.AdvertiserInfo
import com.ixsalia.dualscreenadvert.playback.MediaType
import com.ixsalia.dualscreenadvert.utils.DeviceInfo
import com.ixsalia.util.helpers.JsonUtils2
import com.ixsalia.util.StringUtils
import java.io.UnsupportedEncodingException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.SimpleDateFormat
import java.util.Date

/**
 * 请求参数构造工具类
 */
object PingXiaoBaoRequestBuilder {
    /**
     * Seven placeholders filled in order: base URL, appid, sequence, timestamp, uuid, version,
     * sign.
     */
    private var urlTemplate = "%s?appid=%s&sequence=%s&timestamp=%s&uuid=%s&version=%s&sign=%s"

    fun buildAdRequestBody(advertiser: AdvertiserInfo): String {
        val entityCopy = AdvertManage.instance.requireDeviceEntity()
        var fLatitude = 0.0
        var fLongitude = 0.0
        // A coordinate that fails to parse stays 0.0, each one independently of the other.
        try {
            fLatitude = entityCopy.latitude.toDouble()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            fLongitude = entityCopy.longitude.toDouble()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        var uploadType: String = "IMG"
        val adShowType = advertiser.ad_show_type
        // IMAGE and any other show type, null included, give IMG; only VIDEO gives VOD.
        if (adShowType == MediaType.IMAGE.type) {
            uploadType = "IMG"
        } else if (adShowType == MediaType.VIDEO.type) {
            uploadType = "VOD"
        } else {
            uploadType = "IMG"
        }
        val pxb = PingXiaoBaoRequest(
            deviceUUID = DeviceInfo.getDeviceId(),
            slotId = advertiser.slotId ?: "",//广告位id,从广告商获取
            quantity = 1,
            ip = "127.0.0.1",
            type = uploadType,
            latitude = fLatitude,
            longitude = fLongitude,
        )

        val request: String = JsonUtils2.toJson3(pxb)
        return request
    }

    fun buildHeartRequestBody(advertiser: AdvertiserInfo): String {
        val entityCopy = AdvertManage.instance.requireDeviceEntity()

        var fLatitude = 0.0
        var fLongitude = 0.0
        try {
            fLatitude = StringUtils.toDouble(entityCopy.latitude)
            // A zero or negative result falls back to AdvertManage's global value; if a parse
            // throws, the variable keeps whatever was last assigned and no further fallback is
            // tried.
            if (fLatitude <= 0) {
                fLatitude = StringUtils.toDouble(AdvertManage.latitude)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            fLongitude = StringUtils.toDouble(entityCopy.longitude)
            if (fLongitude <= 0) {
                fLongitude = StringUtils.toDouble(AdvertManage.longitude)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        var uploadType = "IMG"
        val adShowType = advertiser.ad_show_type
        if (adShowType != null && adShowType == MediaType.IMAGE.type) {
            uploadType = "IMG"
        } else if (adShowType != null && adShowType == MediaType.VIDEO.type) {
            uploadType = "VOD"
        } else {
            uploadType = "IMG"
        }

        /**
         * 当前使用设备原始分辨率
         */
        val context = AdvertManage.instance.requireContext()
        // Width and height fall back to 1280x720 when no presentation display is found.
        val display = DeviceInfo.getPresentationDisplay(context)
        var displayWidth: Int = 1280
        var displayHeight: Int = 720
        if (display != null) {
            displayWidth = display.width
            displayHeight = display.height
        }
        /*
        "slot-id": "{slot}",
        "width": 1280,
        "height": 720,
        "type": "IMG"
        */
        val slotId = advertiser.slotId ?: ""
        val type = uploadType
        val width = displayWidth
        val height = displayHeight
        // A single slot entry, written under the key slot-id by SlotsJsonAdapter.
        val slots = Slots(slotId, width, height, type)
        val list = ArrayList<Slots>()
        list.add(slots)

        val serialNumber = DeviceInfo.getDeviceId()
        val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        // lastUpdateTime is rendered as yyyy-MM-dd HH:mm:ss in the device's default time zone.
        val completeTime = formatter.format(Date(AdvertManage.lastUpdateTime))
        val ip = AdvertManage.clientIp
        val lat = fLatitude
        val lor = fLongitude
        val pxb = PingXiaoBaoHeartRequest(
            deviceUUID = serialNumber,
            upTime = completeTime,
            slots = list,
            ip = ip,
            latitude = lat,
            longitude = lor
        )
        val request: String = JsonUtils2.toJson3(pxb)
        return request
    }

    // 签名：appid 取 channelId，appkey 取 token，payload 为请求参数的 json 串
    fun buildSignedUrl(
        advertiser: AdvertiserInfo,
        payload: String,
        URL_AD: String
    ): String {
        // sequence and timestamp carry the same millisecond value. The sign source lists its keys
        // alphabetically. It must carry the same values as the URL, so getDeviceId has to return
        // the same id on both calls.
        val sequence = System.currentTimeMillis()
        val timestamp = sequence
        // payload is the exact JSON string the caller posts, so changing the body after signing
        // breaks the match; version 1.8 appears in both the sign source and the URL.
        val signSrc = String.format(
            "appid=%s" +
                    "&appkey=%s" +
                    "&payload=%s"

                    + "&sequence=%s" + "&timestamp=%s" + "&uuid=%s" + "&version=%s",
            advertiser.channelId, advertiser.token, payload, sequence, timestamp,
            DeviceInfo.getDeviceId(), "1.8"
        )
        // Lowercase 32-character hex MD5 of the sign source.
        val sign: String = md5(signSrc)
        val arguments = arrayOf<Any>(
            URL_AD, advertiser.channelId,
            sequence, timestamp, DeviceInfo.getDeviceId(), "1.8", sign
        )

        // String.format inserts the values as given, with no URL encoding.
        return String.format(urlTemplate, *arguments)
    }

    private val hexDigits: CharArray =
        charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f')

    fun md5(str: String): String {
        // The string is digested as UTF-8 bytes; checked failures for the algorithm or charset are
        // rethrown unchecked.
        val bytes = try {
            MessageDigest.getInstance("MD5").digest(str.toByteArray(charset("UTF-8")))
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException("Huh, MD5 should be supported?", e)
        } catch (e: UnsupportedEncodingException) {
            throw RuntimeException("Huh, UTF-8 should be supported?", e)
        }
        // Two hex characters per byte, so the 16-byte digest yields 32 characters.
        val buffer = CharArray(bytes.size shl 1)
        var k = 0
        var i = 0
        val length = bytes.size
        while (i < length) {
            val byte0 = bytes[i]
            // Infix calls group left to right, giving (b and 240) ushr 4, the high nibble with the
            // sign bits masked off; byte 0xA7 (-89) gives 10, so 'a', and the next line gives 7,
            // so '7'.
            buffer[k++] = hexDigits[byte0.toInt() and 240 ushr 4]
            buffer[k++] = hexDigits[byte0.toInt() and 15]
            ++i
        }
        return String(buffer)
    }
}
