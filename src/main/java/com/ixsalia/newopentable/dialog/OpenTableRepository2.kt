/*
 * Implements the open-table data operations against the server. Each remote method starts from
 * OpenTableRequestUtil.buildBaseMap, adds its own fields, posts them with requestWithToken to a
 * ServerUrls endpoint, and turns the reply into an LqkDataResponse. Replies are read the same way
 * throughout. A failed request passes its own LqkResponse through. A reply without "result" fails
 * with code 0 and empty text. A false "result" carries the server's "code" and "info". Only a true
 * "result" yields data. The timerSettings snapshot is taken once from preferences, then kept in
 * step by applySettings on each successful table load, which writes changed values back through
 * the database helper.
 */
package com.ixsalia.newopentable.dialog

import app.jaldevia.TrackLogger
import com.ixsalia.basic.RootApplication
import com.ixsalia.db.AppConfiguration
import com.ixsalia.db.bpartnercharge.VipDao
import com.ixsalia.db.entity.PosActivityProductEntity
import com.ixsalia.db.entity.VipEntity
import com.ixsalia.db.shop.PreferenceManager2
import com.ixsalia.entity.AreaEntity
import com.ixsalia.entity.TableEntity2
import com.ixsalia.entity.TableOrderEntity
import com.ixsalia.entity.TableTimerSettings
import com.ixsalia.member.report.MemberChargeDetailRecord
import com.ixsalia.newopentable.order.OpenTableRequestUtil
import com.ixsalia.newopentable.order.PendingOrderConverter
import com.ixsalia.pos.core.ServerUrls
import com.ixsalia.pos.hold.PendingFullOrderDetail
import com.ixsalia.util.helpers.NumberFormatter
import com.ixsalia.util.helpers.StringUtils
import com.ixsalia.util.network.model.LqkDataResponse
import com.ixsalia.util.network.model.LqkResponse
import com.ixsalia.util.numeral.JsonUtil
import org.json.JSONArray
import org.json.JSONObject
import java.util.Date

/**
 * Besides timerSettings the class keeps no state between calls. Every other value is rebuilt per
 * call from preferences, the database helper or the server reply.
 */
class OpenTableRepository2 : OpenTableObserver {

    /**
     * Read once when the repository is constructed. Boolean preferences are stored as 1 or 0, so
     * an enabled timer gives hopeOnTimer 1 and a disabled one gives 0. applySettings later
     * compares server values against this object's entry fields.
     */
    private val timerSettings: TableTimerSettings = run {
        var pre = PreferenceManager2(RootApplication.getInstance())
        TableTimerSettings(
            id = 0,
            hopeOnTimer = if (pre.isOpenTableTimer()) 1 else 0,
            defaultCharge = pre.getOpenTableHourFee(),
            timeCalculationRule = pre.getOpenTableTimerRule(),
            printSwitch = if (pre.isOpenTablePrint()) 1 else 0
        ).apply {
            // close runs inside apply, after the constructor arguments have all been read, so the
            // settings object already holds its values when the preference manager is closed.
            pre.close()
        }
    }

    /**
     * The area list sent depends on AppConfiguration's isShowAll flag. Every element of the
     * reply's "info" array becomes one AreaEntity, with id, name, idle and occupied counts
     * converted from their string forms by StringUtils.
     */
    override fun getAreaList() : LqkDataResponse<ArrayList<AreaEntity>> {
        var mapPost = OpenTableRequestUtil.buildBaseMap().apply {
            put("isShowAll", AppConfiguration.getInstance().isShowAll())
        }
        val requestResult  = OpenTableRequestUtil.requestWithToken(mapPost, ServerUrls.orderAreaList())

        return if (requestResult.isResult) {
            var finalAreaList = ArrayList<AreaEntity>()
            // The raw reply text in message is parsed into a map. Every later check reads keys
            // from this map, not from the request result.
            var resultMap = JsonUtil.jsonToMap(requestResult.message)
            if (resultMap.containsKey("result")) {
                // "result" is converted from its string form, so the check depends on how
                // StringUtils.toBoolean reads the server's value.
                if (StringUtils.toBoolean(resultMap["result"].toString())) {
                    // "info" must convert to a list here; if jsonArrayToObjectMaps returns null,
                    // the !! operator throws a NullPointerException out of this method.
                    var areaList = JsonUtil.jsonArrayToObjectMaps(resultMap["info"])!!
                    areaList.forEach { area ->
                        finalAreaList.add(AreaEntity(
                            areaID = StringUtils.toLong(area["id"].toString()),
                            areaName = area["name"].toString(),
                            idleCount = StringUtils.toInt(area["idleCount"].toString()),
                            occupiedCount = StringUtils.toInt(area["occupiedCount"].toString())
                        ))
                    }
                    // Success carries code 0 and empty text, together with every converted area.
                    LqkDataResponse(
                        lqkResponse = LqkResponse(true, 0, ""),
                        data = finalAreaList
                    )
                } else {
                    // On a false result the list is still empty and the server's code and info
                    // text are handed to the caller.
                    LqkDataResponse(
                        lqkResponse = LqkResponse(false, StringUtils.toInt(resultMap["code"].toString()), resultMap["info"].toString()),
                        data = finalAreaList
                    )
                }
            } else {
                LqkDataResponse(
                    lqkResponse = LqkResponse(false, 0, ""),
                    data = finalAreaList
                )
            }
        } else {
            // The request itself failed, so its LqkResponse is returned unchanged with a fresh
            // empty list.
            LqkDataResponse(
                lqkResponse = requestResult,
                data = ArrayList<AreaEntity>()
            )
        }
    }

