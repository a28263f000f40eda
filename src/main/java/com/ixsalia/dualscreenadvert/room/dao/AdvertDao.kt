/*
 * Room DAO over play logs: new logs are inserted, an account's pending logs are read and counted
 * and then written back through updatePlayLogs, and today's plays of a source are counted.
 */
package com.ixsalia.dualscreenadvert.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.ixsalia.dualscreenadvert.room.entity.PlayLog

/**
 * 广告播放日志（t_play_log）。hasUpload 为 0 的记录尚未上报，上报成功后置 1。
 */
@Dao
interface AdvertDao {
    /**
     * A log whose primary key already exists replaces the stored row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(playLog: PlayLog)

    /**
     * 该账号尚未上报的播放日志
     */
    @Query("SELECT * FROM t_play_log WHERE userAccount = :userAccount AND hasUpload = 0 ORDER BY id")
    fun queryPlayLogs(userAccount: String): List<PlayLog>

    @Query("SELECT COUNT(*) FROM t_play_log WHERE userAccount = :userAccount AND hasUpload = 0")
    fun queryLogCount(userAccount: String): Int

    @Update
    fun updatePlayLogs(playLogs: List<PlayLog>)

    /**
     * 该账号今天（本地日期，按 gmtBegin 秒）播放同一素材的次数
     */
    @Query("SELECT COUNT(*) FROM t_play_log WHERE userAccount = :userAccount AND sourceUrl = :sourceUrl" +
            " AND date(gmtBegin, 'unixepoch', 'localtime') = date('now', 'localtime')")
    /**
     * Counts uploaded and pending logs alike, since hasUpload is not filtered.
     */
    fun countPlayedToday(userAccount: String, sourceUrl: String): Int
}
