/*
 * Holds an area's id, editable name, and idle and occupied counts, which both default to zero.
 */
package com.ixsalia.entity

data class AreaEntity(
    val areaID: Long,
    var areaName: String,
    var idleCount: Int = 0,
    var occupiedCount: Int = 0
)
