/*
 * Groups order products under one order type with its amount and no-discount flag, and sums the
 * amounts that gift payment may cover.
 */
package com.ixsalia.db.discount

data class OrderTypeEntity(
    var amount: Double = 0.0,
    var isNotDiscount: Boolean,
    val productList: ArrayList<OrderProductEntity> = ArrayList()
) {

    fun sumGiftAmountPay(): Double {
        var result = 0.0
        for (p in productList) {
            result += if (p.isAllowedGiftAmountPay) p.amount else 0.0
        }
        return result
    }
}
