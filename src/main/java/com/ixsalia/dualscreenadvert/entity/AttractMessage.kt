package com.ixsalia.dualscreenadvert.entity

import com.squareup.moshi.JsonClass
import java.io.Serializable

/**
 * 吸引播放的数据
 * @property attract_register_message String    注册时文案
 * @property authentication_total String    核销总数文案
 */
@JsonClass(generateAdapter = true)
data class AttractMessage(
    val attract_register_message: String,
    val authentication_total: String
) : Serializable
