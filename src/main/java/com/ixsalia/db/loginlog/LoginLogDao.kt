/*
 * Room access to the login_log table: a single-row insert that replaces on conflict, a stream of
 * all rows ordered by sequence then id, and a full clear.
 */
package com.ixsalia.db.loginlog

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.reactivex.Flowable

@Dao
interface LoginLogDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(entity: LoginLogEntity): Long

    @Query("SELECT * FROM login_log ORDER BY sequence ASC, id ASC")
    fun loadAll(): Flowable<List<LoginLogEntity>>

    @Query("DELETE FROM login_log")
    fun deleteAll(): Int
}
