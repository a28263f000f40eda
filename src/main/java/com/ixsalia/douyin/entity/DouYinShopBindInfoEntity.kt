package com.ixsalia.douyin.entity

import java.io.Serializable

/**
 * 店铺绑定信息
 */
data class DouYinShopBindInfoEntity(val bindStatus: Int, val errorMsg: String,
                                    val mode: Int,
                                    val oAuthAccountId: String, val oAuthPoiId: String, val oauthLink: String,
                                    val open: Boolean, val shopName: String) :Serializable{

}
