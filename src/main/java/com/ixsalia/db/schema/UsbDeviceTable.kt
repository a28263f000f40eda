package com.ixsalia.db.schema

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.ixsalia.db.cursor.BaseModel
import org.json.JSONException

open class UsbDeviceTable(c: Context) : TableSchema(c) {

    override fun initTable() {
        tableName = "t_usb_device"
        primaryKey = "_id"
        isAutoIncrement = false
        try {
            jsonValues.put(
                fieldNamesKey,
                "_id,sDeviceName,nDeviceId,nDeviceType,nVendorId,nProductId,nProtocol," +
                    "sManufacturerName,sProductName,sSerialNumber,nDeviceClass,nUpdateFlag," +
                    "nShopID,nUserID,nDateTime,nIsUpdated,nOperationTime,sPlatform,nStatus,nDeletionFlag"
            )
            // Runs on each initTable call. This is harmless on repeats, because the column check
            // skips the ALTER and the UPDATE matches no rows once they are converted.
            migrateDeletionFlag()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    private fun migrateDeletionFlag() {
        try {
            // With no table there is nothing to migrate.
            if (!isTableExists) return
            var hasDeletionFlag = false
            // 检查表中是否已有 nDeletionFlag 列
            database.rawQuery("PRAGMA table_info(t_usb_device)", null).use { cursor ->
                val nameIndex = cursor.getColumnIndex("name")
                while (cursor.moveToNext()) {
                    // A getColumnIndex result of -1 means the column is absent; the guard stops
                    // getString from being called with it.
                    if (nameIndex >= 0 && "nDeletionFlag" == cursor.getString(nameIndex)) {
                        hasDeletionFlag = true
                        break
                    }
                }
            }
            if (!hasDeletionFlag) {
                // Rows that already exist get 0, so they count as not deleted.
                database.execSQL("ALTER TABLE t_usb_device ADD COLUMN nDeletionFlag INTEGER DEFAULT 0")
            }
            // 将 nStatus=-2 的记录转为已删除状态
            database.execSQL("UPDATE t_usb_device SET nDeletionFlag=1, nStatus=-1 WHERE nStatus=-2")
        } catch (e: Exception) {
            // A failed migration is only printed, and initTable still finishes.
            e.printStackTrace()
        }
    }

    companion object {
        /**
         * The getter reads BaseModel.sharedDatabase again on every access.
         */
        val database: SQLiteDatabase
            get() = BaseModel.sharedDatabase
    }
}
