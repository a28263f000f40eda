/*
 * Holds one ordered product's amount and whether gift-amount payment may cover it.
 */
package com.ixsalia.db.discount

data class OrderProductEntity(val productID: Long, val amount: Double, val isAllowedGiftAmountPay: Boolean)
