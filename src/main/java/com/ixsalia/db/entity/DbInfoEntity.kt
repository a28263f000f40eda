/*
 * Models one queued sync record. For type 1, its content is a JSON object holding a serialized
 * list of DbTableInfoEntity rows and an isPushOtherDevice flag. Both read-only properties parse
 * that content on every access and fall back to an empty list or false when the text is blank or
 * malformed. updateInsertTableID rewrites the content through toJsonString, so the read and write
 * formats stay matched. The secondary constructors supply defaults for the retry counters and
 * execTime.
 */
package com.ixsalia.db.entity

import androidx.annotation.Keep
import com.ixsalia.db.util.TrackLogger
import com.ixsalia.util.helpers.JsonUtils
import com.ixsalia.util.helpers.StringUtils
import com.google.gson.Gson
import org.json.JSONObject

/**
 * @param content         文本信息
 * @param type            信息类型
 * @param subtypeOperateType    子操作类型
 * @param notes           备注
 * @param time            创建时间
 * @param nowTimes        当前重试次数
 * @param maxTimes        重试总次数，默认3次
 * @param execTime        执行时间，默认为创建时间
 */
@Keep
data class DbInfoEntity(
    val content: String,
    val type: Int,
    val subtypeOperateType: Int,
    val notes: String,
    val time: Long,
    var nowTimes: Int,
    val maxTimes: Int = MAX_TIMES,
    val execTime: Long
) {

    /**
     * Starts with no retries done, the default limit of 3, and execTime equal to time.
     */
    constructor(tableEntities: String, type: Int, operateType: Int, notes: String, time: Long)
            : this(tableEntities, type, operateType, notes, time, 0, MAX_TIMES)

    constructor(content: String, type: Int, subtypeOperateType: Int, notes: String, time: Long, nowTimes: Int, maxTimes: Int)
            : this(content, type, subtypeOperateType, notes, time, nowTimes, maxTimes, time)

    /**
     * Only type 1 carries table rows. Other types or blank content give an empty list, and
     * unparsable JSON gives an empty list after being logged.
     */
    val tableEntityList: ArrayList<DbTableInfoEntity>
        get() {
            if (type != 1 || StringUtils.isBlank(content)) {
                return arrayListOf()
            }

            return try {
                val tableInfoObj = JSONObject(content)
                if (!tableInfoObj.has(TABLE_INFO_LIST)) {
                    return ArrayList()
                }

                // The list is stored as a JSON string rather than a nested array, matching
                // toJsonString, so it is read with getString and then parsed again.
                val tableInfoList = tableInfoObj.getString(TABLE_INFO_LIST)
                return JsonUtils.parseJsonObjects(tableInfoList, DbTableInfoEntity::class.java)
            } catch (e: Exception) {
                TrackLogger.logException(e)
                ArrayList()
            }
        }

    val isPushOtherDevice: Boolean
        get() {
            if (type != 1 || StringUtils.isBlank(content)) {
                return false
            }

            return try {
                val tableInfoObj = JSONObject(content)
                if (!tableInfoObj.has(IS_PUSH_OTHER_DEVICE)) {
                    return false
                }

                return tableInfoObj.getBoolean(IS_PUSH_OTHER_DEVICE)
            } catch (e: Exception) {
                TrackLogger.logException(e)
                false
            }

        }

    /**
     * Shifts the ids of rows with operateType 1 so the first such row takes the current time and
     * the others keep their gaps: ids 1000 and 1005 at time 5000 become 5000 and 5005. Each new id
     * is also written into the row data's _id. Other rows pass through unchanged, and the retry
     * fields are kept in the copy.
     */
    fun updateInsertTableID(): DbInfoEntity {
        val nowTime = System.currentTimeMillis()

        var timeDifference = 0L
        val dbTableInfoEntity = tableEntityList.map {
            if (it.operateType != 1) return@map it
            if (timeDifference == 0L) {
                timeDifference = nowTime - it.id
            }

            val newId = it.id + timeDifference

            val data = JSONObject(it.data.toString())
            data.put("_id", newId)

            return@map it.copy(id = newId, data = data)
        }

        // Needs content to be JSON containing isPushOtherDevice; otherwise JSONObject throws
        // JSONException here. The flag is carried over unchanged.
        val tempContent = JSONObject(this.content).run {
            DbInfoEntity.toJsonString(ArrayList(dbTableInfoEntity), getBoolean(IS_PUSH_OTHER_DEVICE))
        }

        return this.copy(content = tempContent)
    }

    companion object {
        const val MAX_TIMES = 3
        fun toJsonString(dbTableInfoEntity: ArrayList<DbTableInfoEntity>, isPushOtherDevice: Boolean): String {
            val tableInfoObj = JSONObject().apply {
                put(TABLE_INFO_LIST, Gson().toJson(dbTableInfoEntity))
                put(IS_PUSH_OTHER_DEVICE, isPushOtherDevice)
            }

            return tableInfoObj.toString()
        }

        const val TABLE_INFO_LIST = "tableInfoList"
        const val IS_PUSH_OTHER_DEVICE = "isPushOtherDevice"
    }
}
