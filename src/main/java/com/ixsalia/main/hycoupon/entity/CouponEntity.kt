/*
 * Pairs a coupon identifier with its coupon code as a kept data class.
 */
package com.ixsalia.main.hycoupon.entity

import androidx.annotation.Keep

@Keep
data class CouponEntity(val couponID: String = "", val couponCode: String = "")
