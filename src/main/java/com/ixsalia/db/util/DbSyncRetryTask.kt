/*
 * Retries one queued database-sync message on a pool thread and writes exactly one retry-log entry
 * for each run. run dispatches by message type: type 1 goes through DbSyncHelper.request with
 * special handling for error codes 23000, -4, 0 and 666666, and type 2 pushes its content through
 * SyncDataMerger. Failures that look transient end in requeueEntity, which refreshes
 * ThreadDbPoolManager's shared internet flag and re-enqueues while nowTimes is below maxTimes. For
 * code 23000 the task fetches the server's copies of inserted rows and compares them per table
 * against local rows, keyed by _id with a user/time signature, and resends with updated insert IDs
 * only when they differ.
 */
package com.ixsalia.db.util

import com.alibaba.fastjson.JSON
import com.google.gson.Gson
import com.ixsalia.db.DbApplication
import com.ixsalia.db.DbCommonMethod
import com.ixsalia.db.cursor.ConnectionProvider as IxsaliaConnection
import com.ixsalia.db.entity.DbInfoEntity
import com.ixsalia.db.entity.DbTableInfoEntity
import com.ixsalia.db.retrylog.DbRetryLogManager
import com.ixsalia.db.sync.DbSyncHelper
import com.ixsalia.db.sync.DbSyncHelper2
import com.ixsalia.util.helpers.StringUtils
import com.ixsalia.util.network2.NetworkUtils
import com.ixsalia.util.network.model.LqkDataResponse
import com.ixsalia.util.network.model.LqkResponse
import org.json.JSONArray
import org.json.JSONObject

/**
 * 重传异步任务
 * */
