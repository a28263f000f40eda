/*
 * Holds required connection_type and operator_type strings as a Serializable JSON value.
 */
package com.ixsalia.dualscreenadvert.network.request

import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class Network(
    val connection_type: String,
    val operator_type: String
) : Serializable
