/*
 * Holds one ad creative's width, height, display time, title and URL; JSON-mappable and
 * Java-serializable.
 */
package com.ixsalia.dualscreenadvert.advert.ruiqi

import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class AdMaterial(
    val height: Int,
    val showTime: Int,
    val title: String,
    val url: String,
    val width: Int
): Serializable
