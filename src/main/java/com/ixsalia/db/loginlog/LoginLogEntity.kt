/*
 * Stores one login event as a row. Because of the unique index on attemptId plus sequence, a
 * REPLACE insert that repeats a pair overwrites the earlier row.
 */
package com.ixsalia.db.loginlog

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "login_log",
    indices = [
        Index(value = ["attemptId", "sequence"], unique = true),
        Index(value = ["eventTime"])
    ]
)
data class LoginLogEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0L,
    val attemptId: String,
    val sequence: Int,
    val eventTime: Long,
    val elapsedMs: Long,
    val durationMs: Long?,
    val stage: String,
    val eventType: String,
    val status: Int,
    val content: String
) {
    /**
     * These are the status codes the tracker writes, for normal steps, the success result and the
     * failure result.
     */
    companion object {
        const val STATUS_NORMAL = 0
        const val STATUS_SUCCESS = 1
        const val STATUS_ERROR = 3
    }
}
