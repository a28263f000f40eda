/*
 * Holds one advertising strategy response as an immutable, Serializable value whose property names
 * match the JSON keys; every field is required except config, which is the only one allowed to be
 * null.
 */
package com.ixsalia.dualscreenadvert.entity

import com.squareup.moshi.JsonClass

import java.io.Serializable

@JsonClass(generateAdapter = true)
data class AdvertStrategy(
    /**
     * 广告位id
     */
    val ad_position_id: Int,

    /**
     * 是否注册
     */
    val is_register: Boolean,

    /**
     * 是否允許投放廣告
     */
    val ad_switch: Boolean,

    /**
     * 播放日志数量
     */
    val play_logs_number: Int,

    /**
     * 投放策略列表
     */
    val play_strategy: List<AdvertiserInfo>,
    /**
     * 接口时间
     */
    val time: String,
    /**
     * 配置，可为空
     */
    val config: Config?,
    /**
     * 模拟广告
     */
    val simulate: SimulateAdvert

) : Serializable
