/*
 * Describes one row change inside a DbInfoEntity's content: table, row id, row JSON, operation
 * type and upload flags. The shorter constructors set isUploadDelete to true, isUpdateFlag to
 * false and isForceUpload to true by default.
 */
package com.ixsalia.db.entity

import androidx.annotation.Keep
import org.json.JSONObject

/**
 * {DbInfoEntity}的content中的表信息
 * @param isForceUpload 是否强制上传到线上
 */
@Keep
data class DbTableInfoEntity(
    val id: Long,
    val tableName: String,
    val data: JSONObject,
    val operateType: Int,
    val isUploadDelete: Boolean,
    val isUpdateFlag: Boolean,
    val isForceUpload: Boolean = true) {

    constructor(id: Long, tableName: String, data: JSONObject, operateType: Int, isUploadDelete: Boolean)
            : this(id, tableName, data, operateType, isUploadDelete, false)

    constructor(id: Long, tableName: String, data: JSONObject, operateType: Int)
            : this(id, tableName, data, operateType, true)
}
