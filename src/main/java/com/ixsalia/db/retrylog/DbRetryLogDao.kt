/*
 * Room DAO over db_retry_log: inserts retry rows, pages through a shop's rows, and prunes old
 * ones.
 */
package com.ixsalia.db.retrylog

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface DbRetryLogDao {
    @Insert
    fun insert(log: DbRetryLogEntity): Long

    /** A shop's retries, latest first. */
    @Query("SELECT * FROM db_retry_log WHERE shopId = :shopId ORDER BY retryTime DESC, id DESC LIMIT :limit OFFSET :offset")
    fun queryByShopId(shopId: String, offset: Int, limit: Int): List<DbRetryLogEntity>

    /**
     * Returns the count removed; a row whose retryTime equals time stays.
     */
    @Query("DELETE FROM db_retry_log WHERE retryTime < :time")
    fun deleteBefore(time: Long): Int
}
