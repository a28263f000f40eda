/*
 * Room DAO for payment_order_log, used by OrderLogWriter to insert with replace, page one shop's
 * records and prune old ones.
 */
package com.ixsalia.db.paymentlog

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface PaymentOrderLogDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(log: PaymentOrderLog): Long

    /**
     * Sorting ties on updateTime by id keeps the page order stable across calls that use offsets.
     */
    @Query("SELECT * FROM payment_order_log WHERE shopId = :shopId ORDER BY updateTime DESC, id DESC LIMIT :limit OFFSET :offset")
    fun queryByShop(shopId: String, limit: Int, offset: Int): List<PaymentOrderLog>

    /**
     * Returns the number of rows deleted; rows of every shop are checked.
     */
    @Query("DELETE FROM payment_order_log WHERE updateTime < :expiredBefore")
    fun deleteExpired(expiredBefore: Long): Int
}
