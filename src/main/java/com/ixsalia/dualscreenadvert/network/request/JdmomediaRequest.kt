/*
 * Groups request_id, appid, an optional Device, a required Network and two Int fields into one
 * Serializable JSON body.
 */
package com.ixsalia.dualscreenadvert.network.request

import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class JdmomediaRequest(
    val request_id: String,
    val appid: String,
    val device: Device?,
    val network: Network,
    val times: Int,
    val type: Int
) : Serializable
