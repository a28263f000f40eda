/*
 * Holds one lazily built instance of the retry-log database and wraps its retry-log DAO. Both
 * public methods first pass the DAO a cutoff 30 days back for deletion. They then work with the
 * current shopId from the preference manager. Any exception goes to TrackLogger.reportError and is
 * swallowed: insertRetryLog simply returns and getRetryLogs returns an empty list.
 */
package com.ixsalia.db.retrylog

import androidx.room.Room
import com.ixsalia.db.DbApplication
import com.ixsalia.db.DbCommonMethod
import com.ixsalia.db.entity.DbInfoEntity
import com.ixsalia.db.util.TrackLogger
import kotlin.jvm.JvmStatic

/**
 * 数据同步日志数据库管理器
 */
object DbRetryLogManager {

    @Volatile
    private var database: DbRetryLogDatabase? = null

    fun getDatabase(): DbRetryLogDatabase{
        // This uses double-checked locking. The @Volatile read skips the lock once the database is
        // built, and the second null check stops two racing threads from each building a database.
        return database ?:  synchronized(this) {
            this.database ?: run{
                Room.databaseBuilder(
                    DbApplication.context,
                    DbRetryLogDatabase::class.java,
                    "db_retry_log.db"
                ).addMigrations(
                    DbRetryLogDatabase.migration1To2,
                    DbRetryLogDatabase.migration2To3,
                ).build().also {
                    this.database = it
                }
            }
        }
    }

    @JvmStatic
    fun insertRetryLog(messageEntity: DbInfoEntity, retryTime: Long, status: Int, failureReason: String) {
        try {
            val dao = getDatabase().dbRetryLogDao()
            // 清理本地存储的超过30天的日志
            val thirtyDaysAgo = System.currentTimeMillis() - 30 * 24 * 60 * 60 * 1000L
            // The cutoff is now minus 2,592,000,000 ms. The trailing 1000L makes the last
            // multiplication Long, because that product exceeds Int's maximum of 2,147,483,647.
            dao.deleteBefore(thirtyDaysAgo)

            val shopId = DbCommonMethod.getPreferenceManager().shopId
            // messageId comes from the message's time and createTime from its execTime, not from
            // the current clock.
            dao.insert(
                DbRetryLogEntity(
                    shopId = shopId, messageId = messageEntity.time, createTime = messageEntity.execTime,
                    type = messageEntity.type.toString(),
                    subtypeOperateType = messageEntity.subtypeOperateType.toString(),
                    notes = messageEntity.notes,
                    retryTime = retryTime,
                    status = status,
                    failureReason = failureReason
                )
            )
        } catch (e: Exception) {
            TrackLogger.reportError(e)
        }
    }

    @JvmStatic
    fun getRetryLogs(limit: Int, offset: Int): List<DbRetryLogEntity> {
        return try {
            val dao = getDatabase().dbRetryLogDao()
            // 清理本地存储的超过30天的日志
            val thirtyDaysAgo = System.currentTimeMillis() - 30 * 24 * 60 * 60 * 1000L
            dao.deleteBefore(thirtyDaysAgo)
            val shopId = DbCommonMethod.getPreferenceManager().shopId
            dao.queryByShopId(shopId, offset, limit)
        } catch (e: Exception) {
            TrackLogger.reportError(e)
            return emptyList()
        }
    }
}
