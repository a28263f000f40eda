package com.ixsalia.dualscreenadvert.advert.ruiqi

import com.squareup.moshi.JsonClass
import java.io.Serializable

/**
 * 屏幕尺寸（像素），JSON 键为 width、height
 */
@JsonClass(generateAdapter = true)
data class ScreenSize(
    val width: Int,
    val height: Int
) : Serializable
