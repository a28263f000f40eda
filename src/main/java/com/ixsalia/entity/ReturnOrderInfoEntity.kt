/*
 * Order state, number and time; the time is a Long, not a formatted string.
 */
package com.ixsalia.entity

data class ReturnOrderInfoEntity(
    val orderState: Int,
    val orderNo: String,
    val orderTime: Long
)
