/*
 * Request payload holding the ids, the app credentials and an optional device, mapped by
 * RuiQiRequestJsonAdapter.
 */
package com.ixsalia.dualscreenadvert.advert.ruiqi

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RuiQiRequest(
    val requestId: String,
    val appId: String,
    val appSecret: String,
    val deviceEntry: Device?,
)
