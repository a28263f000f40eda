/*
 * Describes a device heartbeat: identity, up time, slots, IP and coordinates, with two fields
 * renamed to hyphenated JSON keys.
 */
package com.ixsalia.dualscreenadvert.advert.pxb

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import java.util.ArrayList

@JsonClass(generateAdapter = true)
data class PingXiaoBaoHeartRequest(

        @Json(name = "device-uuid")
        val deviceUUID: String,
        @Json(name = "up-time")
        val upTime: String,
        val slots: ArrayList<Slots>,
        val ip: String,
        val longitude: Double,
        val latitude: Double
)