    /**
     * Loading is delegated entirely; this repository adds nothing to the converter's result.
     */
    override fun getTableOrder(tableId: Long, orderId : Long) : LqkDataResponse<TableOrderEntity> {
        return PendingOrderConverter.loadTableOrder(tableId, orderId)
    }

    /**
     * Returns null when no member is found or when any exception is thrown, and every such
     * exception is logged. The online-member preference decides the source. When it is set, the
     * member comes from MemberChargeDetailRecord.queryOnlineVip; otherwise it comes from the local
     * VipDao lookup by the member id as text.
     */
    override fun findMember(shopId: Long, memberId : Long): VipEntity? {
        var member: VipEntity? = null
        try {

            // The inner try/finally closes this preference manager on both branches, even when the
            // lookup throws. The outer catch only sees the exception afterwards.
            val pre = PreferenceManager2(RootApplication.getInstance())
            try {
            if (pre.isOnlineMemberEnabled()) {
                // A non-zero shopId is used as given, while 0 falls back to the shop id stored in
                // preferences. For example, shopId 42 sends "42", and shopId 0 sends whatever
                // getShopId returns.
                val smartMarketingId = if (shopId != 0L) {
                    "" + shopId.toString()
                } else {
                    // This local shopId shadows the parameter inside the else branch only.
                    val shopId = pre.getShopId()
                    "" + shopId
                }
                member = MemberChargeDetailRecord.queryOnlineVip(memberId.toString(), smartMarketingId)
            } else {
                // The DAO is closed in its own finally, so it is released even when findVip
                // throws.
                val vipDao = VipDao(RootApplication.getInstance())
                try {
                    member = vipDao.findVip(memberId.toString())
                } finally {
                    vipDao.close()
                }
            }
            } finally {
                pre.close()
            }
        } catch (e: Exception) {
            TrackLogger.logThrowable(e)
        }

        return member
    }

    /**
     * Merges a single order into another. fromOrderId is wrapped in a one-element JSON array
     * because the request field takes a list. The operator id comes from the database helper, and
     * platform is always "app".
     */
    override fun mergeOrders(
        fromOrderId: Long,
        toOrderId: Long
    ): LqkDataResponse<String> {
        // A one-element array, so merging 11 into 20 sends fromOrderIds [11] and toOrderId 20.
        var orderIds = JSONArray().put(fromOrderId)
        val requestMap = OpenTableRequestUtil.buildBaseMap().apply {
            put("openId", RootApplication.getDbHelper().getUserId())
            put("fromOrderIds", orderIds)
            put("toOrderId", toOrderId)
            put("platform", "app")
        }
        // The reply is read by resultReply, so the only data returned is an empty string.
        return resultReply(OpenTableRequestUtil.requestWithToken(requestMap, ServerUrls.mergeTable()))
    }



    /**
     * Moves an order to another table. The order is sent under "id" and the target under
     * "newTableId", and the reply is read by resultReply.
     */
    override fun changeTable(
        orderId: Long,
        newTableId: Long
    ): LqkDataResponse<String> {
        val requestMap = OpenTableRequestUtil.buildBaseMap().apply {
            put("id", orderId)
            put("newTableId", newTableId)
        }
        return resultReply(OpenTableRequestUtil.requestWithToken(requestMap, ServerUrls.moveTable()))
    }

