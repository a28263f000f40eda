/*
 * Reads and writes local SQLite order tables through the connection from ConnectionProvider, which
 * each public method reads afresh. Order deletion runs in two steps: queryRelatedOrderNos widens
 * one order number into the set of numbers linked through T_PRODUCTDOC_EXT1, then
 * deleteDocumentsByOrderNos removes the rows for every number in that set from five tables inside
 * one transaction. The message methods page T_ORDER_MESSAGE rows of the fixed
 * MessageConstants.messageType into DbMessageEntity lists. insertMessage writes one such row
 * stamped with the user, phone and shop reported by DbQueryHelper. The transactional deletes, the
 * message queries and the insert catch exceptions and pass them to TrackLogger.reportError.
 */
package com.ixsalia.db.util

import android.database.sqlite.SQLiteDatabase
import com.ixsalia.db.DbQueryHelper
import com.ixsalia.db.cursor.ConnectionProvider as IxsaliaConnection
import com.ixsalia.db.constants.MessageConstants
import com.ixsalia.db.entity.DbMessageEntity
import com.ixsalia.util.helpers.StringUtils

/**
 * Holds no state of its own, so every call works on whatever connection the provider returns at
 * that moment.
 */
object OrderMessageDao {

    /**
     * 将数据导入本地数据库
     */
    fun processData(data: String) {
        // The connection may be null here and is passed on unchecked; how the string is parsed is
        // left to importJson.
        val conn = IxsaliaConnection.Ixsalia.ixsaliaDatabaseConnection
        SqliteTableHelper.importJson(data, conn)
    }

    /**
     * 根据订单号删除相关订单流水
     */
    fun deleteOrderDocuments(orderNo: String, shopID: String) {
        val conn = IxsaliaConnection.Ixsalia.ixsaliaDatabaseConnection
        // Example: if order A's product rows carry union number U in EXT1, the set is {A, U}, so
        // the union order's documents are removed along with A's.
        val orderNos = queryRelatedOrderNos(conn, orderNo, shopID)
        deleteDocumentsByOrderNos(conn, orderNos, shopID)
    }


    /**
     * 根据流水订单号，删除相关流水记录
     */
    private fun deleteDocumentsByOrderNos(conn: SQLiteDatabase?, orderNos: HashSet<String>, shopID: String) {
        // With no connection nothing is deleted and nothing is reported.
        if (conn == null) return
        try {
            // All numbers in the set share one transaction. If any statement throws,
            // setTransactionSuccessful is skipped and endTransaction rolls back every delete,
            // including those already made for earlier order numbers.
            conn.beginTransaction()
            orderNos.forEach { orderNo ->
                val idList = ArrayList<Long>()

                // Product row ids are collected before T_PRODUCTDOC is cleared, because
                // T_PRODUCTDOC_EXT1 rows share those _id values and could not be found once the
                // parent rows are gone.
                conn.rawQuery("select _id id from T_PRODUCTDOC where sOrderNo = ? and nShopID=$shopID", arrayOf(orderNo))?.use { cursor ->
                    while (cursor.moveToNext()) {
                        idList.add(cursor.getLong(cursor.getColumnIndex("id")))
                    }
                }

                // Charge and account documents are matched by comparing the order number with
                // their sText column rather than sOrderNo.
                conn.execSQL("delete from T_BPARTNER_CHARGEDOC  where sText = ? and nShopID=$shopID", arrayOf(orderNo))
                conn.execSQL("delete from T_ACCOUNTDOC  where sText = ? and nShopID=$shopID", arrayOf(orderNo))
                conn.execSQL("delete from T_PRODUCTDOC  where sOrderNo = ? and nShopID=$shopID", arrayOf(orderNo))

                if (idList.isNotEmpty()) {
                    // The ids are joined with commas into an IN list, so ids 5 and 9 give _id in
                    // (5,9). The isNotEmpty check keeps an empty IN list from being built when the
                    // order has no product rows.
                    conn.execSQL("delete from T_PRODUCTDOC_EXT1  where  _id in (${StringUtils.joinCollection(",", idList)}) and nShopID=$shopID")
                }
                conn.execSQL("delete from T_PRODUCTDOC_HEADER  where sOrderNo = ? and nShopID=$shopID", arrayOf(orderNo))
            }
            conn.setTransactionSuccessful()
        } catch (e: Exception) {
            TrackLogger.reportError(e)
        } finally {
            conn.endTransaction()
        }
    }

