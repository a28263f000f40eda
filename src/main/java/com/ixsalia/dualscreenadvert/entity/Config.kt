package com.ixsalia.dualscreenadvert.entity

import com.squareup.moshi.JsonClass
import java.io.Serializable

/**
 * 配置文件
 */
@JsonClass(generateAdapter = true)
data class Config(val wechat_qrcode_image: String) : Serializable
