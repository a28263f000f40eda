/*
 * Holds one entry of the response's ads list. Json annotations map snake_case keys to camelCase
 * properties, and the image details are nested as a CreativeImg.
 */
package com.ixsalia.dualscreenadvert.advert.lejuliang

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.ArrayList

/**
 * No property is nullable, so each key needs a value. adCreativeType is a var and can be changed
 * after parsing.
 */
@JsonClass(generateAdapter = true)
data class LeJuLiangResultData(
    @Json(name = "ad_creative_id")
    val adCreativeId: Int,// 广告创意ID
    @Json(name = "ad_creative_type")
    var adCreativeType: Int,// 广告创意类型
    @Json(name = "ad_plan_id")
    val adPlanId: String,
    @Json(name = "click_id")
    val clickId: String,
    @Json(name = "click_url")
    val clickUrl: ArrayList<String>, // 点击监测链接数组
    @Json(name = "creative_img")
    val creativeImg: CreativeImg,
    @Json(name = "impression_url")
    val impressionUrl: ArrayList<String>, // 展示监测链接数组
    @Json(name = "landing_page")
    val landingPage: String // 落地页链接
)