    /**
     * A reply of merge and move: success needs the "result" key to be present and true; a false result carries the
     * server's code and info.
     */
    private fun resultReply(requestResult: LqkResponse): LqkDataResponse<String> {
        // data is always the empty string, so callers read only the LqkResponse. A reply with no
        // "result" key fails with code 0 and no message.
        return if (requestResult.isResult) {
            var resultMap = JsonUtil.jsonToMap(requestResult.message)
            if (resultMap.containsKey("result")) {
                if (StringUtils.toBoolean(resultMap["result"].toString())) {
                    LqkDataResponse(
                        lqkResponse = LqkResponse(true, 0, ""),
                        data = ""
                    )
                } else {
                    LqkDataResponse(
                        lqkResponse = LqkResponse(false, StringUtils.toInt(resultMap["code"].toString()), resultMap["info"].toString()),
                        data = ""
                    )
                }
            } else {
                LqkDataResponse(
                    lqkResponse = LqkResponse(false, 0, ""),
                    data = ""
                )
            }
        } else {
            LqkDataResponse(
                lqkResponse = requestResult,
                data = ""
            )
        }
    }

    /**
     * The area id is sent as text. A successful reply's "info" object holds both the "setting"
     * block, which is applied first, and the "tables" array, which becomes one TableEntity2 per
     * element.
     */
    override fun getTablesInArea(area: AreaEntity): LqkDataResponse<ArrayList<TableEntity2>> {
        var requestMap = OpenTableRequestUtil.buildBaseMap().apply {
            put("id", area.areaID.toString())
        }

        var requestResult  = OpenTableRequestUtil.requestWithToken(requestMap, ServerUrls.orderAreaTables())
        return if (requestResult.isResult) {
            var tableList = ArrayList<TableEntity2>()
            var resultMap = JsonUtil.jsonToMap(requestResult.message)
            if (resultMap.containsKey("result")) {
                if (StringUtils.toBoolean(resultMap["result"].toString())) {
                    val infoNode : Any? = resultMap["info"]
                    // Timer settings are synced from the same info node before the tables are
                    // converted, on every successful load of any area.
                    applySettings(infoNode.toString())
                    var infoMap = JsonUtil.jsonToMap(infoNode.toString())
                    // As in getAreaList, a null conversion of "tables" throws through the !!
                    // operator.
                    var tableArray = JsonUtil.jsonArrayToObjectMaps(infoMap["tables"])!!
                    tableArray.forEach { table ->
                        val nOpenStatus = StringUtils.toInt(table["status"].toString())
                        var needPayCount = 0

                        var needPayOrder: Boolean

                        var startTime: Long

                        var note = ""
                        var area = ""
                        //处理订单情况
                        var orderlist: ArrayList<Map<String, String>>? = JsonUtil.jsonArrayToMapList(table["orders"])
                        // State becomes 1 when the status is positive or at least one order
                        // exists, and 0 otherwise. For example, status 0 with one order gives 1,
                        // and status 0 with no orders gives 0.
                        needPayCount = if (nOpenStatus > 0 || (orderlist?.isNotEmpty() == true)) {
                            (1)
                        } else {
                            (0)
                        }
                        // Only the first order supplies the note and start time. hasMultiOrders is
                        // true only when there are two or more orders. For example, two orders
                        // with nDateTime "1700" give createTime 1700 and hasMultiOrders true.
                        needPayOrder = if (needPayCount == 1 && orderlist?.isNotEmpty() == true) {
                            var orderItem = orderlist[0]
                            note = orderItem?.get("sNote") ?: ""
                            // The variable area here holds the first order's time text. It
                            // defaults to "0", so a missing nDateTime gives a start time of 0.
                            area = orderItem?.get("nDateTime") ?: ("0")
                            startTime = StringUtils.toLong(area)
                            if (orderlist.size > 1) {
                                (true)
                            } else {
                                (false)
                            }
                        } else {
                            // Tables without orders get start time 0 and never report multiple
                            // orders.
                            startTime = 0
                            (false)
                        }
                        // True only when the table counts as occupied while its status is exactly
                        // 0, which means occupied through its orders alone. For example, status 0
                        // with orders gives true, status 2 gives false, and status 0 without
                        // orders gives false.
                        val isOpenTimer = needPayCount == 1 && nOpenStatus == 0
                        tableList.add(
                            TableEntity2(
                                tableId = StringUtils.toLong(table["id"].toString()),
                                areaId = StringUtils.toLong(table["areaId"].toString()),
                                tableName = table["tableName"].toString(),
                                areaName = table["areaName"].toString(),
                                hourFee = NumberFormatter.formatDouble(StringUtils.toDouble(table["eachFee"].toString())),
                                feeType = StringUtils.toInt(table["feeType"].toString()),
                                person = table["orderTotalPerson"].toString(),
                                maxPerson = StringUtils.toLong(table["maxPerson"].toString()).toString(),
                                orderStatus = table["orderStatus"].toString(),
                                state = needPayCount,
                                isOpenTimer = isOpenTimer,
                                orderNote = note,
                                hasMultiOrders = needPayOrder,
                                createTime = startTime
                            )
                        )
                    }
                    // Tables keep the order of the server's array.
                    LqkDataResponse(
                        lqkResponse = LqkResponse(true, 0, ""),
                        data = tableList
                    )
                } else {
                    LqkDataResponse(
                        lqkResponse = LqkResponse(false, StringUtils.toInt(resultMap["code"].toString()), resultMap["info"].toString()),
                        data = tableList
                    )
                }
            } else {
                LqkDataResponse(
                    lqkResponse = LqkResponse(false, 0, ""),
                    data = tableList
                )
            }
        } else {
            LqkDataResponse(
                lqkResponse = requestResult,
                data = ArrayList<TableEntity2>()
            )
        }
    }




