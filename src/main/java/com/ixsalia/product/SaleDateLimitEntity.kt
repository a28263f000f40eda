/*
 * Serializable data holder pairing an ID with a list of integer dates and nested lists of long
 * time values.
 */
package com.ixsalia.product

import java.io.Serializable

data class SaleDateLimitEntity(
    val ID: Long,
    val date: List<Int>,
    val time: List<List<Long>>,
) : Serializable {
    override fun toString(): String {
        return "SaleDateLimitProductTypeEntity(ID=$ID, date=$date, time=$time)"
    }
}
