/*
 * Immutable, Serializable value holding four integer amounts; the data class supplies equals,
 * hashCode and copy.
 */
package com.ixsalia.db.entity

import java.io.Serializable

data class CertificateAmount(
    val coupon_pay_amount: Int,
    val list_market_amount: Int,
    val original_amount: Int,
    val pay_amount: Int
):Serializable {
    override fun toString(): String =
        "CertificatesAmount(coupon_pay_amount=$coupon_pay_amount, list_market_amount=$list_market_amount, original_amount=$original_amount, pay_amount=$pay_amount)"
}