    /**
     * 查询相关订单号
     */
    private fun queryRelatedOrderNos(conn: SQLiteDatabase?, orderNo: String, shopID: String): HashSet<String> {
        // The left join keeps product rows that have no EXT1 row; their unionOrderNo reads null
        // and is skipped by the blank check.
        conn?.rawQuery("select tp.sOrderNo,tpe.sSpareField4 unionOrderNo from T_PRODUCTDOC tp left join T_PRODUCTDOC_EXT1 tpe on tp._id = tpe._id and tpe.nShopID = ?  where tp.sOrderNo = ? or tpe.sSpareField4 = ? and tp.nShopID = ?",
                arrayOf(shopID, orderNo, orderNo, shopID))?.use { cursor ->
            val result: HashSet<String> = HashSet()
            // Each row can add both its own order number and its union number, and the HashSet
            // drops duplicates, so an order found through both columns appears once.
            while (cursor.moveToNext()) {
                val sOrderNo = cursor.getString(cursor.getColumnIndex("sOrderNo"))
                if (!StringUtils.isBlank(sOrderNo)) {
                    result.add(sOrderNo!!)
                }
                val unionOrderNo = cursor.getString(cursor.getColumnIndex("unionOrderNo"))
                if (!StringUtils.isBlank(unionOrderNo)) {
                    result.add(unionOrderNo!!)
                }
            }
            // A cursor with no rows gives an empty set, so the caller deletes nothing, not even
            // the rows for orderNo itself.
            return result
        }
        // Only when there is no connection, or rawQuery yields null, does the set fall back to the
        // given order number alone.
        return hashSetOf(orderNo)
    }

    /**
     * 根据 _id 删除 T_BPARTNER_CHARGEDOC 中的记录
     */
    fun deleteChargeDocs(id: Long, relatedId: Long, shopID: String) {
        val ixsaliaDatabaseConnection = IxsaliaConnection.Ixsalia.ixsaliaDatabaseConnection
        if (ixsaliaDatabaseConnection != null) {
            try {
                ixsaliaDatabaseConnection.beginTransaction()
                ixsaliaDatabaseConnection.execSQL("delete from T_BPARTNER_CHARGEDOC  where _id = $id and nShopID=$shopID")
                // A relatedId of 0 or below means there is no linked charge document, so only the
                // first row is deleted. Both deletes commit or roll back together.
                if (relatedId > 0) {
                    ixsaliaDatabaseConnection.execSQL("delete from T_BPARTNER_CHARGEDOC  where _id = $relatedId and nShopID=$shopID")
                }
                ixsaliaDatabaseConnection.setTransactionSuccessful()
            } catch (e: Exception) {
                TrackLogger.reportError(e)
            } finally {
                ixsaliaDatabaseConnection.endTransaction()
            }
        }
    }


    /**
     * 查询消息
     */
    fun queryMessages(lastId:Long, shopID:String):MutableList<DbMessageEntity> {
        // The bind values follow the placeholders in order: shop, message type, then lastId, all
        // passed as strings.
        val strings = arrayOf<String>(shopID, (MessageConstants.messageType).toString() + "", lastId.toString() + "")
        val messages = arrayListOf<DbMessageEntity>()
        try {
            val databaseConnection =
                IxsaliaConnection.Ixsalia.ixsaliaDatabaseConnection
            if (databaseConnection == null) {
                return messages
            }
            // Only rows with _id above lastId are taken, and at most 20 come back per call, so a
            // lastId of 0 asks for up to 20 rows with positive ids.
            databaseConnection.rawQuery(
                "select _id,sMessage,nSpareFiled1,nMessageType,sSpareField1,nSpareFiled1,nSpareFiled2,nDateTime from  " +
                        "T_ORDER_MESSAGE where " +
                        " nShopID = ? " +
                        " and nMessageType = ? " +
                        " and _id > ? LIMIT 20 ", strings
            )
                ?.use { cursor ->
                    while (cursor.moveToNext()) {
                        val id = cursor.getLong(cursor.getColumnIndex("_id"))
                        val orderTime = cursor.getLong(cursor.getColumnIndex("nDateTime"))
                        val sMessage = cursor.getString(cursor.getColumnIndex("sMessage"))
                        val operateType = cursor.getString(cursor.getColumnIndex("nSpareFiled1"))
                        val subtypeOperateType = cursor.getString(cursor.getColumnIndex("nSpareFiled2"))
                        var notes = cursor.getString(cursor.getColumnIndex("sSpareField1"))
                        // Blank notes are replaced by an empty string before the entity is built.
                        if(StringUtils.isBlank(notes)){
                            notes = ""
                        }
                        messages.add(
                            DbMessageEntity(
                                id,
                                orderTime,
                                sMessage,
                                operateType,
                                subtypeOperateType,
                                notes
                            )
                        )
                    }
                }
        } catch (e: Exception) {
            e.printStackTrace()
            TrackLogger.reportError(e)
        }
        // With no connection, or after an exception, the list is returned as filled so far, which
        // may be empty.
        return messages
    }

