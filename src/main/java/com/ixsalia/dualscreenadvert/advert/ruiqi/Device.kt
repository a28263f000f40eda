/*
 * Pairs a device's ScreenSize with its Udid; JSON-mappable and Java-serializable.
 */
package com.ixsalia.dualscreenadvert.advert.ruiqi

import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class Device(
    val screenSize: ScreenSize,
    val udid: Udid
) : Serializable
