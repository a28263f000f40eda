/*
 * Holds androidId, imei and mac as required strings; being Serializable allows Java serialization
 * of instances.
 */
package com.ixsalia.dualscreenadvert.advert.ruiqi

import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class Udid(
    val androidId: String,
    val imei: String,
    val mac: String,
) : Serializable
