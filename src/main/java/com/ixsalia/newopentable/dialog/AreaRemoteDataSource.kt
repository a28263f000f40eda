/*
 * Sends add, delete and edit requests for areas through OpenTableRequestUtil and turns each reply
 * into an LqkDataResponse that carries the area. All three methods follow the same path. They
 * build params, call request synchronously with a URL from ServerUrls, and if the request itself
 * succeeded, parse the message into a map and read its "result", "code" and "info" keys. A reply
 * that fails at the request level is passed back unchanged. The methods do not suspend, so
 * AreaRepositoryImpl runs them on a coroutine dispatcher.
 */
package com.ixsalia.newopentable.dialog

import com.ixsalia.entity.AreaEntity
import com.ixsalia.newopentable.order.OpenTableRequestUtil
import com.ixsalia.pos.core.ServerUrls
import com.ixsalia.util.StringUtils2
import com.ixsalia.util.network.model.LqkDataResponse
import com.ixsalia.util.network.model.LqkResponse
import com.ixsalia.util.numeral.JsonUtil
import org.json.JSONObject

class AreaRemoteDataSource : AreaDataSource {

    /**
     * On success this returns a copy of the area whose areaID comes from the reply. "info" is
     * parsed as a JSON object and its "id" string is read as a long, so
     * {"result":true,"info":{"id":"12"}} gives areaID 12.
     */
    fun addArea(areaEntity: AreaEntity): LqkDataResponse<AreaEntity> {
        with(OpenTableRequestUtil) {
            val response = request(
                newParams().put("name", areaEntity.areaName),
                ServerUrls.instance.orderAreaAdd()
            )
            // Only a successful request is parsed; any other response falls through to the
            // pass-through return at the end.
            if (response.isResult) {
                val json: Map<String, Any> = JsonUtil.jsonToMap(response.message)
                // A reply without a "result" key counts as a failure with code 0 and an empty
                // message.
                return if (json.containsKey("result")) {
                    if (StringUtils2.parseBoolean(json["result"].toString())) {
                        LqkDataResponse(
                            LqkResponse(true, 0, ""), areaEntity.copy(
                                areaID = StringUtils2.parseLong(JSONObject(json["info"].toString()).getString("id"))
                            )
                        )
                    } else {
                        // The server reported a failure. Its "code" becomes the error code, "info"
                        // becomes the message, and the area is returned unmodified.
                        LqkDataResponse(
                            LqkResponse(
                                false,
                                StringUtils2.parseInt(json["code"].toString()),
                                json["info"].toString()
                            ), areaEntity
                        )
                    }
                } else {
                    LqkDataResponse(LqkResponse(false, 0, ""), areaEntity)
                }
            }
            // The request failed before any JSON was read, so the response is forwarded together
            // with the original area.
            return LqkDataResponse(response, areaEntity)
        }
    }

    /**
     * Only the id is sent. On success a plain copy is returned, with no fields changed.
     */
    fun deleteArea(aEntity: AreaEntity): LqkDataResponse<AreaEntity> {
        with(OpenTableRequestUtil) {
            val response = request(
                newParams().put("id", aEntity.areaID),
                ServerUrls.instance.orderAreaDelete()
            )
            if (response.isResult) {
                val json: Map<String, Any> = JsonUtil.jsonToMap(response.message)
                return if (json.containsKey("result")) {
                    if (StringUtils2.parseBoolean(json["result"].toString())) {
                        LqkDataResponse(
                            LqkResponse(true, 0, ""), aEntity.copy()
                        )
                    } else {
                        LqkDataResponse(
                            LqkResponse(
                                false,
                                StringUtils2.parseInt(json["code"].toString()),
                                json["info"].toString()
                            ), aEntity
                        )
                    }
                } else {
                    LqkDataResponse(LqkResponse(false, 0, ""), aEntity)
                }
            }
            return LqkDataResponse(response, aEntity)
        }
    }

    /**
     * Sends both the name and the id. On success a plain copy is returned, because the reply
     * carries no updated fields.
     */
    fun updateArea(areaEntity: AreaEntity): LqkDataResponse<AreaEntity> {
        with(OpenTableRequestUtil) {
            val response = request(
                newParams().put("name", areaEntity.areaName).put("id", areaEntity.areaID),
                ServerUrls.instance.orderAreaEdit()
            )
            if (response.isResult) {
                val json: Map<String, Any> = JsonUtil.jsonToMap(response.message)
                return if (json.containsKey("result")) {
                    if (StringUtils2.parseBoolean(json["result"].toString())) {
                        LqkDataResponse(
                            LqkResponse(true, 0, ""), areaEntity.copy()
                        )
                    } else {
                        LqkDataResponse(
                            LqkResponse(
                                false,
                                StringUtils2.parseInt(json["code"].toString()),
                                json["info"].toString()
                            ), areaEntity
                        )
                    }
                } else {
                    LqkDataResponse(LqkResponse(false, 0, ""), areaEntity)
                }
            }
            return LqkDataResponse(response, areaEntity)
        }
    }
}
