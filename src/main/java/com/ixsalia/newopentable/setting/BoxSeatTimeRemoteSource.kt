/*
 * Reads and writes table timer settings over HTTP and wraps each outcome in an LqkDataResponse
 * that pairs a status with a TableTimerSettings. Both methods post params from
 * OpenTableRequestUtil and parse the returned body into a JSON map. They then branch the same way:
 * on transport success, on whether the body has a "result" key, and on that key's boolean value.
 * Fetch fills settings from the nested "info" object, while save hands back the entity it was
 * given in every case.
 */
package com.ixsalia.newopentable.setting

import com.ixsalia.entity.TableTimerSettings
import com.ixsalia.newopentable.order.OpenTableRequestUtil
import com.ixsalia.pos.core.ServerUrls
import com.ixsalia.util.helpers.StringUtils
import com.ixsalia.util.network.model.LqkDataResponse
import com.ixsalia.util.network.model.LqkResponse
import com.ixsalia.util.numeral.JsonUtil

class BoxSeatTimeRemoteSource : BoxSeatTimeDataSource {

    /**
     * On success every setting field is parsed from its string form through StringUtils; every
     * failure path returns an empty TableTimerSettings(), so callers should judge success by the
     * status and not by the data.
     */
    override fun fetchBoxSeatTime(): LqkDataResponse<TableTimerSettings> {
        val params = OpenTableRequestUtil.newRequestParams()
        OpenTableRequestUtil.postRequest(params, ServerUrls.orderSettingDetail()).let { response ->
            if (response.isResult) {
                // postRequest returns its response directly, so this method does its network work
                // on the caller's thread.
                val json = JsonUtil.jsonToMap(response.getMessage())
                if (json.containsKey("result")) {
                    if (StringUtils.toBoolean(json["result"].toString())) {
                        // On success "info" holds a nested JSON object, which is turned back into
                        // a string and parsed again to read its fields.
                        val json1 = JsonUtil.jsonToMap(json["info"].toString())
                        return LqkDataResponse(
                                LqkResponse(true, 0, ""),
                                TableTimerSettings(
                                        StringUtils.toLong(json1["id"].toString()),
                                        StringUtils.toInt(json1["isOpenTimer"].toString()),
                                        StringUtils.toDouble(json1["everyHourFee"].toString()),
                                        StringUtils.toInt(json1["timerRule"].toString()),
                                        StringUtils.toInt(json1["isOpenPrint"].toString())
                                )
                        )
                    } else {
                        // The server answered but refused: its "code" and "info" become the
                        // failure code and message.
                        return LqkDataResponse(
                                LqkResponse(false, StringUtils.toInt(json["code"].toString()), json["info"].toString()),
                                TableTimerSettings()
                        )
                    }
                } else {
                    // A body without "result" counts as a failure with code 0 and an empty
                    // message.
                    return LqkDataResponse(
                            LqkResponse(false, 0, ""),
                            TableTimerSettings()
                    )
                }
            } else {
                // On transport failure the response from postRequest is passed through unchanged
                // as the status.
                return LqkDataResponse(
                        response,
                        TableTimerSettings()
                )
            }
        }
    }


    /**
     * Sends the fields under the same keys that fetchBoxSeatTime reads and uses the same status
     * branching. The returned data is always the entity passed in, even on failure, so only the
     * status shows whether the save took effect.
     */
    override fun saveBoxSeatTime(calculationEntity: TableTimerSettings): LqkDataResponse<TableTimerSettings> {
        val requestParams = OpenTableRequestUtil.newRequestParams()
    // Keys match those read back in fetchBoxSeatTime.
    requestParams.put("id", calculationEntity.id)
            .put("isOpenTimer", calculationEntity.isOpenTimer)
            .put("everyHourFee", calculationEntity.everyHourFee)
            .put("timerRule", calculationEntity.timerRule)
            .put("isOpenPrint", calculationEntity.isOpenPrint)
        OpenTableRequestUtil.postRequest(requestParams, ServerUrls.orderSettingUpdate()).let { response ->
            if (response.isResult) {
                val json = JsonUtil.jsonToMap(response.getMessage())
                if (json.containsKey("result")) {
                    if (StringUtils.toBoolean(json["result"].toString())) {
                        return LqkDataResponse(
                                LqkResponse(true, 0, ""),
                                calculationEntity
                        )
                    } else {
                        return LqkDataResponse(
                                LqkResponse(false, StringUtils.toInt(json["code"].toString()), json["info"].toString()),
                                calculationEntity
                        )
                    }
                } else {
                    return LqkDataResponse(
                            LqkResponse(false, 0, ""),
                            calculationEntity
                    )
                }
            } else {
                return LqkDataResponse(
                        response,
                        calculationEntity
                )
            }
        }
    }

}
