/*
 * Holds one advert fetch reply: an optional status code and data, a message and a request id.
 */
package com.ixsalia.dualscreenadvert.advert.simulation

import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class Simulation(
    val code: Int?,
    val data: Data?,
    val msg: String,
    val request_id: String
) : Serializable
