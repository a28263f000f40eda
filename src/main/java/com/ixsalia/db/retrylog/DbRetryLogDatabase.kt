/*
 * Declares the Room database at schema version 3 with three tables, one per listed entity, and
 * exposes a DAO for each. The two Migration objects are registered together: a version-1 file runs
 * migration1To2 and then migration2To3, while a version-2 file runs only the second. Each
 * migration only creates a new table and its indices, so rows in existing tables are untouched.
 * Room checks the migrated schema against the entity classes on open, so this SQL must match their
 * columns, nullability and index names.
 */
package com.ixsalia.db.retrylog

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.ixsalia.db.loginlog.LoginLogDao
import com.ixsalia.db.loginlog.LoginLogEntity
import com.ixsalia.db.paymentlog.PaymentOrderLog
import com.ixsalia.db.paymentlog.PaymentOrderLogDao

@Database(
    entities = [
        DbRetryLogEntity::class,
        PaymentOrderLog::class,
        LoginLogEntity::class,
    ],
    version = 3,
    exportSchema = false,
)
abstract class DbRetryLogDatabase : RoomDatabase() {
    abstract fun dbRetryLogDao(): DbRetryLogDao
    abstract fun paymentOrderLogDao(): PaymentOrderLogDao
    abstract fun loginLogDao(): LoginLogDao

    companion object {
        /**
         * Adds payment_order_log for files at version 1. IF NOT EXISTS lets every statement
         * succeed even when the table or an index already exists.
         */
        val migration1To2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL(
                    """
                CREATE TABLE IF NOT EXISTS `payment_order_log` (
                    `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                    `shopId` TEXT NOT NULL,
                    `orderNo` TEXT NOT NULL,
                    `requestId` TEXT NOT NULL,
                    `status` INTEGER NOT NULL,
                    `reason` TEXT NOT NULL,
                    `logText` TEXT NOT NULL,
                    `createTime` INTEGER NOT NULL,
                    `updateTime` INTEGER NOT NULL
                )
            """.trimIndent()
                )
                // Index names follow Room's index_<table>_<columns> pattern. This unique index
                // allows one row per shopId and orderNo pair, so inserting a second row with the
                // same pair violates the constraint.
                database.execSQL(
                    "CREATE UNIQUE INDEX IF NOT EXISTS `index_payment_order_log_shopId_orderNo` " +
                        "ON `payment_order_log` (`shopId`, `orderNo`)"
                )
                database.execSQL(
                    "CREATE INDEX IF NOT EXISTS `index_payment_order_log_shopId_updateTime` " +
                        "ON `payment_order_log` (`shopId`, `updateTime`)"
                )
                database.execSQL(
                    "CREATE INDEX IF NOT EXISTS `index_payment_order_log_requestId` " +
                        "ON `payment_order_log` (`requestId`)"
                )
            }
        }

        /**
         * Adds login_log for files at version 2. durationMs is its only column without NOT NULL,
         * so it is the only one that can hold null.
         */
        val migration2To3 = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS `login_log` (
                        `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        `attemptId` TEXT NOT NULL,
                        `sequence` INTEGER NOT NULL,
                        `eventTime` INTEGER NOT NULL,
                        `elapsedMs` INTEGER NOT NULL,
                        `durationMs` INTEGER,
                        `stage` TEXT NOT NULL,
                        `eventType` TEXT NOT NULL,
                        `status` INTEGER NOT NULL,
                        `content` TEXT NOT NULL
                    )
                    """.trimIndent()
                )
                // This allows one row per attemptId and sequence pair. The eventTime index that
                // follows is separate and not unique.
                database.execSQL(
                    "CREATE UNIQUE INDEX IF NOT EXISTS `index_login_log_attemptId_sequence` " +
                        "ON `login_log` (`attemptId`, `sequence`)"
                )
                database.execSQL(
                    "CREATE INDEX IF NOT EXISTS `index_login_log_eventTime` " +
                        "ON `login_log` (`eventTime`)"
                )
            }
        }
    }
}
