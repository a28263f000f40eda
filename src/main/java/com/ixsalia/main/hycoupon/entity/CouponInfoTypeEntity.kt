package com.ixsalia.main.hycoupon.entity

import androidx.annotation.Keep

/**
 * 券详细信息
 * (0、赠送券,1、折扣券,2、满减券)
 * @param fullPrice 券使用条件标价
 * @param remission 满减券减免金额
 * @param discount 折扣券折扣
 * @param discountPrice 折扣券最高折扣金额
 */
@Keep
data class CouponInfoTypeEntity (
    val type: Int?,
    val fullPrice: Double?,
    val remission: Double?,
    val discount: Double?,
    val discountPrice: Double?,
    val describe: String?
)
