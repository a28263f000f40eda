/*
 * Pairs udid and time strings in a Serializable value that Moshi maps to JSON.
 */
package com.ixsalia.dualscreenadvert.network.request

import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class JdHeartRequest(
    val udid: String,
    val time: String
) : Serializable