    /**
     * Only the order id is sent, under "order_id", to the cancelPay endpoint; tableId is not part
     * of the request. The reply is read the same way resultReply reads one, with an empty string
     * as data.
     */
    override fun setOrderNumber(tableId: Long, orderId: Long): LqkDataResponse<String> {
        val requestMap = OpenTableRequestUtil.buildBaseMap().apply {
            put("order_id", orderId)
        }
        var requestResult  = OpenTableRequestUtil.requestWithToken(requestMap, ServerUrls.cancelPay())

        return if (requestResult.isResult) {
            var resultMap = JsonUtil.jsonToMap(requestResult.message)
            if (resultMap.containsKey("result")) {
                if (StringUtils.toBoolean(resultMap["result"].toString())) {
                    LqkDataResponse(
                        lqkResponse = LqkResponse(true, 0, ""),
                        data = ""
                    )
                } else {
                    LqkDataResponse(
                        lqkResponse = LqkResponse(false, StringUtils.toInt(resultMap["code"].toString()), resultMap["info"].toString()),
                        data = ""
                    )
                }
            } else {
                LqkDataResponse(
                    lqkResponse = LqkResponse(false, 0, ""),
                    data = ""
                )
            }
        } else {
            LqkDataResponse(
                lqkResponse = requestResult,
                data = ""
            )
        }
    }

    /**
     * Reads the "setting" object nested in the table-list info and compares four values with
     * timerSettings. Each value that differs updates both the in-memory field and the stored
     * preference. Unchanged values cause no writes, so repeated loads with the same settings touch
     * nothing.
     */
    private fun applySettings(json: String) {
        var jsonMap = JsonUtil.jsonToMap(json)
        val settingJson = JsonUtil.jsonToMap(jsonMap["setting"].toString())
        // The value is converted to Int, turned back into a string and converted again, so the
        // result equals the single conversion.
        var newIsOpenTimer = StringUtils.toInt(StringUtils.toInt(settingJson["isOpenTimer"].toString()).toString())
        if (timerSettings.entryTimer != newIsOpenTimer) {
            timerSettings.entryTimer = newIsOpenTimer
            // Stored as a boolean, so only 1 enables the timer. A server value of 2 is kept as 2
            // in memory but saved as false.
            RootApplication.getDbHelper().setOpenTableTimer((newIsOpenTimer == 1))
        }
        var newEveryHourFee = StringUtils.toDouble(StringUtils.toDouble(settingJson["everyHourFee"].toString()).toString())
        // The fee is compared as a Double with !=, so any difference in the parsed value triggers
        // a write.
        if (timerSettings.entryPrice != newEveryHourFee) {
            timerSettings.entryPrice = newEveryHourFee
            RootApplication.getDbHelper().setOpenTableHourFee(newEveryHourFee)
        }
        var newTimerRule = StringUtils.toInt(StringUtils.toInt(settingJson["timerRule"].toString()).toString())
        if (timerSettings.entryType != newTimerRule) {
            timerSettings.entryType = newTimerRule
            RootApplication.getDbHelper().setOpenTableTimerRule(newTimerRule)
        }
        var newIsOpenPrint = StringUtils.toInt(StringUtils.toInt(settingJson["isOpenPrint"].toString()).toString())
        if (timerSettings.entryPrint != newIsOpenPrint) {
            timerSettings.entryPrint = newIsOpenPrint
            // Print works like the timer: the in-memory field keeps the number while the
            // preference keeps only whether it equals 1.
            RootApplication.getDbHelper().setOpenTablePrint((newIsOpenPrint == 1))
        }
    }

