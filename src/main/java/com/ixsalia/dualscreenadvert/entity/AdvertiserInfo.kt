package com.ixsalia.dualscreenadvert.entity

import com.squareup.moshi.JsonClass

import java.io.Serializable

/**
 * 广告实体
 **/
@JsonClass(generateAdapter = true)
data class AdvertiserInfo(
    /**
     * 广告平台id
     */
    val platform_id: Int,

    /**
     * 广告平台名称
     */
    val platform_name: String,

    /**
     * 播放间隔
     */
    val play_interval: Int,

    /**
     * 优先级
     */
    val priority : Int,

    /**
     * 广告商家标识
     */
    val token : String,
    /**
     * 广告商渠道id
     */
    val channelId : String,

    /**
     * 可用状态，默认为0
     */
    val status : Int = 0,

    /**
     * 广告位id
     */
    val slotId : String?,

    /**
     * 广告大小
     */
    val size: String?,
    /**
     * 广告请求地址列表
     */
    val requestUrl: List<RequestUrl>?,

    /**
     * 广告类型 默认为1
     */
    val ad_show_type : Int? = 1

) : Serializable
