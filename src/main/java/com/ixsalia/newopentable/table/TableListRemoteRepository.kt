/*
 * Loads the areas, and the tables of one area, from the server and turns the table list JSON into
 * TableEntity2 objects. It also keeps the locally stored open-table settings in step with the
 * settings the server sends with each table list: the timer switch, hourly fee, timer rule and
 * print switch. When the repository is created it reads a TableTimerSettings snapshot from
 * preferences once. applySettings compares the server's values against that snapshot and writes a
 * preference only when its value changed. Loading the areas is handed to PendingOrderConverter.
 */
package com.ixsalia.newopentable.table

import com.ixsalia.basic.RootApplication
import com.ixsalia.db.shop.PreferenceManager2
import com.ixsalia.entity.TableEntity2
import com.ixsalia.entity.TableTimerSettings
import com.ixsalia.newopentable.order.OpenTableRequestUtil
import com.ixsalia.newopentable.order.PendingOrderConverter
import com.ixsalia.pos.core.ServerUrls
import com.ixsalia.util.helpers.NumberFormatter
import com.ixsalia.util.helpers.StringUtils
import com.ixsalia.util.network.model.LqkDataResponse
import com.ixsalia.util.network.model.LqkResponse
import com.ixsalia.util.numeral.JsonUtil

internal class TableListRemoteRepository {
    /**
     * The two switches are stored as 1 or 0 so they can be compared directly with the integers the
     * server sends. The preference reader is closed as soon as the snapshot is built.
     */
    private val settings = 
        PreferenceManager2(RootApplication.getInstance2()).let {
            TableTimerSettings(
                0L,
                if (it.isOpenTableTimer) 1 else 0,
                it.openTableHourFee,
                it.openTableTimerRule,
                if (it.isOpenTablePrint) 1 else 0
            ).also { _ ->
                it.close()
            }
        }

    fun fetchAreas() = PendingOrderConverter.loadTableAreas()

    /**
     * The returned list is empty on every failure. A transport failure passes the original
     * response through. A body without "result" becomes a failure with code 0 and an empty
     * message. A false "result" becomes a failure carrying the server's "code" and "info".
     */
    fun fetchTables(areaId: Long): LqkDataResponse<ArrayList<TableEntity2>> {
        val lqkResponse = OpenTableRequestUtil.createRequestParams()
            .put("areaId", areaId.toString())
            .let { OpenTableRequestUtil.postRequest(it, ServerUrls.orderTableList()) }
        val payload = ArrayList<TableEntity2>()

        return when {
            lqkResponse.isResult -> {
                val responseMap = JsonUtil.jsonToMap(lqkResponse.message)

                when {
                    responseMap.containsKey("result") ->
                        if (StringUtils.toBoolean(responseMap["result"].toString())) {
                            // The settings are applied before the tables are parsed, so they
                            // update even when the area has no tables. applySettings parses the
                            // same "info" JSON again.
                            applySettings(responseMap["info"].toString())

                            // The Iterable wrapper exists only to allow forEach. Each element is a
                            // map from field name to value. "id", "eachFee" and "status" become
                            // tableId, hourFee and state, and the fee is passed through
                            // NumberFormatter.
                            Iterable { JsonUtil.jsonToMap(responseMap["info"].toString())["tables"].let(JsonUtil::jsonArrayToObjectMaps).iterator() }
                                .forEach {
                                    payload.add(
                                        TableEntity2(
                                            tableId = StringUtils.toLong(it["id"].toString()),
                                            tableName = it["tableName"].toString(),
                                            areaId = StringUtils.toLong(it["areaId"].toString()),
                                            hourFee = NumberFormatter
                                                .formatDouble(StringUtils.toDouble(it["eachFee"].toString())),
                                            feeType = StringUtils.toInt(it["feeType"].toString()),
                                            maxPerson = it["maxPerson"].toString(),
                                            state = StringUtils.toInt(it["status"].toString())
                                        )
                                    )
                                }

                            // Success always carries code 0 and an empty message.
                            LqkDataResponse(LqkResponse(true, 0, ""), payload)
                        } else
                            LqkDataResponse(LqkResponse(false, StringUtils.toInt(responseMap["code"].toString()), responseMap["info"].toString()), payload)
                    else ->

                        LqkDataResponse(LqkResponse(false, 0, ""), payload)
                }
            }
            else -> LqkDataResponse(lqkResponse, payload)
        }
    }

    // Stores the server's timer and print settings locally when they differ from the cached ones
    private fun applySettings(info: String) {
        // The settings are an object nested under "setting" inside the info JSON.
        val settingMap = JsonUtil.jsonToMap(info).let {
            JsonUtil.jsonToMap(it["setting"].toString())
        }

        // The value goes from Int to String and back to Int, so "1" ends up as 1 either way.
        val isOpenTimer = StringUtils.toInt(StringUtils.toInt(settingMap["isOpenTimer"].toString()).toString())
        if (settings.isOpenTimer != isOpenTimer) {
            settings.isOpenTimer = isOpenTimer
            // The snapshot is updated first, so an unchanged value on the next fetch causes no
            // write. The preference stores a boolean that is true only for 1.
            RootApplication.getIxsaliaPreferenceManager().setOpenTableTimer(isOpenTimer == 1)
        }
        val everyHourFee = StringUtils
            .toDouble(StringUtils.toDouble(settingMap["everyHourFee"].toString()).toString())
        // The fees are compared as exact Doubles, so any difference at all triggers a write.
        if (settings.everyHourFee != everyHourFee) {
            settings.everyHourFee = everyHourFee
            RootApplication.getIxsaliaPreferenceManager().openTableHourFee = everyHourFee
        }
        val timerRule = StringUtils.toInt(StringUtils.toInt(settingMap["timerRule"].toString()).toString())
        if (settings.timerRule != timerRule) {
            settings.timerRule = timerRule
            RootApplication.getIxsaliaPreferenceManager().openTableTimerRule = timerRule
        }
        val isOpenPrint = StringUtils.toInt(StringUtils.toInt(settingMap["isOpenPrint"].toString()).toString())
        if (settings.isOpenPrint != isOpenPrint) {
            settings.isOpenPrint = isOpenPrint
            RootApplication.getIxsaliaPreferenceManager().isOpenTablePrint = isOpenPrint == 1
        }
    }
}
