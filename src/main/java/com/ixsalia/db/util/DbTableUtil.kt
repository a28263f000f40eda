/*
 * Reads and updates per-shop sync state in local SQLite tables: it counts rows still to upload,
 * marks rows as uploaded and decides from settings rows in t_string whether sync is on. It also
 * exports rows as JSON arrays, optionally deleting them afterwards. Every query is scoped to one
 * shop through the nShopID column. Row export goes through rowToJson, which turns every column
 * into a string, and logging goes to TrackLogger.
 */
package com.ixsalia.db.util

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.ixsalia.db.DbQueryHelper
import com.ixsalia.util.StringUtils2
import org.json.JSONArray
import org.json.JSONObject

object DbTableUtil {


    /**
     * A row counts as pending when nUpdateFlag is null or not 1 and nIsUpdated is not 1; a row
     * whose nIsUpdated is null is not counted, since != with null gives null in SQL.
     */
    fun countUnuploaded(db: SQLiteDatabase, tableName: String, shopId: String): Int {
        var count = 0
        val sql = ("SELECT count(*) FROM " +
                tableName + " WHERE nShopID = ? and (nUpdateFlag is null or nUpdateFlag!=1) and nIsUpdated != 1")
        db.rawQuery(sql, arrayOf(shopId)).use { cursor ->
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(0)
            }
        }
        return count
    }

    /**
     * Mark record is updated.
     */
    fun markUpdated(db: SQLiteDatabase, tableName: String, recordId: Long, shopId: String) {
        // Sets nIsUpdated to 1 and adds 2 to nUpdateFlag, treating null as 0: null becomes 2 and 1
        // becomes 3; nIsUpdated = 1 alone drops the row from countUnuploaded.
        val sql = ("UPDATE " + tableName
                + " set nIsUpdated = 1,nUpdateFlag= "
                + "case when nUpdateFlag is null then 2 else nUpdateFlag+2 end Where _id = ? "
                + "and nShopID = ?")
        db.execSQL(sql, arrayOf(java.lang.Long.toString(recordId), shopId))
    }

    /**
     * @return true if sync option is enabled.
     */
    fun isSyncAllowed(nShopId: Long, database: SQLiteDatabase): Boolean {
        // Sync is on when the shop's flag check passes or the helper reports sync mode 1; the flag
        // check runs first, so its queries run on every call.
        return checkSyncFlag(nShopId, database) || DbQueryHelper.dbHelper.getSyncMode() == 1
    }

    private fun checkLegacyFlag(nShopId: Long, database: SQLiteDatabase): Boolean {
        val flag: Boolean
        val sql = ("select _id from t_string where nShopID=" +
                nShopId + " and _id=? and nFieldType=77  and sFieldValue='Y' and sIsActive='Y'")
        // The _id argument is the shop id with "77" appended, so shop 12 looks for _id "1277"; the
        // row must also hold 'Y' and be active.
        database.rawQuery(sql, arrayOf(nShopId.toString() + "77")).use { cursor ->
            flag = cursor.moveToFirst()
        }
        return flag
    }

    private fun checkSyncFlag(nShopId: Long, database: SQLiteDatabase): Boolean {
        // When the helper says to use the edition flag, the database is not read and the edition
        // check alone decides.
        return if (DbQueryHelper.dbHelper.useEditionSyncFlag()) DbQueryHelper.isEditionTwo() else isFlagSet(nShopId, database)
    }

    // Reads the type-130 flag; falls back to the type-77 flag when the row is missing.
    private fun isFlagSet(nShopId: Long, database: SQLiteDatabase): Boolean {
        var flag = false
        val sql = ("select sFieldValue from t_string where nShopID=" +
                nShopId + " and nFieldType=130")
        database.rawQuery(sql, null).use { cursor ->
            if (cursor != null && cursor.moveToFirst()) {
                // sFieldValue is read as an int, so a value of 1 turns sync on and any other value
                // turns it off; only a missing row falls back to the legacy check.
                flag = cursor.getInt(0) == 1
            } else {
                flag = checkLegacyFlag(nShopId, database)
            }
        }
        return flag
    }

    /**
     * Check each of the table has unuploaded data.
     */
    fun hasPendingUpload(db: SQLiteDatabase, arrTables: Array<String>, shopId: String): Boolean {
        for (tableName in arrTables) {
            TrackLogger.logDebug("DbLqkTableUtil", "客户端上传时对比表-->" + tableName)
        }
        var syncData = 0
        // Every table is counted even after one is found pending, so the log shows the full total;
        // counts 0, 3 and 2 log 5 and return true.
        for (tableName in arrTables) {
            val size = countUnuploaded(db, tableName, shopId)
            if (size > 0) {
                TrackLogger.logDebug("DbLqkTableUtil", "客户端需要上传(" + tableName + "),个数->" + size)
            }
            syncData += size
        }
        TrackLogger.logDebug("DbLqkTableUtil", "客户端需要上传的数据总个数->" + syncData)
        return syncData > 0
    }

    /**
     * Delete a record.
     */
    fun deleteRecord(db: SQLiteDatabase, tableName: String, recordId: Long, shopId: String): Int {
        // Returns the number of rows deleted, which is 0 when no row has that id in that shop.
        return db.delete(tableName, "_id = ? and nShopID = ?", arrayOf(java.lang.Long.toString(recordId), shopId))
    }

    /**
     * 查询指定数据表中的数据.
     *
     * @param tableName    表名
     * @param column       字段名
     * @param value        字段值
     * @param shopId       店铺ID
     * @param deleteAfterR 是否需要读取后删除
     * @return 查询的JSON结果
     */
    fun queryRecords(tableName: String, column: String, value: String, database: SQLiteDatabase,
                     shopId: String, deleteAfterR: Boolean): JSONArray {
        val data = JSONArray()
        val sql = ("select * from " +
                tableName + " where " + column + " = ? and nShopId = ? ")
        database.rawQuery(sql, arrayOf(value, shopId)).use { cursor ->
            TrackLogger.logSync("getRecord sql", "select * from " + tableName + " where " + column + " = " + value + " and nShopId = " + shopId + "  ;size:" + cursor?.count)
            if (cursor == null) {
                TrackLogger.logSyncThread("getRecord wrong sql", "select * from $tableName where $column = $value and nShopId = $shopId")
                // Because use takes an inline lambda, this return leaves queryRecords itself with
                // the empty array.
                return data
            }
            try {
                val columnNames = cursor.columnNames

                while (cursor.moveToNext()) {
                    data.put(rowToJson(columnNames, cursor))
                }

                // The delete runs only after all rows are read, with the same filter; if reading
                // or deleting throws, the error is reported and the rows read so far are still
                // returned.
                if (deleteAfterR) {
                    val deleteSql = "delete from $tableName  where  $column = ?  and nShopID= ?"
                    database.execSQL(deleteSql, arrayOf(value, shopId))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                TrackLogger.reportError(e)
            } finally {
                TrackLogger.logSyncThread("getRecord", data.toString())
            }
        }

        return data
    }

    /**
     * 查询字段值在指定列表中的数据, 可选读取后删除.
     */
    fun <T> queryRecordsIn(tableName: String, column: String, value: ArrayList<T>, database: SQLiteDatabase,
                           shopId: String, deleteAfterR: Boolean): JSONArray {
        val data = JSONArray()
        val builder = StringBuilder()
        val placeholders = StringBuilder()
        val args = ArrayList<String>()
        // builder is only for the log text and quotes strings; the query binds each value as its
        // string form through a ? placeholder.
        for (s in value) {
            if (s is String) {
                if (builder.length > 0) builder.append(",")
                builder.append("\"$s\"")
            } else {
                if (builder.length > 0) builder.append(",")
                builder.append(s)
            }
            if (placeholders.length > 0) placeholders.append(",")
            placeholders.append("?")
            args.add(s.toString())
        }
        // shopId goes last to match the final placeholder, so one array serves both select and
        // delete; values 4 and 9 give args "4", "9", shop.
        args.add(shopId)
        val selectionArgs = args.toTypedArray()
        val sql = "select * from $tableName where $column in (${placeholders.toString()}) and nShopId = ? "
        database.rawQuery(sql, selectionArgs).use { cursor ->
            TrackLogger.logSync("getRecord sql", "select * from $tableName where $column in ($builder)  and nShopId = $shopId" + "  ;size:" + cursor?.count)
            if (cursor == null) {
                TrackLogger.logSyncThread("getRecord wrong sql", "select * from $tableName where $column in (${builder.toString()}) " + " and nShopId = $shopId")
                return data
            }
            try {
                val columnNames = cursor.columnNames

                while (cursor.moveToNext()) {
                    val jsonObject = rowToJson(columnNames, cursor)
                    data.put(jsonObject)
                }
                if (deleteAfterR) {
                    val deleteSql = "delete from $tableName  where $column  in (${placeholders.toString()}) and nShopID= ?"
                    database.execSQL(deleteSql, selectionArgs)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                TrackLogger.reportError(e)
            } finally {
                TrackLogger.logSyncThread("getRecord", data.toString())
            }
        }
        return data
    }


    /**
     * Puts every column in as a string, in cursor column order. A SQL null has the null type, so
     * it takes the last branch and becomes an empty string. Blank integer or float values become
     * "0".
     */
    private fun rowToJson(columnNames: Array<String>, cursor: Cursor): JSONObject {
        val jsonObject = JSONObject()
        for (columnName in columnNames) {
            val columnIndex = cursor.getColumnIndex(columnName)
            val value = cursor.getString(columnIndex)
            val fieldType = cursor.getType(columnIndex)
            if (fieldType == Cursor.FIELD_TYPE_INTEGER) {
                if (StringUtils2.isBlank(value)) {
                    jsonObject.put(columnName, "0")
                } else {
                    jsonObject.put(columnName, value)
                }
            } else if (fieldType == Cursor.FIELD_TYPE_FLOAT) {
                if (StringUtils2.isBlank(value)) {
                    jsonObject.put(columnName, "0")
                } else {
                    jsonObject.put(columnName, value)
                }
            } else {
                if (StringUtils2.isBlank(value)) {
                    jsonObject.put(columnName, "")
                } else {
                    jsonObject.put(columnName, value)
                }
            }
        }

        return jsonObject
    }

}
