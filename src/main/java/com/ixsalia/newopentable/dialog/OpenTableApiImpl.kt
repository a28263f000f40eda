/*
 * Sends table create, edit and delete requests to the server and turns each reply into a response
 * paired with a table entity. Each method builds its parameters on
 * OpenTableRequestUtil.baseParams, posts them to its ServerUrls endpoint and returns only once the
 * reply has been handled. Replies are read in two stages: a failed post is passed straight
 * through, and otherwise the body is parsed and its result flag decides between success and
 * failure. The class keeps no state between calls.
 */
package com.ixsalia.newopentable.dialog

import com.ixsalia.util.network.model.LqkDataResponse
import com.ixsalia.entity.TableEntity2
import com.ixsalia.newopentable.order.OpenTableRequestUtil
import com.ixsalia.pos.core.ServerUrls
import com.ixsalia.util.helpers.StringUtils
import com.ixsalia.util.network.ApiCall
import com.ixsalia.util.numeral.JsonUtil
import org.json.JSONObject

class OpenTableApiImpl : TableSelectionListener {
    /**
     * Sends the area, name, seat limit and hour fee. The caller's tableId is not sent, and only a
     * successful reply changes it.
     */
    fun createTable(tableEntity: TableEntity2, areaId: Long): LqkDataResponse<TableEntity2> {
        val createParams = OpenTableRequestUtil.baseParams()
            .put("areaId", areaId)
            .put("tableName", tableEntity.tableName)
            .put("maxPerson", tableEntity.maxPerson)
            .put("hourFee", tableEntity.hourFee)
        val createResponse = OpenTableRequestUtil.post(createParams, ServerUrls.orderTableAdd())
        // A failed post is returned as is, with the unchanged entity as payload, and its body is
        // not parsed.
        if (!createResponse.isResult) {
            return LqkDataResponse(createResponse, tableEntity)
        }
        // The body becomes a map. Result and code are read through their string forms with
        // StringUtils conversions.
        val map = JsonUtil.jsonToMap(createResponse.getMessage())
        return if (map.containsKey("result")) {
            if (StringUtils.toBoolean(map["result"].toString())) {
                // On success, info holds a JSON object whose id string becomes tableId. Every
                // other field of the input entity is kept.
                val jsonObjectInfo = JSONObject(map["info"].toString())
                // The server assigns the id of the newly created table
                LqkDataResponse(
                    ApiCall.LqkResponse(true, 0, ""),
                    tableEntity.copy(tableId = StringUtils.toLong(jsonObjectInfo.getString("id")))
                )
            } else {
                // On a false result, the reply's code and info become the error code and message,
                // and the entity comes back as sent.
                LqkDataResponse(
                    ApiCall.LqkResponse(
                        false,
                        StringUtils.toInt(map["code"].toString()),
                        map["info"].toString(),
                    ),
                    tableEntity
                )
            }
        } else {
            // A body without a result key counts as a failure with code 0 and an empty message.
            LqkDataResponse(ApiCall.LqkResponse(false, 0, ""), tableEntity)
        }
    }

    /**
     * Same flow as createTable, but tableId is also sent so that the edit endpoint targets that
     * table.
     */
    fun updateTable(tableEntity: TableEntity2, areaId: Long): LqkDataResponse<TableEntity2> {
        val updateParams = OpenTableRequestUtil.baseParams()
            .put("areaId", areaId)
            .put("tableId", tableEntity.tableId)
            .put("tableName", tableEntity.tableName)
            .put("maxPerson", tableEntity.maxPerson)
            .put("hourFee", tableEntity.hourFee)
        val updateResponse = OpenTableRequestUtil.post(updateParams, ServerUrls.orderTableEdit())
        if (!updateResponse.isResult) {
            return LqkDataResponse(updateResponse, tableEntity)
        }
        val map = JsonUtil.jsonToMap(updateResponse.getMessage())
        return if (map.containsKey("result")) {
            if (StringUtils.toBoolean(map["result"].toString())) {
                // Info is not read on success, so the entity keeps the tableId it was sent with.
                LqkDataResponse(
                    ApiCall.LqkResponse(true, 0, ""),
                    tableEntity.copy(tableId = tableEntity.tableId)
                )
            } else {
                LqkDataResponse(
                    ApiCall.LqkResponse(
                        false,
                        StringUtils.toInt(map["code"].toString()),
                        map["info"].toString(),
                    ),
                    tableEntity
                )
            }
        } else {
            LqkDataResponse(ApiCall.LqkResponse(false, 0, ""), tableEntity)
        }
    }

    /**
     * Only tableId is sent, and every outcome returns the entity exactly as passed in.
     */
    fun removeTable(tableEntity: TableEntity2): LqkDataResponse<TableEntity2> {
        val removeParams = OpenTableRequestUtil.baseParams()
            .put("tableId", tableEntity.tableId)
        val removeResponse = OpenTableRequestUtil.post(removeParams, ServerUrls.orderTableDelete())
        if (!removeResponse.isResult) {
            return LqkDataResponse(removeResponse, tableEntity)
        }
        val map = JsonUtil.jsonToMap(removeResponse.getMessage())
        // Parsing follows createTable: a false result carries the reply's code and info, and a
        // missing key gives code 0.
        return if (map.containsKey("result")) {
            if (StringUtils.toBoolean(map["result"].toString())) {
                LqkDataResponse(ApiCall.LqkResponse(true, 0, ""), tableEntity)
            } else {
                LqkDataResponse(
                    ApiCall.LqkResponse(
                        false,
                        StringUtils.toInt(map["code"].toString()),
                        map["info"].toString(),
                    ),
                    tableEntity
                )
            }
        } else {
            LqkDataResponse(ApiCall.LqkResponse(false, 0, ""), tableEntity)
        }
    }
}
