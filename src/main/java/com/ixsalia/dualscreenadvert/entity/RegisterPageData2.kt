/*
 * Serializable value object that Moshi maps to JSON; exp defaults to 0, and only
 * wechat_qrcode_image cannot be null.
 */
package com.ixsalia.dualscreenadvert.entity

import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class RegisterPageData2(
    val exp: Int? =0,
    val day_settlement: DaySettlement?,
    val user_register_status: Int?,
    val wechat_qrcode_image: String
) : Serializable
