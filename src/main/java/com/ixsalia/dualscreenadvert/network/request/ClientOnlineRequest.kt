package com.ixsalia.dualscreenadvert.network.request

import com.squareup.moshi.JsonClass
import java.io.Serializable

/**
 * 终端上下线、切换播放的请求参数：operateType 为 1 开启（上线），2 关闭
 */
@JsonClass(generateAdapter = true)
data class ClientOnlineRequest(
    val operateType: Int
) : Serializable
