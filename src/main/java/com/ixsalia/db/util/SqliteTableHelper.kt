/*
 * Copies a table's schema from one SQLite database to another, sets an update flag across tables,
 * loads JSON rows into tables, and attaches or detaches database files. copyTable reads the
 * table's CREATE statement through getCreateTableSql and runs it on the target through
 * execSqlSafely, so only the structure moves and no rows do. importJson parses an object whose
 * keys are table names and whose values are arrays of rows, and passes each array to insertRows
 * inside one transaction. It commits only if every call to insertRows succeeds. insertRows keeps
 * only the JSON fields that match a column of the table and stores each value as a string.
 */
package com.ixsalia.db.util

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import com.alibaba.fastjson.JSON

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object SqliteTableHelper {

    @Throws(NullPointerException::class)
    fun copyTable(db: SQLiteDatabase, targetDb: SQLiteDatabase, tableName: String): Boolean {
        // getCreateTableSql returns null when the table is missing or its query fails, and that
        // surfaces here as an exception. A false return therefore means only that running the
        // statement on the target failed, for example because a table of that name already exists
        // there.
        val createTable = getCreateTableSql(db, tableName) ?: throw java.lang.NullPointerException("cannot build sql")

        return execSqlSafely(targetDb, createTable)
    }

    fun getCreateTableSql(db: SQLiteDatabase, sTable: String): String? {
        var cursor: Cursor? = null
        var result: String? = null
        try {
            // The sql column of sqlite_master holds the table's CREATE text, and only the first
            // matching row is read.
            cursor = db.rawQuery("SELECT sql FROM sqlite_master WHERE type='table' AND name=?", arrayOf(sTable))
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getString(cursor.getColumnIndex("sql"))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            if (cursor != null && !cursor.isClosed) {
                cursor.close()
            }
        }
        return result
    }

    /**
     * Runs all the updates in one transaction, so if any table fails, setTransactionSuccessful is
     * skipped and every table is rolled back. A null database turns each call into a no-op.
     */
    fun markTablesUpdated(database: SQLiteDatabase?, tableList: Array<String>, isUpdated: Int) {
        try {
            database?.beginTransaction()
            for (s in tableList) {
                // Table names are put straight into the SQL text, so each one must be a valid
                // identifier. For example, ["a","b"] with 1 runs "update a set nIsUpdated=1" and
                // then the same statement for b.
                database?.execSQL("update $s set nIsUpdated=$isUpdated ")
            }
            database?.setTransactionSuccessful()
        } catch (e: Exception) {
            TrackLogger.reportError(e)
            e.printStackTrace()
        } finally {
            database?.endTransaction()
        }
    }

    /**
     * For the input {"t1":[...],"t2":[...]}, if t2 fails, the loop still goes on through any
     * remaining keys. The transaction then ends without success, so the rows inserted into t1 are
     * rolled back too, and the method returns false.
     */
    @Throws(JSONException::class)
    fun importJson(message: String, database: SQLiteDatabase): Boolean {
        var flag = true
        try {
            var inTransaction = false
            try {
                val jsonObject = JSONObject(message)
                val keys = jsonObject.keys()
                // The transaction begins only after parsing, so a malformed message lands in the
                // catch while inTransaction is still false and never ends a transaction it did not
                // start.
                database.beginTransaction()
                inTransaction = true
                while (keys.hasNext()) {
                    val key = keys.next()
                    // A key whose value is not an array gives null here, which fails insertRows'
                    // non-null parameter check and ends in the catch below with false.
                    val jsonArray = jsonObject.optJSONArray(key)
                    if (!insertRows(jsonArray, key, database)) {
                        flag = false
                    }
                }
                if (flag) {
                    database.setTransactionSuccessful()
                }
                // The flag is cleared before endTransaction, so if that call throws, the catch
                // does not end the transaction a second time.
                inTransaction = false
                database.endTransaction()
                return flag
            } catch (e: Exception) {
                TrackLogger.reportError(e)
                if (inTransaction) {
                    database.endTransaction()
                }
                return false
            }
        } catch (e: Throwable) {
            return flag
        }
    }

    /**
     * Each element is parsed again with fastjson from its string form, and the table's column
     * names are read again for every element. An exception stops the loop and returns false, which
     * leaves earlier rows to the caller's transaction. db.insert reports a rejected row by
     * returning -1 rather than throwing, so such a row is only logged.
     */
    fun insertRows(ja: JSONArray, sTableName: String, db: SQLiteDatabase): Boolean {
        try {
            var position = 0
            val jsonArrayLength = ja.length()
            while (position < jsonArrayLength) {
                val jos = JSON.parseObject(ja.getString(position))
                val columnNames = TableColumnsReader.getColumnNames(db, sTableName)
                val list = columnNames.toList()
                val values = ContentValues()
                // only columns that exist in the table are copied
                for (key in jos.entries) {
                    if (!list.contains(key.key)) {
                        continue
                    }
                    try {
                        // Every value is stored as text, so 5 becomes "5" and a JSON null becomes
                        // "".
                        values.put(key.key, "" + (jos[key.key]?.toString() ?: ""))
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
                val insert = db.insert(sTableName, null, values)
                TrackLogger.logSync("autoInsertData", insert.toString() + " : " + ja.getString(position))
                position++
            }
        } catch (e: Exception) {
            TrackLogger.reportError(e)
            e.printStackTrace()
            return false
        }

        return true
    }

    /**
     * Attach一个数据文件
     *
     * @param main       主数据库 master database
     * @param childPath  需要attach进来的 数据文件
     * @param attachName attach到 外数据库中的名字
     */
    fun attachDatabase(main: SQLiteDatabase, childPath: String, attachName: String) {
        // The file path and the alias are both bound as arguments instead of being spliced into
        // the SQL.
        val sql = "ATTACH ? AS ?"
        val bindArgs: Array<Any> = arrayOf(childPath, attachName)
        main.execSQL(sql, bindArgs)
    }

    /**
     * 从 主数据库中 detach 一个子数据库
     *
     * @param main       主数据库 master database
     * @param attachName 出现在attached database表中的 alias
     */
    fun detachDatabase(main: SQLiteDatabase, attachName: String) {
        val sql = "DETACH ?"
        val bindArgs: Array<Any> = arrayOf(attachName)
        main.execSQL(sql, bindArgs)
    }

    /**
     * Any Exception from execSQL is swallowed and reported only as false.
     */
    fun execSqlSafely(db: SQLiteDatabase, createTableSql: String): Boolean {
        return try {
            db.execSQL(createTableSql)
            true
        } catch (e: Exception) {
            false
        }
    }

}
