/*
 * Envelope for advert responses: a success flag, a server code, a message, and an optional typed
 * payload.
 */
package com.ixsalia.dualscreenadvert.network

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LqkAdvertNetWorkResponse<T>(val result: Boolean,
                                       val msg_no: Int,
                                       val message: String,
                                       val data: T? = null)
