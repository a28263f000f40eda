/*
 * Turns local table records into sync payloads and either queues them for later or sends them to
 * the server at once. SyncRequest settings are resolved by queryTableEntities into
 * DbTableInfoEntity rows, and buildDbInfo wraps them into a DbInfoEntity. That entity is then
 * saved through ThreadDbPoolManager, either inline or on the RxJava io scheduler. requestSync
 * serializes an entity with buildRequestJson and posts it through DbApplication.getSyncRespond. On
 * success it can mark or delete the sent rows and the matching T_ORDER_MESSAGE row inside one
 * transaction.
 */
package com.ixsalia.db.sync

import android.database.sqlite.SQLiteDatabase
import com.ixsalia.db.DbApplication
import com.ixsalia.db.DbQueryHelper
import com.ixsalia.db.cursor.ConnectionProvider
import com.ixsalia.db.entity.DbInfoEntity
import com.ixsalia.db.entity.DbTableInfoEntity
import com.ixsalia.db.util.DbTableUtil
import com.ixsalia.db.util.ThreadDbPoolManager
import com.ixsalia.db.util.TrackLogger
import com.ixsalia.util.device.DeviceIdProvider
import com.ixsalia.util.helpers.StringUtils
import com.ixsalia.util.network.model.LqkDataResponse
import com.ixsalia.util.network.model.LqkResponse
import com.ixsalia.util.network2.NetworkUtils
import io.reactivex.schedulers.Schedulers
import org.json.JSONArray
import org.json.JSONObject

object DbSyncHelper {

    /**
     * Gathers the related table rows of every product id through DbSyncHelper2.queryProductRelated
     * and sends them in one entity right away, with forceCommit and applyDelete on and image
     * upload off. An empty set still sends an entity with no tables.
     */
    fun uploadProducts(productIDs: Set<Long>): LqkDataResponse<DbInfoEntity> {
        val tableList = ArrayList<DbTableInfoEntity>()
        for (id in productIDs) {
            val tableEntities = DbSyncHelper2.queryProductRelated(
                java.lang.Long.toString(id), 1, 1, 1, "", 1)
            tableList.addAll(tableEntities)
        }
    
        val entity = DbInfoEntity(
            DbInfoEntity.toJsonString(tableList, true), 1, 1, "创建商品", ThreadDbPoolManager.nextTimestamp())
        return request(entity, true, true, false)
    }

    fun uploadNow(entity: SyncRequest) {
        upload(entity, false)
    }

    fun enqueueDbInfo(dbInfoEntity: DbInfoEntity, sync: Boolean = false) {
        enqueueDbInfoWithDelay(dbInfoEntity, sync, false)
    }

    /**
     * The delay moves the stored time one minute ahead: with now at 1,000,000 ms the saved time
     * becomes 1,060,000. With sync true the entity goes to saveAsync, otherwise to saveEntityNow.
     */
    fun enqueueDbInfoWithDelay(dbInfoEntity: DbInfoEntity, sync: Boolean, delay: Boolean) {
        val now = System.currentTimeMillis()
        val entity = dbInfoEntity.copy(time = if (delay) now + 60000 else now)
        if (sync) {
            ThreadDbPoolManager.getSharedInstance().saveAsync(entity)
        } else {
            ThreadDbPoolManager.getSharedInstance().saveEntityNow(entity)
        }
    }

    /**
     * Async requests are queried and saved by SyncRunnable on the io scheduler, so the table query
     * leaves the caller's thread. Other requests are queried and saved on the calling thread. Both
     * paths apply the same one-minute delay rule as enqueueDbInfoWithDelay.
     */
    fun upload(entity: SyncRequest, delay: Boolean) {
        if (entity.isAsync()) {
            Schedulers.io().scheduleDirect(SyncRunnable(entity, delay))
        } else {
            val dbInfoEntity = buildDbInfo(entity)
            val now = System.currentTimeMillis()
            ThreadDbPoolManager.getSharedInstance().saveEntityNow(
                dbInfoEntity.copy(time = if (delay) now + 60000 else now))
        }
    }

    /**
     * The overloads only fill in defaults: uploadImages is true here, and uploadTablePrivilege is
     * false in the next one.
     */
    fun request(messageEntity: DbInfoEntity, forceCommit: Boolean, applyDelete: Boolean): LqkDataResponse<DbInfoEntity> {
        return request(messageEntity, forceCommit, applyDelete, true)
    }

    fun request(messageEntity: DbInfoEntity, forceCommit: Boolean, applyDelete: Boolean, uploadImages: Boolean): LqkDataResponse<DbInfoEntity> {
        return requestSync(messageEntity, forceCommit, applyDelete, uploadImages, false)
    }

