/*
 * Order quantity, amount and promotion totals, with a promotion name that may be null.
 */
package com.ixsalia.entity

/**
 * Declared out, so an OrderAmountEntity<Int> can be used where an OrderAmountEntity<Number> is
 * expected.
 */
data class OrderAmountEntity<out T>(
    val totalQty:T,
    val totalAmount:T,
    val promotionAmount:T,
    val promotionName:String?
)
