package com.ixsalia.dualscreenadvert.network.request

import com.squareup.moshi.JsonClass
import java.io.Serializable

/**
 * 上报在线播放经验的请求参数
 */
@JsonClass(generateAdapter = true)
data class PlayExpRequest(
    val exp: Int
) : Serializable
