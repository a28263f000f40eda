/*
 * Holds one stored order message; as a data class, its equality compares all six fields.
 */
package com.ixsalia.db.entity

data class DbMessageEntity(
    val id: Long,
    val createTime: Long,
    val content: String,
    val type: String,
    val subtypeOperateType: String,
    val notes: String
) {
    /** The row's _id in T_ORDER_MESSAGE. */
    val recordId: Long get() = id
}
