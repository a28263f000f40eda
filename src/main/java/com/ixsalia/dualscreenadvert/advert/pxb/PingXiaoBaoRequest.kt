package com.ixsalia.dualscreenadvert.advert.pxb

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/***
 * 请求数据
 */
@JsonClass(generateAdapter = true)
data class PingXiaoBaoRequest(

        @Json(name = "device-uuid")
        val deviceUUID: String,
        @Json(name = "slot-id")
        val slotId: String,
        val quantity: Int,
        val ip: String,
        val type: String,
        val longitude: Double,
        val latitude: Double
)
