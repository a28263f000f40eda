/*
 * Keeps a scratch SQLite database, tempdata.db, filled from server sync responses and announces
 * the resulting changes through broadcasts. Calling sync or syncAndNotify posts the caller's
 * change JSON with stored credentials. On a successful, non-blank reply, it logs the matching
 * local rows. It then empties the scratch tables, inserts the returned rows, records the sync in
 * AppConfig and may send broadcasts. The fields tempDb and dbPath are shared by every method and
 * are first set by initTempDb, which runs when the object is first used. Each table's inserts run
 * as a single transaction.
 */
package com.ixsalia.db.util

import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.alibaba.fastjson.JSON
import com.ixsalia.db.AppConfiguration
import com.ixsalia.db.DbApplication
import com.ixsalia.db.R
import com.ixsalia.db.cursor.AppConfig
import com.ixsalia.db.cursor.ConnectionProvider
import com.ixsalia.db.cursor.LoggingErrorHandler
import com.ixsalia.db.settings.SettingsManager
import com.ixsalia.util.StringUtils2
import com.ixsalia.util.network.ApiClient
import com.ixsalia.util.network.model.LqkResponse
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

object SyncDataMerger {
    /**
     * Handle to the scratch database; initTempDb replaces it, and the database getter reopens it
     * when it has been closed.
     */
    private var tempDb: SQLiteDatabase? = null
    private var dbPath: String? = null

    val database: SQLiteDatabase?
        get() {
            if (dbPath != null && !tempDb!!.isOpen) {
                tempDb = SQLiteDatabase.openOrCreateDatabase(dbPath!!, null, LoggingErrorHandler("tempdata.db"))
                tempDb?.execSQL("PRAGMA synchronous=NORMAL")
            }
            return tempDb
        }

    fun getDbPath(): String? {
        return dbPath
    }

    init {
        initTempDb()
    }

    private fun notifyDataNeedDown() {
        DbApplication.instance.sendBroadcast(Intent().putExtra("content", "").setAction("have_data_need_down"))
    }

    /**
     * Closes the old handle before deleting the file, then copies a fresh file from the raw
     * resource; because the file is deleted first, the copy step always runs here.
     */
    fun initTempDb() {
        tempDb?.close()
        val path = DbApplication.instance.applicationInfo.dataDir + "/"
        dbPath = path + "tempdata.db"
        val file = File(dbPath!!)
        if (file.exists()) {
            file.delete()
        }
        copyDatabaseFromRaw(dbPath!!)
        tempDb = SQLiteDatabase.openOrCreateDatabase(dbPath!!, null, LoggingErrorHandler("tempdata.db"))
        tempDb?.execSQL("PRAGMA synchronous=NORMAL")
    }

