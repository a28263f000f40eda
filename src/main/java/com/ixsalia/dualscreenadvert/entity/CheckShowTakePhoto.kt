package com.ixsalia.dualscreenadvert.entity

import com.squareup.moshi.JsonClass
import java.io.Serializable

/**
 * 是否显示拍照：isMonitor 为 1 时显示
 */
@JsonClass(generateAdapter = true)
data class CheckShowTakePhoto(
    val isMonitor: Int
) : Serializable