    /**
     * Opens an order on the server for the given table from the entity's billing fields. The timer
     * flag is read from the database helper, not from the entity, and type is fixed at 0. On
     * success the result is a copy of the input entity with the server's order id, status, person
     * count, fee, fee type, time and formatted serial number. Its header is filled in and its
     * auto-added products are attached.
     */
    override fun getOrderDetail(tableOrderEntity: TableOrderEntity): LqkDataResponse<TableOrderEntity> {
        val requestMap = OpenTableRequestUtil.buildBaseMap().apply {
            put("tableId", tableOrderEntity.tableEntity.tableId)
            put("eachFee", tableOrderEntity.hourFee)
            put("feeType", tableOrderEntity.feeType)
            put("isOpenTimer", RootApplication.getDbHelper().isOpenTableTimer())
            put("person", tableOrderEntity.person)
            put("type",0)
            put("openId", RootApplication.getDbHelper().getUserId())
            put("nickName", RootApplication.getDbHelper().getUserName())
            put("exceptEndTime", tableOrderEntity.billingEndTime)
            put("startTimerTime", tableOrderEntity.billingStartTime)
            put("orderNote", tableOrderEntity.orderNote)
        }

        var requestResult  = OpenTableRequestUtil.requestWithToken(requestMap, ServerUrls.openOrder())
        if (requestResult.isResult) {
            val resultMap = JsonUtil.jsonToMap(requestResult.message)
            return if (resultMap.containsKey("result")) {
                if (StringUtils.toBoolean(resultMap["result"].toString())) {
                    // The order data is read only when "info" is a JSONObject. Any other type
                    // fails with code 0 and an empty TableOrderEntity.
                    if (resultMap["info"] is JSONObject) {
                        var infoObject = resultMap["info"] as JSONObject
                        // org.json's getJSONObject, getLong, getInt and getString throw
                        // JSONException when a key is missing or has the wrong type. Nothing here
                        // catches it, so it reaches the caller.
                        val order = infoObject.getJSONObject("order")
                        val order_id = order.getLong("id")
                        val order_time = order.getLong("nDateTime")
                        val order_feeType = StringUtils.toInt(order.getString("nFeeType"))
                        val order_everyHourFee = StringUtils.toDouble(order.getString("fEachFee"))
                        val order_serialNumber =
                            PendingOrderConverter.formatTableNumber(order.getString("nSerialNumber"))
                        val order_status = order.getInt("nOrderStatus")
                        val order_person = order.getString("nPerson")
                        val resultOrder = tableOrderEntity.copy(
                            id = order_id,
                            orderStatus = order_status,
                            person = order_person,
                            hourFee = order_everyHourFee,
                            feeType = order_feeType,
                            orderTime = order_time,
                            serialNumber = order_serialNumber,
                            tableEntity = tableOrderEntity.tableEntity.copy(
                                person = order.getString("nPerson")
                            )
                        )
                        // The header is changed in place after the copy; orderType is set to 7 and
                        // the area id is taken from the input table.
                        resultOrder.header.apply {
                            this.orderNo = order.getString("sOrderNo")
                            this.orderType = 7
                            this.areaID = tableOrderEntity.tableEntity.areaId
                            this.createTime = Date(StringUtils.toLong(order.getString("nDateTime")))
                            this.tableNumber = "" + order.getLong("nTableID")
                            // The title is the area name, a dash, the table name, a space and the
                            // formatted serial. For example, area "Hall", table "A1" and serial s
                            // give "Hall-A1 " followed by formatTableNumber(s).
                            this.tableTitle = "" + order.getString("sAreaName") + "-" + order.getString("sTableName") + " " + PendingOrderConverter.formatTableNumber(order.getString("nSerialNumber"))
                        }

                        // A missing "autoProducts" array throws JSONException. When it is present,
                        // its items are added to resultOrder by the converter.
                        val autoProducts = infoObject.getJSONArray("autoProducts")
                        PendingOrderConverter.fillProducts(autoProducts, resultOrder)

                        LqkDataResponse(
                            lqkResponse = LqkResponse(true, 0, ""),
                            data = resultOrder
                        )
                    } else {
                        LqkDataResponse(
                            lqkResponse = LqkResponse(false, 0, ""),
                            data = TableOrderEntity()
                        )
                    }
                } else {
                    LqkDataResponse(
                        lqkResponse = LqkResponse(
                            false,
                            StringUtils.toInt(resultMap["code"].toString()),
                            resultMap["info"].toString()
                        ),
                        data = TableOrderEntity()
                    )
                }
            } else {
                LqkDataResponse(
                    lqkResponse = LqkResponse(false, 0, ""),
                    data = TableOrderEntity()
                )
            }
        } else {
            return LqkDataResponse(
                lqkResponse = requestResult,
                data = TableOrderEntity()
            )
        }
    }

