/*
 * Holds the settings for one sync query as a chained builder: each setter returns the same
 * instance so calls can be joined, and DbSyncHelper reads the values back through the getters.
 * Getters for required values (table name, operation type, column value, id lists) throw a plain
 * Exception when the value was never set. Column name, database, shop id, notes and time fall back
 * to defaults instead. The query type decides which value holder must be filled before
 * DbSyncHelper.queryTableEntities runs.
 */
package com.ixsalia.db.sync

import android.database.sqlite.SQLiteDatabase
import com.ixsalia.db.DbQueryHelper
import com.ixsalia.db.cursor.ConnectionProvider

class SyncRequest {

    /**
     * Filled by setColumnLongValueList and read when queryType is QUERY_TYPE_SINGLE.
     */
    private var columnLongValueList: ArrayList<Long>? = null
    private var columnStringValueList: ArrayList<String>? = null
    private var columnName: String? = null
    private var columnValue: String? = null
    /**
     * setSingleRecord switches this to QUERY_TYPE_SINGLE; until then the single columnValue is
     * used.
     */
    private var queryType = QUERY_TYPE_ONE
    private var operateType: Int? = null
    private var insertFlag = false
    private var updateFlag = false
    private var uploadDelete = false
    private var syncFlag = false
    private var notes: String? = null
    private var database: SQLiteDatabase? = null
    private var shopId: String? = null
    /**
     * Null until set; getTime stores 0 on the first read when it is unset.
     */
    private var time: Int? = null
    private var async = false
    private var tableName: String? = null

    val isSyncFlag: Boolean
        get() = syncFlag

    /**
     * Sets operation 1 (insert), the update flag and async; markForInsert performs the same steps.
     */
    fun markForCreate(): SyncRequest {
        return setOperateInsert().markForSync()
    }

    fun setInsertFlag(insertFlag: Boolean): SyncRequest {
        this.insertFlag = insertFlag
        return this
    }

    /**
     * Turns on the update flag, which buildDbInfo passes to DbInfoEntity.toJsonString, and async,
     * which makes DbSyncHelper.upload run the query on the io scheduler.
     */
    fun markForSync(): SyncRequest {
        return setUpdateFlag(true).setAsync(true)
    }

    fun setUploadDelete(uploadDelete: Boolean): SyncRequest {
        this.uploadDelete = uploadDelete
        return this
    }

    fun setOperateDelete(): SyncRequest {
        return setOperateType(3)
    }

    fun setAsync(async: Boolean): SyncRequest {
        this.async = async
        return this
    }

    fun setOperateType(operateType: Int): SyncRequest {
        this.operateType = operateType
        return this
    }

    fun markForInsert(): SyncRequest {
        return setOperateInsert().markForSync()
    }

    fun setOperateUpdate(): SyncRequest {
        return setOperateType(2)
    }

    fun setUpdateFlag(updateFlag: Boolean): SyncRequest {
        this.updateFlag = updateFlag
        return this
    }

    /**
     * Sets operation 2 plus the update and async flags.
     */
    fun markForUpdate(): SyncRequest {
        return setOperateUpdate().markForSync()
    }

    fun setOperateInsert(): SyncRequest {
        return setOperateType(1)
    }

    /**
     * Throws instead of returning a default, so an operation must be chosen before rows are turned
     * into entities.
     */
    fun getOperateType(): Int {
        if (operateType == null) {
            throw Exception("operateType cannot be empty")
        }
        return operateType!!
    }

    fun setNotes(notes: String): SyncRequest {
        this.notes = notes
        return this
    }

    fun setSingleRecord(): SyncRequest {
        this.queryType = QUERY_TYPE_SINGLE
        return this
    }

    fun setTableName(tableName: String): SyncRequest {
        this.tableName = tableName
        return this
    }

    fun isAsync(): Boolean {
        return async
    }

    fun isInsertFlag(): Boolean {
        return insertFlag
    }

    fun isUploadDelete(): Boolean {
        return uploadDelete
    }

    fun getColumnValue(): String {
        return columnValue ?: throw Exception("columnValue cannot be empty")
    }

    fun setColumnValue(columnValue: String): SyncRequest {
        this.columnValue = columnValue
        return this
    }

    fun getColumnStringValueList(): ArrayList<String> {
        return columnStringValueList ?: throw Exception("columnStringValueList cannot be empty")
    }

    fun getColumnLongValueList(): ArrayList<Long> {
        return columnLongValueList ?: throw Exception("columnLongValueList cannot be empty")
    }

    /**
     * Defaults to _id, which together with QUERY_TYPE_ONE makes queryTableEntities treat
     * columnValue as the record id.
     */
    fun getColumnName(): String {
        return columnName ?: "_id"
    }

    fun setColumnName(columnName: String): SyncRequest {
        this.columnName = columnName
        return this
    }

    fun isUpdateFlag(): Boolean {
        return updateFlag
    }

    fun getTime(): Int {
        if (time == null) {
            time = 0
        }
        return time!!
    }

    fun setTime(time: Int): SyncRequest {
        this.time = time
        return this
    }

    fun getQueryType(): Int {
        return queryType
    }

    /**
     * Falls back to the shared connection from ConnectionProvider when no database was set.
     */
    fun getDatabase(): SQLiteDatabase {
        return database ?: ConnectionProvider.Ixsalia.ixsaliaDatabaseConnection
    }

    fun getTableName(): String {
        return tableName ?: throw Exception("tableName cannot be empty")
    }

    fun getNotes(): String {
        return notes ?: ""
    }

    /**
     * Falls back to the current dbHelper shop id when none was set on the request.
     */
    fun getShopId(): String {
        return shopId ?: DbQueryHelper.instance.dbHelper.shopId
    }

    fun setShopId(shopId: String): SyncRequest {
        this.shopId = shopId
        return this
    }

    fun setDatabase(database: SQLiteDatabase): SyncRequest {
        this.database = database
        return this
    }

    companion object {

        const val QUERY_TYPE_ONE = 0 // columnValue
        const val QUERY_TYPE_SINGLE = 1 // columnLongValueList
        const val QUERY_TYPE_SET = 2 // columnStringValueList
    }

    fun setColumnLongValueList(columnLongValueList: ArrayList<Long>): SyncRequest {
        this.columnLongValueList = columnLongValueList
        return this
    }
}
