package com.ixsalia.dualscreenadvert.advert.lejuliang

import com.squareup.moshi.JsonClass
import java.io.Serializable

/**
 * 描述：乐聚量广告返回数据
 */
@JsonClass(generateAdapter = true)
data class LeJuLiangResponse(
    val adnum: Int,
    val return_code: Int,
    val adtype: Int,
    val message: String,
    val ads: List<LeJuLiangResultData>?
) :Serializable