    /**
     * Updates an existing table order with only the fields the caller filled in. Blank strings are
     * left out of the request, so the server keeps those values. orderId and isOrderStart are
     * always sent. Even on success the data is an empty TableOrderEntity, so callers must reload
     * the order to see the new values.
     */
    override fun updateTableOrder(
        orderId: Long,
        tableId : Long,
        person: String,
        hourlyRate: String,
        billingStartTime: String,
        billingEndTime: String,
        orderState: String,
        orderNote: String?,
        isOrderStart: Boolean,
    ): LqkDataResponse<TableOrderEntity> {
        val requestMap = OpenTableRequestUtil.buildBaseMap().apply {
            put("tableId", tableId)
            if (!StringUtils.isBlank(billingStartTime)) {
                put("startTimerTime", billingStartTime)
            }
            if (!StringUtils.isBlank(billingEndTime)) {
                put("exceptEndTime", billingEndTime)
            }
            if (!StringUtils.isBlank(hourlyRate)) {
                put("eachFee", hourlyRate)
            }
            // A null note is left out, but an empty note is still sent. This differs from the
            // blank checks on the other fields. Inside apply, put still resolves to the request
            // map.
            orderNote?.apply {
                put("orderNote", orderNote)
            }
            if (!StringUtils.isBlank(person)) {
                put("person", person)
            }

            if (!StringUtils.isBlank(orderState)) {
                put("orderStatus", orderState)
            }

            put("orderId", orderId)
            put("isOrderStart", isOrderStart)
        }
        // The reply is read the same way as in resultReply, with an empty TableOrderEntity in
        // place of the empty string.
        var requestResult  = OpenTableRequestUtil.requestWithToken(requestMap, ServerUrls.updateTableOrder())
        if (requestResult.isResult) {
            val resultMap = JsonUtil.jsonToMap(requestResult.message)
            return if (resultMap.containsKey("result")) {
                if (StringUtils.toBoolean(resultMap["result"].toString())) {
                    LqkDataResponse(
                        lqkResponse = LqkResponse(true, 0, ""),
                        data = TableOrderEntity()
                    )
                } else {
                    LqkDataResponse(
                        lqkResponse = LqkResponse(false, StringUtils.toInt(resultMap["code"].toString()), resultMap["info"].toString()),
                        data = TableOrderEntity()
                    )
                }
            } else {
                LqkDataResponse(
                    lqkResponse = LqkResponse(false, 0, ""),
                    data = TableOrderEntity()
                )
            }
        } else {
            return LqkDataResponse(
                lqkResponse = requestResult,
                data = TableOrderEntity()
            )
        }

    }