    /**
     * Combines the request's table keys with the response's t_string rows to decide what to
     * announce. Product tables, or a t_string row that checkStringTable flags, lead to a single
     * have_data_need_down broadcast. Order and role tables get their own broadcasts. Parse errors
     * are only printed.
     */
    private fun notifyChanges(syncData: String, data: String) {
        try {
            var hasOp = false
            val jbSyncData = JSONObject(syncData)

            if (jbSyncData.has("t_product") || jbSyncData.has("t_product_ext1") || jbSyncData.has("t_product_special")) {
                hasOp = true
            }
            if (jbSyncData.has("t_string") && checkStringTable(data)) {
                hasOp = true
            }
            if (jbSyncData.has("t_order")) {
                val intent: Intent = Intent("pos_activity_change_data_takeorderscount")
                DbApplication.instance.sendBroadcast(intent)
            }
            if (jbSyncData.has("t_role")) {
                DbApplication.instance.sendBroadcast(Intent("user_permission_change"))
            }
            if (hasOp) {
                notifyDataNeedDown()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Logs, without changing anything, the local rows that the outgoing sync data refers to.
     * Example: {"t_product":[{"_id":"7","nShopID":"3"}]} queries t_product for _id 7 and shop 3. A
     * hit logs {"t_product":[{every column as a string}]}, and rows with no local match are left
     * out.
     */
    private fun buildLocalDataJson(syncData: String) {
        var cursor: Cursor? = null
        try {
            val ixsaliaDatabaseConnection = ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection()
            val jbSyncData = JSONObject(syncData)
            val keys = jbSyncData.keys()
            val json = JSONObject()
            while (keys.hasNext()) {
                val tablename = keys.next()
                val tableDatas = jbSyncData.optJSONArray(tablename)
                val localData = JSONArray()
                var i = 0
                val rowCount = tableDatas.length()
                while (i < rowCount) {
                    val json1 = JSONObject(tableDatas.getString(i))
                    val sql = "select * from $tablename where _id = ? and nShopId = ?"
                    cursor = ixsaliaDatabaseConnection.rawQuery(sql, arrayOf(json1.getString("_id"), json1.getString("nShopID")))
                    if (cursor != null && cursor.moveToFirst()) {
                        val localRowData = JSONObject()
                        var k = 0
                        val columnCount = cursor.columnCount
                        while (k < columnCount) {
                            localRowData.put(cursor.getColumnName(k), cursor.getString(k))
                            k++
                        }
                        localData.put(localRowData)
                    }
                    // Closed after each row because the same variable is reused for the next
                    // query; the finally block covers a query that throws partway.
                    cursor?.close()
                    i++
                }
                json.put(tablename, localData)
            }
            TrackLogger.logImportant("readLocalDb", json.toString())
        } catch (e: Exception) {
            TrackLogger.reportError(e)
        }
        finally {
            cursor?.close()
        }
    }

    /**
     * Same as syncAndNotify with notification always on.
     */
    fun sync(syncData: String, requestUrl: String): LqkResponse {
        return syncAndNotify(syncData, requestUrl, true)
    }

    /**
     * Returns the server response in every case, so callers can inspect isResult even when nothing
     * was merged.
     */
    fun syncAndNotify(syncData: String, requestUrl: String, notifyChange: Boolean): LqkResponse {
        val request = JSONObject()
        request.put("username", SettingsManager.getInstance().username)
        request.put("password", SettingsManager.getInstance().password)
        request.put("shop_id", SettingsManager.getInstance().shopId)
        request.put("version", "1")
        request.put("syncData", syncData)

        val response = ApiClient.postEncryptedResponse(request.toString(), requestUrl, 1)
        val logParam = JSONObject()
        logParam.put("request", syncData)
        logParam.put("response", response.toString())
        TrackLogger.logInfo("syncData", logParam.toString())

        // Merging only happens when the request succeeded and the message is non-blank; otherwise
        // only a log entry is written. The local snapshot is logged before applyTableData rewrites
        // the scratch tables.
        if (response.isResult) {
            val data = response.message
            if (!StringUtils2.isBlank(data)) {
                buildLocalDataJson(syncData)
                applyTableData(data)
                if (notifyChange) {
                    notifyChanges(syncData, data)
                }
            } else {
                TrackLogger.logInfo("文件合并", "消息内容为空")
            }
        } else {
            TrackLogger.logInfo("文件合并", "请求失败")
        }
        return response
    }

    /**
     * Synchronized on the object, so two syncs cannot interleave clearing and inserting into the
     * shared scratch database.
     */
    @Synchronized
    private fun applyTableData(data: String) {
        try {
            val dataJson = JSONObject(data)
            val tableIter = dataJson.keys()
            val database = this.database
            if (database != null) {
                // All t_ tables are emptied first, so after this call the scratch database holds
                // only the rows from this response.
                clearTempTables(database)

                while (tableIter.hasNext()) {
                    val tableName = tableIter.next()
                    val rowDatas = dataJson.optJSONArray(tableName)
                    insertRows(rowDatas, tableName, database)
                }

                // Records a sync window that ends now and starts AppConfig.DEFAULT_DURATION
                // earlier, along with the scratch file path.
                if (!StringUtils2.isBlank(getDbPath())) {
                    val appConfig = AppConfig(DbApplication.instance)
                    appConfig.recordSync(System.currentTimeMillis() - AppConfig.DEFAULT_DURATION,
                            System.currentTimeMillis(), getDbPath())
                    appConfig.commit()
                }
            }
        } catch (e: Exception) {
            TrackLogger.reportError(e)
        }
    }

    /**
     * Scans only response keys equal to t_string, ignoring case, and returns true when a row needs
     * a data-down notice. The else-if chain takes the first match per row. nFieldType 69 resets
     * the default type. A type of 5 sets the flag. An _id equal to the default type id sends its
     * own broadcast. Only after that does 290 set the flag. So a row with that _id and type 290
     * never sets the flag.
     */
    private fun checkStringTable(data: String): Boolean {
        var hasOp = false
        try {
            val jbdata = JSONObject(data)
            val tableIter = jbdata.keys()
            while (tableIter.hasNext()) {
                val tablename = tableIter.next()
                if (tablename.lowercase() == "t_string") {
                    val defaultTypeId = SettingsManager.getDefaultTypeId()
                    val tableArr = jbdata.optJSONArray(tablename)
                    val count = tableArr.length()
                    for (i in 0 until count) {
                        val rowData = JSON.parseObject(tableArr.getString(i))
                        val nFieldType = StringUtils2.toLong(rowData.getString("nFieldType"))
                        val id = StringUtils2.toLong(rowData.getString("_id"))
                        if (nFieldType == 69L) {
                            AppConfiguration.getShopSettingsHolder().resetDefaultType()
                        } else if (nFieldType == 5L) {
                            hasOp = true
                        } else if (id == StringUtils2.toLong(defaultTypeId)) {
                            DbApplication.instance.sendBroadcast(Intent().putExtra("change_has_default_type_id", true).setAction("change_has_default_type_id"))
                        } else if (nFieldType == 290L) {
                            hasOp = true
                        }
                    }
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return hasOp
    }

    /**
     * Lists table names from ts_table_profile and deletes all their rows in one transaction. The
     * escaped LIKE pattern makes the underscore literal: t_order matches, but tab or tx_order do
     * not. An empty where clause removes every row.
     */
    private fun clearTempTables(database: SQLiteDatabase) {
        try {
            val sql =
                    " select s_table_name,n_table_type from ts_table_profile WHERE s_table_name like 't\\_%' ESCAPE '\\';"
            val cursor = database.rawQuery(sql, null)
            val tables = arrayOfNulls<String>(cursor.count)
            var i = 0
            while (cursor.moveToNext()) {
                tables[i] = cursor.getString(cursor.getColumnIndex("s_table_name"))
                i++
            }
            cursor.close()

            database.beginTransaction()
            for (tableName in tables) {
                if (!tableName.equals("ts_table_profile", ignoreCase = true)) {
                    database.delete(tableName!!, "", arrayOf())
                }
            }
            database.setTransactionSuccessful()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        finally {
            // Without setTransactionSuccessful, ending the transaction rolls back every delete.
            database.endTransaction()
        }
    }

    /**
     * Inserts one table's rows in a single transaction and returns whether it committed. Any
     * exception rolls back the whole table and yields false.
     */
    private fun insertRows(rowDatas: JSONArray, tablename: String, database: SQLiteDatabase): Boolean {
        var result = false
        database.beginTransaction()
        try {
            var i = 0
            val rowCount = rowDatas.length()
            while (i < rowCount) {
                val rowDataStr = rowDatas.getString(i)
                val jbrowData = JSON.parseObject(rowDataStr)
                // Column names are read from the scratch table itself, so JSON keys with no
                // matching column are dropped silently.
                val tableColumns = TableColumnsReader.getColumnNames(database, tablename)
                val columns = tableColumns.toList()
                val values = ContentValues()
                for (key in jbrowData.entries) {
                    if (columns.contains(key.key)) {
                        try {
                            val value = jbrowData[key.key]
                            // Every value is stored as text, and a null value becomes an empty
                            // string rather than SQL NULL.
                            values.put(key.key, "" + (value?.toString() ?: ""))
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                }
                database.insert(tablename, null, values)
                i++
            }
            database.setTransactionSuccessful()
            result = true
        } catch (e: Exception) {
            TrackLogger.reportError(e)
            e.printStackTrace()
        }
        database.endTransaction()
        return result
    }

    /**
     * Copies the bundled raw database to dbPath in 8 KB chunks unless a file already exists there;
     * failures are only printed.
     */
    private fun copyDatabaseFromRaw(dbPath: String) {
        val file = File(dbPath)
        if (file.exists()) {
            return
        } else {
            try {
                file.createNewFile()
                val myInput: InputStream = DbApplication.instance.resources.openRawResource(R.raw.ixsalia)
                myInput.use {
                    val myOutput: FileOutputStream = FileOutputStream(dbPath)
                    myOutput.use {
                        val buffer = ByteArray(8192)
                        var length = myInput.read(buffer)
                        // read returns -1 at end of stream, which ends the loop.
                        while (length > 0) {
                            myOutput.write(buffer, 0, length)
                            length = myInput.read(buffer)
                        }
                    }
                }
            }
            catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