    /**
     * 查询消息
     */
    fun queryMessagesByType(lastId:Long, shopID:String, filterType:String):MutableList<DbMessageEntity> {
        // Paging works as in queryMessages, with filterType added as the third bind value. It is
        // matched against nSpareFiled2, which is also read back as subtypeOperateType.
        val strings = arrayOf<String>(shopID, (MessageConstants.messageType).toString() + "", filterType, lastId.toString() + "")
        val messages = arrayListOf<DbMessageEntity>()
        try {
            val databaseConnection =
                IxsaliaConnection.Ixsalia.ixsaliaDatabaseConnection
            if (databaseConnection == null) {
                return messages
            }
            databaseConnection.rawQuery(
                "select _id,sMessage,nSpareFiled1,nMessageType,sSpareField1,nSpareFiled1,nSpareFiled2,nDateTime from  " +
                        "T_ORDER_MESSAGE where " +
                        " nShopID = ? " +
                        " and nMessageType = ?" +
                        " and nSpareFiled2 = ? " +
                        "  and _id > ? LIMIT 20 ", strings
            )
                ?.use { cursor ->
                    while (cursor.moveToNext()) {
                        val id = cursor.getLong(cursor.getColumnIndex("_id"))
                        val orderTime = cursor.getLong(cursor.getColumnIndex("nDateTime"))
                        val sMessage = cursor.getString(cursor.getColumnIndex("sMessage"))
                        val operateType = cursor.getString(cursor.getColumnIndex("nSpareFiled1"))
                        val subtypeOperateType = cursor.getString(cursor.getColumnIndex("nSpareFiled2"))
                        var notes = cursor.getString(cursor.getColumnIndex("sSpareField1"))
                        if(StringUtils.isBlank(notes)){
                            notes = ""
                        }
                        messages.add(
                            DbMessageEntity(
                                id,
                                orderTime,
                                sMessage,
                                operateType,
                                subtypeOperateType,
                                notes
                            )
                        )
                    }
                }
        } catch (e: Exception) {
            e.printStackTrace()
            TrackLogger.reportError(e)
        }
        return messages
    }
    /**
     * 插入一条消息
     */
    fun insertMessage(orderId :Long,dateTime :Long, sMessage:String, operateType:Int, subtypeOperateType:Long, notes:String):Long{
        // User phone, user id and shop id come from DbQueryHelper, not from the arguments, so the
        // row is tied to whatever the helper reports at call time.
        val sPhone = DbQueryHelper.getInstance().getUserPhone()
        val nUserId = DbQueryHelper.getInstance().getUserID()
        val nShopId = DbQueryHelper.getInstance().getShopID()
        try {
            val aIxsaliaDatabaseConnection = IxsaliaConnection.Ixsalia.ixsaliaDatabaseConnection
            if(aIxsaliaDatabaseConnection!=null){
                val orderSql = "insert into T_ORDER_MESSAGE " +
                        "(_id, nOrderID,sDeviceName,sMessage,sBrand,nMessageType," +
                        "nUserPhone,nDeviceType,nShopID,nSpareFiled1,nSpareFiled2,sSpareField1,nUserID," +
                        "nDateTime,nOperationTime,sPlatform,nIsActive) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"
                // The 17 values match the 17 placeholders by position. orderId fills _id, nOrderID
                // and nOperationTime; device name and brand are empty, device type is 0, platform
                // is android and nIsActive is 'Y'.
                val bindingArgs = arrayOf(
                    orderId, orderId, "",
                    sMessage, "", MessageConstants.messageType, sPhone, 0, nShopId,
                    operateType.toLong(), subtypeOperateType, notes, nUserId, dateTime,
                    orderId, "android", 'Y'
                )
                aIxsaliaDatabaseConnection.execSQL(orderSql, bindingArgs)
            }
            // orderId is returned only when the insert ran. No connection or an exception gives 0.
            return if (aIxsaliaDatabaseConnection != null) orderId else 0
        } catch (e: Exception) {
            e.printStackTrace()
            TrackLogger.reportError(e)
        }
    // Reached only after an exception, since both paths that do not throw return inside the try.
    return 0
    }
}