    /**
     * Sends the changes to an open order in one request. New items come from the non-gift
     * products; the existing order passes through buildOrderModify. That call removes every
     * product with a positive oid from order.baseProducts, so the caller's order is changed in
     * place. Products that stay are sent together with the new items, and price changes go as
     * "cookingOrders".
     */
    override fun submitOrderModify(
        tableOrderEntity: TableOrderEntity,
        order: PendingFullOrderDetail,
        products: ArrayList<PosActivityProductEntity>
    ): LqkDataResponse<PendingFullOrderDetail.ModifyEntry> {
        // A set, so repeated related ids among the new products are sent once.
        val relatedNoSet = HashSet<Long>()
        // deal with the products need to delete
        val newOrder = buildOrderDetail(products)
        val buildResult = buildOrderModify(order)
        val productModify = buildResult.first
        val productUpdateJSON = buildResult.second
        newOrder.baseProducts.forEach {
            relatedNoSet.add((it.relatedId))
        }

        val productModifyArray = JSONArray()
        // Both lists are written into one array, with false for the remaining existing products
        // and true for the new ones. The same array is sent and later parsed into the result.
        PendingOrderConverter.buildPrintProducts(productModify.products, productModifyArray, false)
        PendingOrderConverter.buildPrintProducts(newOrder.baseProducts, productModifyArray, true)

        // With nothing to send, no request is made and success is returned with an empty entry.
        if (productModify.products.isNotEmpty() || newOrder.baseProducts.isNotEmpty() || productUpdateJSON.length() != 0) {
            val relatedIds = StringBuilder()
            // 拼凑relatedIds
            val relatedIdsArrayList =
                ArrayList<StringBuilder>(relatedNoSet.size)
            var j = 0
            // Joins the related ids with commas. The set gives no fixed order, so ids 5, 5 and 7
            // become "5,7" or "7,5".
            for (relatedNo in relatedNoSet) {
                if (j > 0) {
                    relatedIds.append(",")
                }
                relatedIds.append(relatedNo.toLong())
                relatedIdsArrayList.add(relatedIds)
                j++
            }

            // orderStatus is always "1", and avatarUrl and note are sent empty.
            val requestBuock = OpenTableRequestUtil.buildBaseMap().apply {
                put("tableId", tableOrderEntity.tableEntity.tableId)
                put("orderId", tableOrderEntity.id)
                put("products", productModifyArray)
                put("orderStatus", "1")
                put("openId", RootApplication.getDbHelper().getUserId())
                put("nickName", RootApplication.getDbHelper().getUserName())
                put("avatarUrl", "")
                put("cookingOrders", productUpdateJSON)
                put("note", "")
                put("relatedIds", relatedIds.toString())
            }
            //send NET request
            var requestResult  = OpenTableRequestUtil.requestWithToken(requestBuock, ServerUrls.updateOrder())
            if (requestResult.isResult) {
                val resultMap = JsonUtil.jsonToMap(requestResult.message)
                return if (resultMap.containsKey("result")) {
                    if (StringUtils.toBoolean(resultMap["result"].toString())) {

                        // The result is rebuilt from the array that was sent, not from the
                        // server's reply.
                        val pendingModifyEntity = parseProducts(productModifyArray)

                        LqkDataResponse(
                            lqkResponse = LqkResponse(true, 0, ""),
                            data = pendingModifyEntity
                        )
                    } else {
                        LqkDataResponse(
                            lqkResponse = LqkResponse(false, StringUtils.toInt(resultMap["code"].toString()), resultMap["info"].toString()),
                            data = PendingFullOrderDetail.ModifyEntry()
                        )
                    }
                } else {
                    LqkDataResponse(
                        lqkResponse = LqkResponse(false, 0, ""),
                        data = PendingFullOrderDetail.ModifyEntry()
                    )
                }
            } else {
                return LqkDataResponse(
                    lqkResponse = requestResult,
                    data = PendingFullOrderDetail.ModifyEntry()
                )
            }
        } else {
            // Success with an empty entry here means no request was made at all.
            return LqkDataResponse(
                lqkResponse = LqkResponse(true, 0, ""),
                data = PendingFullOrderDetail.ModifyEntry()
            )
        }
    }

    /**
     * Each element must be a JSON object, because getJSONObject throws otherwise. Each one is
     * added to the entry's products by addProductWithMealset, in array order.
     */
    private fun parseProducts(array: JSONArray): PendingFullOrderDetail.ModifyEntry {
        val pendingFullOrderDetail = PendingFullOrderDetail.ModifyEntry()
        val length = array.length()
        for (i in 0 until length) {
            val productJson = array.getJSONObject(i)
            PendingOrderConverter.addProductWithMealset(productJson, pendingFullOrderDetail.products)
        }
        return pendingFullOrderDetail
    }