class DbSyncRetryTask(
    val messageEntity: DbInfoEntity, private val logId: Long,
    private val gson: Gson
) :
    Runnable {
    /**
     * Any exception from the sync path, including an interrupted sleep, is reported and turned
     * into a status-2 record instead of escaping the runnable, so the retry log is still written.
     */
    override fun run() {
        val result = try {
            executeByType(messageEntity)
        } catch (e: Exception) {
            TrackLogger.instance.reportError(e)
            RetryLogResult.failure(e.message ?: "重传异常")
        }
        DbRetryLogManager.insertRetryLog(
            messageEntity,
            logId,
            result.status,
            result.failureReason
        )
    }

    /**
     * 重传错误原因
     * @param result 原始结果
     * @return 错误原因
     * */
    private fun toErrorMessage(result: LqkResponse): String {
        // A successful response maps to an empty reason, the same value the success record
        // carries.
        if (result.isResult) {
            return ""
        }
        return when (result.errorCode) {
            // Codes 0 and 666666 are the pair that executeWithNetwork and retryProductDocs treat
            // as network failures, so they share one message.
            0, 666666 -> {
                "网络不可用"
            }

            else -> {
                // Falls back to the code when the server message is null or blank, e.g. code 500
                // with message "" gives "错误码:500".
                result.message?.takeIf { it.isNotBlank() } ?: "错误码:${result.errorCode}"
            }
        }
    }

    /**
     * 处理服务端返回 23000 的情况
     * @param result 网络请求结果
     * @param entity 待重传的数据
     * @return true 已处理（命中 23000 分支），false 未命中
     * */
    private fun handleSchemaMismatch(
        result: LqkDataResponse<DbInfoEntity>,
        entity: DbInfoEntity
    ): Boolean {
        // Only a response with isSuccess true and code 23000 is handled here; anything else
        // returns false so executeWithNetwork continues with its normal checks.
        if (!result.lqkResponse.isSuccess || result.lqkResponse.errorCode != 23000) {
            return false
        }
        val insertIds = buildTableIdsJson(entity)
        // The per-table ID list is sent for lookup, and the message of the reply is what
        // isSameRecords parses as the remote rows.
        val compareResult = DbApplication.instance.parseSyncResult(insertIds)
        TrackLogger.instance.logInfo("getTablesByIDs", "$compareResult insertTableID:$insertIds")
        if (compareResult.isResult) {
            if (!isSameRecords(compareResult.message, entity)) {
                TrackLogger.instance.logInfo("ReadDbThread 23000Before", entity.toString())
                val updateEntity = entity.updateInsertTableID()
                TrackLogger.instance.logInfo("ReadDbThread 23000After", updateEntity.toString())
                // The resend's own RetryLogResult is discarded; the caller records success for the
                // original message either way.
                executeByType(updateEntity)
            }
        } else {
            // If the lookup fails, the original entity is requeued without incrementing nowTimes.
            requeueEntity(entity)
        }
        // Returns true in every 23000 case, including when the records match and nothing is
        // resent.
        return true
    }

    /**
     * Groups insert rows (operateType 1) by table, e.g. rows A#1, A#2, B#5 give
     * [{"ids":[1,2],"name":"A"},{"ids":[5],"name":"B"}]; the order of tables follows HashMap
     * iteration.
     */
    private fun buildTableIdsJson(entity: DbInfoEntity): JSONArray {
        val jsonArray = JSONArray()
        val idTableMap = HashMap<String, JSONArray>()
        for (dbTableInfoEntity in entity.tableEntityList) {
            if (dbTableInfoEntity.operateType != 1) {
                continue
            }
            val tableName = dbTableInfoEntity.tableName
            if (idTableMap.containsKey(tableName)) {
                idTableMap[tableName]!!.put(dbTableInfoEntity.id)
            } else {
                val array = JSONArray()
                array.put(dbTableInfoEntity.id)
                idTableMap[tableName] = array
            }
        }
        for (tableName in idTableMap.keys) {
            val ids = idTableMap[tableName]
            val json = JSONObject()
            json.put("ids", ids)
            json.put("name", tableName)
            jsonArray.put(json)
        }
        return jsonArray
    }

    /**
     * 录入商品时 如果表有数据 商品未上传到线上 先上传商品再上传所在表数据
     * @param entity 数据库日志信息
     * */
    private fun retryProductDocs(entity: DbInfoEntity) {
        // A set, so several product-doc rows that point at the same product upload it once.
        val uploadProductIds: MutableSet<Long> = HashSet<Long>()
        for (tableEntity in entity.tableEntityList) {
            if (tableEntity.tableName == "T_PRODUCTDOC"
                && tableEntity.operateType == 1
            ) {
                val data = tableEntity.data
                val productDocId = data.getLong("nProductID")
                // Only products that DbSyncHelper2.isSyncable accepts for their transaction type
                // are uploaded ahead of the table data.
                if (DbSyncHelper2.isSyncable(
                        productDocId,
                        data.getLong("nProductTransacType")
                    )
                ) {
                    uploadProductIds.add(productDocId)
                }
            }
        }
        if (uploadProductIds.isNotEmpty()) {
            val uploadProductsResult = DbSyncHelper.uploadProducts(uploadProductIds)
            if (!uploadProductsResult.lqkResponse.isResult
                && (uploadProductsResult.lqkResponse.errorCode == 0 || uploadProductsResult.lqkResponse.errorCode == 666666)
            ) {
                // An attempt is counted only when the product upload failed with a network code;
                // other upload failures requeue without using up a try.
                entity.nowTimes = entity.nowTimes + 1
            }
            // Requeues whenever at least one product was collected, whatever the upload outcome;
            // with none collected the entity is not requeued here.
            requeueEntity(entity)
        }
    }

    /**
     * Status 1 marks success and 2 failure in the retry log; failureReason is empty on success.
     */
    private data class RetryLogResult(
        val status: Int,
        val failureReason: String,
    ) {
        companion object {
            fun success() = RetryLogResult(
                status = 1,
                failureReason = ""
            )

            fun failure(failureReason: String) = RetryLogResult(
                status = 2,
                failureReason = failureReason
            )
        }
    }

    private fun requeueEntity(entity: DbInfoEntity) {
        TrackLogger.instance.logDebug(
            "checkNetWorkAndAddQueue", entity.toString()
        )
        // The flag is cleared before the reachability probe, so other tasks that read it during
        // the probe see the network as unavailable.
        ThreadDbPoolManager.getInstance().setInternetAvailable(false)
        val nowInternetAvailable = NetworkUtils.isInternetReachable()
        ThreadDbPoolManager.getInstance().setInternetAvailable(nowInternetAvailable)
        // Requeue cap: with nowTimes 3 and maxTimes 3 the entity is dropped, so callers that
        // increment nowTimes first use up one retry.
        if (entity.nowTimes < entity.maxTimes) {
            ThreadDbPoolManager.getInstance().enqueue(entity)
        }
    }

    /**
     * An unknown type produces a failure record and is never requeued.
     */
    private fun executeByType(entity: DbInfoEntity): RetryLogResult {
        return when (entity.type) {
            1 -> executeWithNetwork(entity)
            2 -> executeReadDb(entity)
            else -> RetryLogResult.failure("未知消息类型:${entity.type}")
        }
    }

    /**
     * 处理type=2的消息
     * @param entity 待同步的数据
     * @return 同步结果（成功/失败及原因）
     * */
    private fun executeReadDb(entity: DbInfoEntity): RetryLogResult {
        TrackLogger.instance.logDebug("ReadDbThread", "start:${entity.time}")
        // Type 2 messages are sent from entity.content and the configured server URL rather than
        // from the table list.
        val syncResult = SyncDataMerger
            .sync(entity.content, DbApplication.instance.serverUrl)
        TrackLogger.instance.logDebug(
            "ReadDbThread",
            "end:${LqkResponse.toJson(syncResult)}"
        )
        if (syncResult.isResult) {
            // On success the stored order message matching entity.time and the current shop ID is
            // deleted so it is not sent again.
            DbSyncHelper.deleteOrderMessage(
                IxsaliaConnection.Ixsalia.ixsaliaDatabaseConnection,
                entity.time,
                DbCommonMethod.getIxsaliaPreferenceManager().shopId
            )
            return RetryLogResult.success()
        }
        // Only code 0 requeues here, and without incrementing nowTimes; other codes just fail.
        if (!syncResult.isResult && syncResult.errorCode == 0) {
            requeueEntity(entity)
            return RetryLogResult.failure(toErrorMessage(syncResult))
        }
        return RetryLogResult.failure(toErrorMessage(syncResult))
    }

    /**
     * 处理type=1的消息
     * @param entity 待同步的数据
     * @return 同步结果（成功/失败及原因）
     * */
    private fun executeWithNetwork(entity: DbInfoEntity): RetryLogResult {
        val currentTime = System.currentTimeMillis()
        // Delayed messages block this thread until execTime, e.g. an execTime 5000 ms ahead sleeps
        // 5000 ms, then check the shared internet flag before sending.
        if (entity.execTime > currentTime) {
            Thread.sleep(entity.execTime - currentTime)
            if (!ThreadDbPoolManager.getInstance().isInternetAvailable) {
                TrackLogger.instance.logDebug("ReadDbThread sleep", "没有网络 ${entity.time}")
                requeueEntity(entity)
                return RetryLogResult.failure("网络不可用")
            }
        }
        TrackLogger.instance.logDebug("ReadDbThread", "start:${entity.time}")
        val result = DbSyncHelper.request(
            entity,
            true,
            true,
            false
        )
        TrackLogger.instance.logDebug(
            "ReadDbThread",
            "end:${LqkResponse.toJson(result.lqkResponse)}"
        )
        // The 23000 branch takes priority and reports success as soon as it is hit.
        if (handleSchemaMismatch(result, entity)) {
            return RetryLogResult.success()
        }
        if (!result.lqkResponse.isResult) {
            // Network codes use up one attempt and requeue, so a message persistently offline
            // stops at maxTimes.
            if (result.lqkResponse.errorCode == 0 || result.lqkResponse.errorCode == 666666) {
                entity.nowTimes = entity.nowTimes + 1
                requeueEntity(entity)
                return RetryLogResult.failure(toErrorMessage(result.lqkResponse))
            } else if (result.lqkResponse.errorCode == -4) {
                // Code -4 uploads the referenced products and requeues, but this call still falls
                // through to a failure record.
                retryProductDocs(entity)
            }
        }
        return if (result.lqkResponse.isResult) {
            RetryLogResult.success()
        } else {
            RetryLogResult.failure(toErrorMessage(result.lqkResponse))
        }
    }

    /**
     * 将远端返回的某一个表的数据 填充到 Map<重传表数据ID,用户ID+时间+时间>
     * @param result 该表的数据
     * @param policyTableMap 该表的Map 其中 Map<Long,String> id v 用户ID+时间+时间
     * @return 成功返回null 出错返回异常
     * */
    private fun fillRemoteTable(
        result: JSONArray?,
        policyTableMap: HashMap<Long, String>
    ): Exception? {
        try {
            // A null array throws here; the exception is caught and returned, so the caller's
            // table map stays empty.
            for (i in 0 until result!!.length()) {
                val wmEntity = JSON.parseObject(result.getString(i))
                // The value is a concatenated signature, e.g. nUserID 7, nOperationTime 100,
                // nDateTime 200 give "7100200"; a missing field contributes "".
                val id = StringUtils.toLong("${wmEntity["_id"]}")
                val nUserId: String =
                    if (wmEntity.containsKey("nUserID")) "${wmEntity["nUserID"]}" else ""
                val nOperationTime: String =
                    if (wmEntity.containsKey("nOperationTime")) "${wmEntity["nOperationTime"]}" else ""
                val nDateTime: String =
                    if (wmEntity.containsKey("nDateTime")) "${wmEntity["nDateTime"]}" else ""
                // A duplicate _id within one table overwrites the earlier signature.
                policyTableMap[id] = nUserId + nOperationTime + nDateTime
            }
            return null
        } catch (e: Exception) {
            return e
        }
    }

    /**
     * 解析新的查询接口返回的数据
     * @param result 新的查询接口返回的数据
     * */
    private fun parseRemoteRecords(result: String?): HashMap<String, HashMap<Long, String>> {
        // Expects a JSON object keyed by table name, each value an array of rows; unparsable input
        // yields an empty map, which isSameRecords treats as equal only when there are no local
        // insert rows.
        val resultMap = HashMap<String, HashMap<Long, String>>()
        val tables = try {
            JSONObject(result)
        } catch (e: Exception) {
            TrackLogger.instance.reportError(e)
            return resultMap
        }
        val tableNames = try {
            tables.keys()
        } catch (e: Exception) {
            TrackLogger.instance.reportError(e)
            return resultMap
        }

        while (true) {
            val tableName: String
            val tableData: JSONArray?
            try {
                if (!tableNames.hasNext()) {
                    break
                }
                tableName = tableNames.next()
                // optJSONArray gives null for a non-array value; the table's map is still
                // registered below before the fill fails, so it counts toward the table total.
                tableData = tables.optJSONArray(tableName)
            } catch (e: Exception) {
                TrackLogger.instance.reportError(e)
                break
            }

            val errTableSum = try {
                val tempMap: HashMap<Long, String> = if (resultMap.containsKey(tableName)) {
                    resultMap[tableName]!!
                } else {
                    HashMap<Long, String>().also {
                        resultMap[tableName] = it
                    }
                }
                fillRemoteTable(tableData, tempMap)
            } catch (e: Exception) {
                e
            }
            // An error in one table is reported and the loop moves on; only a failure while
            // reporting stops it.
            if (errTableSum != null) {
                try {
                    TrackLogger.instance.reportError(errTableSum)
                    errTableSum.printStackTrace()
                } catch (e: Exception) {
                    TrackLogger.instance.reportError(e)
                    break
                }
            }
        }
        return resultMap
    }

    /**
     * 将某一个表转成Map 其中 Map<Long,String> id v 用户ID+时间+时间
     * @param tableEntity 本地表
     * @param resultMap 本地表组装Map后的map
     * @return 成功返回null 出错返回异常
     * */
    private fun collectTableRecords(
        tableEntity: DbTableInfoEntity,
        resultMap: HashMap<String, HashMap<Long, String>>
    ): Exception? {
        return try {
            val tempName = tableEntity.tableName
            // Get-or-create of the per-table map, so several rows of one table land in the same
            // map as on the remote side.
            val tempMap: HashMap<Long, String> = if (resultMap.containsKey(tempName)) {
                resultMap[tempName]!!
            } else {
                HashMap<Long, String>().also {
                    resultMap[tempName] = it
                }
            }
            val jsonObject = tableEntity.data
            val id = StringUtils.toLong(jsonObject["_id"].toString())
            val nUserId: String =
                if (jsonObject.has("nUserID")) jsonObject["nUserID"].toString() else ""
            val nOperationTime: String =
                if (jsonObject.has("nOperationTime")) jsonObject["nOperationTime"].toString() else ""
            val nDateTime: String =
                if (jsonObject.has("nDateTime")) jsonObject["nDateTime"].toString() else ""
            // Built from the same three fields in the same order as fillRemoteTable, so local and
            // remote signatures compare as strings.
            tempMap[id] = nUserId + nOperationTime + nDateTime
            null
        } catch (e: Exception) {
            e
        }
    }

    /**
     * 将本地需要上传的默认表 转成Map<表,Map<重传表数据ID,数据>>
     * @param entity 本地信息
     * @return Map 其中 id v 用户ID+时间+时间
     * */
    private fun collectLocalRecords(entity: DbInfoEntity): HashMap<String, HashMap<Long, String>> {
        val resultMap = HashMap<String, HashMap<Long, String>>()
        val tableEntities = try {
            entity.tableEntityList.iterator()
        } catch (e: Exception) {
            TrackLogger.instance.reportError(e)
            return resultMap
        }

        while (true) {
            val tableEntity = try {
                if (!tableEntities.hasNext()) {
                    break
                }
                val next = tableEntities.next()
                // 只处理新增的数据
                if (next.operateType != 1) {
                    continue
                }
                next
            } catch (e: Exception) {
                TrackLogger.instance.reportError(e)
                break
            }

            // A row that fails to convert is reported and skipped; the remaining rows are still
            // collected.
            val errTableSum = collectTableRecords(tableEntity, resultMap)
            if (errTableSum != null) {
                try {
                    TrackLogger.instance.reportError(errTableSum)
                    errTableSum.printStackTrace()
                } catch (e: Exception) {
                    TrackLogger.instance.reportError(e)
                    break
                }
            }
        }
        return resultMap
    }

    private fun isSameRecords(
        result: String?,
        entity: DbInfoEntity
    ): Boolean {
        // 组装本地表数据至 sqlMap  其中 Map<String,HashMap<Long, String>> <表，Map<id,用户ID+时间+时间>>
        val sqlMap = collectLocalRecords(entity)

        // 解析 result 将数据以同样格式存入Map
        val resultMap = parseRemoteRecords(result)
        // Equality needs the same set of tables, the same row count per table and an identical
        // signature for each id; any mismatch means the data is resent.
        if (sqlMap.size != resultMap.size) {
            // 处理默认表数量与重传表数量不同时其实就属于不同数据
            return false
        }
        // 逐条比对resultMap与sqlMap中的数据
        for (tableName in sqlMap.keys) {
            if (!resultMap.containsKey(tableName)) {
                return false
            }
            val sqlTableHashMap = sqlMap[tableName]
            val resultTableHashMap = resultMap[tableName]!!
            // Together with the key check below, equal sizes make the id sets identical, not just
            // overlapping.
            if (sqlTableHashMap!!.size != resultTableHashMap.size) {
                // 处理默认表数量与重传表数量不同时其实就属于不同数据
                return false
            }
            for (id in sqlTableHashMap.keys) {
                // sqlMap中存在重传表中没有的 进行重传
                if (!resultTableHashMap.containsKey(id)) {
                    return false
                }
                // 对比用户ID+时间+时间 不同进行重传
                // id相同但是数据不相同
                if (sqlTableHashMap[id] != resultTableHashMap[id]) {
                    // Same id but different content, e.g. local "7100200" against remote
                    // "7100300", counts as unsynced.
                    return false
                }
            }
        }
        // 远端数据和本地数据已同步
        return true
    }
}
