/*
 * Holds three non-null device identifier strings, Java-serializable and mapped to JSON under the
 * same snake_case names.
 */
package com.ixsalia.dualscreenadvert.network.request

import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class Udid(
        /**
         * 安卓id
         */
        val android_id: String,
        val imei: String,
        /**
         * 设备id
         */
        val device_id: String
) : Serializable
