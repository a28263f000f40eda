/*
 * Holds an ad's key, its request ID and its AdMaterial; JSON-mappable and Java-serializable.
 */
package com.ixsalia.dualscreenadvert.advert.ruiqi

import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class Data(
    val adKey: String,
    val adMaterial: AdMaterial,
    val requestId: String
) : Serializable
