/*
 * Holds one creative image's URL and its height and width as parsed from JSON.
 */
package com.ixsalia.dualscreenadvert.advert.lejuliang

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CreativeImg(
    @Json(name = "creative_url")
    val creativeUrl: String,
    val height: Int,
    val width: Int
)
