package com.ixsalia.dualscreenadvert.cache

import java.io.Serializable

/**
 * @param platformID 平台 id
 * @param advertResponse 对接平台返回值
 * @param expires 缓存过期时间
 */
data class AdvertCacheEntity(
        val platformID: Int,
        val advertResponse: Any,
        val expires: Long
):Serializable