    //生成newOrder
    private fun buildOrderDetail(products: ArrayList<PosActivityProductEntity>): PendingFullOrderDetail {
        // Builds a fresh order stamped with the current time and with user and shop ids from the
        // database helper. Transaction and stock direction ids are fixed. Every product that is
        // not a gift is copied field by field into a new detail product, and gift products are
        // skipped.
        val newOrder = PendingFullOrderDetail()
        newOrder.header.createTime = Date(System.currentTimeMillis())
        val shopId: String
        val openId: String
        val db: PreferenceManager2 = RootApplication.getDbHelper()
        shopId = db.getShopId()
        openId = db.getUserId()
        // Both ids are read before the helper is closed. They are stored as Longs through
        // StringUtils.toLong.
        db.close()
        newOrder.header.userId = StringUtils.toLong(openId)
        newOrder.header.shopId = StringUtils.toLong(shopId)
        newOrder.header.apply {
            this.transactionTypeId = 100001
            this.stockDirectionId = 300002
        }
        for (product in products) {
            if (!product.isGiftProduct) {
                var detailProduct = PendingFullOrderDetail.Product()
                detailProduct.id = product.ID
                detailProduct.dateTime = product.dateTime
                detailProduct.itemNo = product.getsItemNo()
                detailProduct.oid = product.oid
                detailProduct.relatedId= product.relatedId
                detailProduct.must = product.must
                detailProduct.mustType = product.mustType
                detailProduct.deleteRelatedId = product.deleteRelatedId
                detailProduct.specificationId = product.specificationId
                detailProduct.deleteNo = product.deleteNo
                detailProduct.isDeleteAll = product.isDeleteAll
                detailProduct.qty = product.salesVolumes
                detailProduct.productUnitEntity = product.productUnitEntity
                detailProduct.isPack = product.isPack
                detailProduct.price = product.salesPrice
                detailProduct.name = product.name
                detailProduct.code = product.code
                detailProduct.name2 = product.name2
                detailProduct.typeId = product.typeID
                detailProduct.memberPrice = product.memberPrice
                detailProduct.category = product.category.toLong()
                detailProduct.itemId = product.scanorderItemId
                detailProduct.tastesEntities = product.productAttributeRuleEntities
                // A positive quantity gives status 1, while zero or a negative quantity gives 2.
                // For example, 3 gives 1 and -1 gives 2.
                detailProduct.orderStatus = if (product.salesVolumes > 0) (1) else (2)
                // Tax fields are copied only when a tax list exists. The list goes into a new
                // ArrayList, so adding to or removing from the product's list later does not
                // change the detail product.
                if (product.taxList != null) {
                    detailProduct.taxList= ArrayList(product.taxList)
                    detailProduct.amountOfAddPrice = product.taxValueOfAddPrice
                    detailProduct.amountOfNoTax = product.amountOfNoTax
                }
                // Meal-set items are attached only for category 2 and only when the source list is
                // not null.
                if (detailProduct.category == 2L && product.mealsetProductItemList != null) {
                    detailProduct.mealsetProductItemList= product.mealsetProductItemList
                    detailProduct.strMealsetProductItemList = product.strMealsetProductNameList
                }
                newOrder.baseProducts.add(detailProduct)
            }
        }
        return newOrder
    }
    /**
     * Splits an existing order in place. Every product with a positive oid is removed from
     * newOrder.baseProducts. Those among them marked isPendingChangePrice become a price update
     * keyed by relatedId and itemNo. The products left (oid 0 or below) go into a ModifyEntry
     * stamped with the order's create time. The entry and the update array are returned as a pair.
     */
    fun buildOrderModify(newOrder: PendingFullOrderDetail): Pair<PendingFullOrderDetail.ModifyEntry, JSONArray> {
        // 批量删除/减餐品
        val updateNumberArray = JSONArray()

        // The entry takes modifyTime from the header's create time, so that time must be set
        // before this call to be carried through.
        var pendingFullEntity = PendingFullOrderDetail.ModifyEntry().also {
            it.modifyTime = newOrder.header.createTime
        }

        var i = 0
        while (i < newOrder.baseProducts.size) {
            var product: PendingFullOrderDetail.Product = newOrder.baseProducts[i]
            if (product.oid > 0) {
                newOrder.baseProducts.removeAt(i)
                if (product.isPendingChangePrice) {
                    val updateJSON = JSONObject().apply {
                        put("id", product.relatedId)
                        put("index", product.itemNo)
                        put("updateColumns", JSONObject(). apply {
                            put("price", product.price)
                        })
                    }
                    updateNumberArray.put(updateJSON)
                }
                // After removeAt the next product shifts into index i, so stepping back keeps it
                // from being skipped. For example, oids [3, 4, 0]: 3 is removed and i returns to
                // 0, then 4 is removed, and 0 stays.
                i--
            }
            i++
        }
        //回传一部分参数
       for (product in newOrder.baseProducts) {
           pendingFullEntity.products.add(product)
        }
        // The entry holds the same product objects that remain in the caller's order, not copies.
        return Pair<PendingFullOrderDetail.ModifyEntry , JSONArray>(pendingFullEntity, updateNumberArray)
    }
}