    /**
     * Returns code 666666 without sending when the device reports no network. The server result
     * counts as success when result is true or the error code is 404 or 23000. Any exception, from
     * JSON parsing to the request itself, is reported and turned into a failure with code 0 and is
     * not retried.
     */
    fun requestSync(messageEntity: DbInfoEntity, forceCommit: Boolean, applyDelete: Boolean, uploadImages: Boolean, uploadTablePrivilege: Boolean): LqkDataResponse<DbInfoEntity> {
        if (!NetworkUtils.isNetworkConnected(DbApplication.instance)) {
            return LqkDataResponse(LqkResponse(false, 666666, ""), messageEntity)
        }
    
        // The shop id is read before sending, so the same value is used for the local changes made
        // after the reply.
        val shopId = DbQueryHelper.instance.dbHelper.shopId
        val json = buildRequestJson(messageEntity, uploadTablePrivilege).toString()
    
        try {
            // the logged copy hides the password
            val loggedJson = JSONObject(json).put("password", "***").toString()
            TrackLogger.instance.logSyncThread("ReadDbThread request " + messageEntity.time, loggedJson)
            // The second argument is true when either forceCommit or uploadImages is set.
            val response = DbApplication.instance.getSyncRespond(json, forceCommit || uploadImages)
            val success = response.result || response.errorCode == 404 || response.errorCode == 23000
            TrackLogger.instance.logSyncThread("ReadDbThread response " + messageEntity.time, response.toString())
    
            return when {
                success -> {
                    val database = ConnectionProvider.Ixsalia.ixsaliaDatabaseConnection
                    if (applyDelete) {
                        // Local marking and deleting happen only after the server accepted the
                        // data, so rows stay unchanged when sending fails.
                        applyLocalChanges(database, messageEntity, shopId)
                    }
                    LqkDataResponse(LqkResponse(true, 0, ""), messageEntity)
                }
                // With error code 0 and forceCommit, the request is sent once more, still to be
                // committed at once and with the same uploadTablePrivilege; the repeat has
                // forceCommit off, so a second 0 ends with 666666.
                response.errorCode == 0 -> {
                    if (forceCommit && NetworkUtils.isNetworkConnected(DbApplication.instance) && NetworkUtils.isInternetReachable()) {
                        requestSync(messageEntity, false, applyDelete, true, uploadTablePrivilege)
                    } else {
                        LqkDataResponse(LqkResponse(false, 666666, ""), messageEntity)
                    }
                }
                else -> {
                    LqkDataResponse(LqkResponse(false, response.errorCode, response.message), messageEntity)
                }
            }
        } catch (ex: Exception) {
            TrackLogger.instance.reportError(ex)
            ex.printStackTrace()
            return LqkDataResponse(LqkResponse(false, 0, ex.message ?: "同步异常"), messageEntity)
        }
    }

    /**
     * Keys are written in a fixed order. If any put throws, the error is reported and the partly
     * filled object is returned, so a payload may go out without its data array.
     */
    fun buildRequestJson(messageEntity: DbInfoEntity, forceOpenTableUploadDoc: Boolean): JSONObject {
        val shopId = DbQueryHelper.instance.dbHelper.shopId
        val json = JSONObject()
        try {
            json.put("auth_type", 0)
            json.put("user_name", DbQueryHelper.instance.dbHelper.userName)
            json.put("password", DbQueryHelper.instance.dbHelper.password)
            json.put("shop_id", shopId)
            json.put("device_id", DeviceIdProvider.instance.getDeviceId(DbApplication.instance))
            json.put("device_id", DeviceIdProvider.instance.getDeviceId(DbApplication.instance))
            json.put("push_other_device", messageEntity.isPushOtherDevice)
            json.put("force_open_table_upload_doc", forceOpenTableUploadDoc)
            json.put("version", "1.1")
            json.put("data", buildDataArray(messageEntity))
        } catch (ex: Exception) {
            TrackLogger.instance.reportError(ex)
            ex.printStackTrace()
        }
    
        return json
    }

    /**
     * Holds one element per table entity, in list order.
     */
    private fun buildDataArray(entity: DbInfoEntity): JSONArray {
        val array = JSONArray()
        for (table in entity.tableEntityList) {
            array.put(buildTableJson(table))
        }
    
        return array
    }

    /**
     * All changes run in one transaction. An exception skips setTransactionSuccessful, so
     * endTransaction rolls every change back. The error is only reported, not rethrown, so
     * requestSync still returns success. A table entry with both flags set is first marked updated
     * and then deleted.
     */
    private fun applyLocalChanges(database: SQLiteDatabase, entity: DbInfoEntity, shopId: String) {
        try {
            database.beginTransaction()
            for (table in entity.tableEntityList) {
                if (table.isUpdateFlag) {
                    DbTableUtil.markUpdated(database, table.tableName, table.id, shopId)
                }
                if (table.isUploadDelete) {
                    DbTableUtil.deleteRecord(database, table.tableName, table.id, shopId)
                }
            }
            // The order message row is looked up by the entity's time value, used as its id.
            deleteOrderMessage(database, entity.time, shopId)
            database.setTransactionSuccessful()
        } catch (ex: Exception) {
            TrackLogger.instance.reportError(ex)
            ex.printStackTrace()
        } finally {
            database.endTransaction()
        }
    }

