/*
 * Holds three integer region ids plus address and contact strings, all non-null. It is
 * Java-serializable, and SubmitUserInfoRequestJsonAdapter reads and writes it as JSON.
 */
package com.ixsalia.dualscreenadvert.network.request

import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class SubmitUserInfoRequest(
        val province: Int,              // 省id
        val city: Int,                  // 市id
        val area: Int,                  // 县、区id
        val address: String,            // 详细地址
        val mobile: String,             // 联系方式
) : Serializable
