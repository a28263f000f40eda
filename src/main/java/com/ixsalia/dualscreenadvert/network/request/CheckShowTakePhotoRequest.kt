package com.ixsalia.dualscreenadvert.network.request

import com.squareup.moshi.JsonClass

import java.io.Serializable

/**
 * 检查是否显示拍照的请求参数
 */
@JsonClass(generateAdapter = true)
class CheckShowTakePhotoRequest(
    val platformId: Int,
    val imageUrl: String
) : Serializable