    fun deleteOrderMessage(database: SQLiteDatabase, timeId: Long, shopId: String) {
        DbTableUtil.deleteRecord(database, "T_ORDER_MESSAGE", timeId, shopId)
    }

    /**
     * Builds one data element from the table name, the operation word and the record object as
     * stored in the entity.
     */
    private fun buildTableJson(entity: DbTableInfoEntity): JSONObject {
        val json = JSONObject()
        json.put("table", entity.tableName)
        json.put("operate_type", operateType(entity.operateType))
        json.put("record", entity.data)
        return json
    }

    /**
     * Codes match SyncRequest's setters: 1 comes from setOperateInsert, 2 from setOperateUpdate
     * and 3 from setOperateDelete. Any other code becomes an empty string.
     */
    private fun operateType(operateType: Int): String {
        return when (operateType) {
            1 -> "insert"
            2 -> "update"
            3 -> "delete"
            else -> ""
        }
    }

    /**
     * Runs buildDbInfo and saveEntityNow off the caller's thread, with the same one-minute delay
     * rule as upload.
     */
    private class SyncRunnable(private val syncRequest: SyncRequest, private val withDelay: Boolean) : Runnable {
        override fun run() {
            val dbInfoEntity = DbSyncHelper.buildDbInfo(syncRequest)
            val currentTime = System.currentTimeMillis()
            ThreadDbPoolManager.getSharedInstance().saveEntityNow(dbInfoEntity.copy(time = if (withDelay) currentTime + 60000 else currentTime))
        }

    }

    /**
     * Picks the query by the request's query type. Both list types use queryRecordsIn, and the
     * default uses queryRecords with the single columnValue. getOperateType is read only while
     * building each entity, so a missing operation type throws only if records were found.
     */
    fun queryTableEntities(entity: SyncRequest): ArrayList<DbTableInfoEntity> {
        val list = ArrayList<DbTableInfoEntity>()
        val records = when (entity.getQueryType()) {
            SyncRequest.QUERY_TYPE_SINGLE -> DbTableUtil.queryRecordsIn(entity.getTableName(), entity.getColumnName(), entity.getColumnLongValueList(), entity.getDatabase(), entity.getShopId(), entity.isInsertFlag())
            SyncRequest.QUERY_TYPE_SET -> DbTableUtil.queryRecordsIn(entity.getTableName(), entity.getColumnName(), entity.getColumnStringValueList(), entity.getDatabase(), entity.getShopId(), entity.isInsertFlag())
            else -> DbTableUtil.queryRecords(entity.getTableName(), entity.getColumnName(), entity.getColumnValue(), entity.getDatabase(), entity.getShopId(), entity.isInsertFlag())
        }
        // When one value is queried by _id, the id comes from columnValue and only the first
        // record is kept. In every other case each record must carry an _id string, or getString
        // throws.
        val single = entity.getQueryType() == SyncRequest.QUERY_TYPE_ONE && entity.getColumnName() == "_id"
        if (single) {
            if (records.length() > 0) {
                val id = StringUtils.toLong(entity.getColumnValue())
                list.add(DbTableInfoEntity(id, entity.getTableName(), records.getJSONObject(0), entity.getOperateType(), entity.isInsertFlag(), entity.isUploadDelete(), entity.isSyncFlag))
            }
        } else {
            for (i in 0 until records.length()) {
                val record = records.getJSONObject(i)
                val id = StringUtils.toLong(record.getString("_id"))
                list.add(DbTableInfoEntity(id, entity.getTableName(), record, entity.getOperateType(), entity.isInsertFlag(), entity.isUploadDelete(), entity.isSyncFlag))
            }
        }
    
        return list
    }

    /**
     * Copies the request's time, notes and update flag into a new entity stamped by
     * ThreadDbPoolManager.nextTimestamp.
     */
    fun buildDbInfo(entity: SyncRequest): DbInfoEntity {
        val tableInfoList = queryTableEntities(entity)
        return DbInfoEntity(
            DbInfoEntity.toJsonString(tableInfoList, entity.isUpdateFlag()), 1, entity.getTime(), entity.getNotes(), ThreadDbPoolManager.nextTimestamp())
    }

    /**
     * Appends the found rows to resultList and returns only this request's rows, so callers can
     * both collect across requests and check each one.
     */
    fun collectTableEntities(entity: SyncRequest, resultList: ArrayList<DbTableInfoEntity>): ArrayList<DbTableInfoEntity> {
        val list = queryTableEntities(entity)
        if (list.isNotEmpty()) {
            resultList.addAll(list)
        }
        return list
    }


}
