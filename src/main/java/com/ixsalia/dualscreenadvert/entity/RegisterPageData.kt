/*
 * Serializable value object that Moshi maps to and from JSON; exp defaults to 0, while
 * attract_message and wechat_qrcode_image cannot be null.
 */
package com.ixsalia.dualscreenadvert.entity

import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class RegisterPageData(
    val exp: Int? =0,
    val attract_message: AttractMessage,
    val day_settlement: DaySettlement?,
    val user_info: UserInfo?,
    val wechat_qrcode_image: String
) : Serializable
