package com.ixsalia.dualscreenadvert.entity

import com.squareup.moshi.JsonClass
import java.io.Serializable

/**
 * @Desc: 广告器返回的数据体
 */
@JsonClass(generateAdapter = true)
data class AdvertResponse<T> constructor(
        val advertiser: AdvertiserInfo,//广告器配置
        val t: T//广告器传递数据
) : Serializable
