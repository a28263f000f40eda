/*
 * Generic server reply holding a success flag, a number and an optional payload.
 */
package com.ixsalia.dualscreenadvert.network

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class LqkAdvertNetWorkNoMessageResponse<T>(
        val result:Boolean,
        val msg_no:Int,
        val data:T? = null)
