package com.ixsalia.dualscreenadvert.network.request

import com.squareup.moshi.JsonClass

/**
 * 通用请求参数
 */
@JsonClass(generateAdapter = true)
data class CommonParametersEntity(
    val userName: String,
    val clientUniqueNumber: String
)
