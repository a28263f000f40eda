/*
 * Defines one row of db_retry_log for a retry attempt. When id is left at 0 on insert, Room
 * assigns it. The three single-column indices cover shopId, messageId and retryTime.
 */
package com.ixsalia.db.retrylog

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "db_retry_log",
    indices = [
        Index(value = ["shopId"]),
        Index(value = ["messageId"]),
        Index(value = ["retryTime"])
    ]
)
data class DbRetryLogEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val shopId: String,
    val messageId: Long,
    val createTime: Long,
    val type: String,
    val subtypeOperateType: String,
    val notes: String,

    // 重试相关字段
    val retryTime: Long,
    val status: Int,
    val failureReason: String,
) {
    companion object
}
