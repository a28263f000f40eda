/*
 * Models a server reply made of a success flag, a number and a message, with no payload.
 */
package com.ixsalia.dualscreenadvert.network

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LqkAdvertNetWorkNoDataResponse(
        val result:Boolean,
        val msg_no:Int,
        val message:String) {
    override fun toString(): String {
        return "LqkAdvertNetWorkNoDataResponse(result=$result, msg_no=$msg_no, message=$message)"
    }
}
