/*
 * Plain id and name pair; equality and copy come from the data class.
 */
package com.ixsalia.entity

data class OrderRangeEntity(
    val id: Long,
    val name: String
)
