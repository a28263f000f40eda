package com.ixsalia.dualscreenadvert.entity

import com.squareup.moshi.JsonClass
import java.io.Serializable

/**
 * 百度地图 - 定位
 * @property longitude String       定位的经度
 * @property latitude String        定位坐标的纬度
 * @property province String        省份
 * @property city String            城市
 * @property area String            区域
 * @property street String          街道
 * @property address String         详细地址
 * @property poi String             POI数据
 */
@JsonClass(generateAdapter = true)
 data class BaiDuLocationEntity(
    val longitude: String,
    val latitude: String,
    val province: String,
    val city: String,
    val area: String,
    val street: String,
    val address: String,
    val poi: String
) : Serializable {
    /**
     * No-arg constructor sets all eight non-null String fields to empty strings, since none of
     * them accepts null.
     */
    constructor() : this("","","","","","","","")
}
