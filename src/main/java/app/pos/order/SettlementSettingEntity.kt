/*
 * Holds shop, user, device, platform and mode settings together with a SQLiteDatabase as one
 * immutable value.
 */
package app.pos.order

import android.database.sqlite.SQLiteDatabase

data class SettlementSettingEntity(
        val shopID: Long,
        val userID: Long,
        val deviceId: String,
        val platform: String,
        val version:Double,
        val networkMode:Int,
        val isOnlineMember:Boolean,
        val isUseRawMaterial:Boolean,
        val database: SQLiteDatabase
)
