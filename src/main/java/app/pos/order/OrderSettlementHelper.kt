/*
 * Reads and writes order status rows in T_TEMP_PRODUCTDOC and its status history table, keeps
 * product stock and warning-value rows, and builds the entities and JSON strings that make up a
 * settlement document. Payment status goes saveOnlinePayStatus → saveOnlinePayStatusWithTag →
 * saveOnlinePayStatusFull, which reads the order's current status and then inserts or updates the
 * order row and appends history through insertOrderStatusHistory. Document building goes
 * buildTradeHeader for the header, buildProductDocEntity per product (attribute, tax and option
 * JSON, with putPromotionDiscount choosing the discount), buildTaxDocEntity for the order's tax
 * list, and buildProductTableEntities for raw-material lines fed by loadRawMaterialsForProducts.
 * The object keeps no state of its own: each database method uses the SQLiteDatabase its caller
 * passes, while the tax methods add their totals into the settlement and sum entities they are
 * given.
 */
package app.pos.order

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.text.TextUtils
import androidx.annotation.WorkerThread
import app.jaldevia.TrackLogger
import com.ixsalia.basic.RootApplication
import com.ixsalia.db.DbApplication
import com.ixsalia.db.LQKConfiguration
import com.ixsalia.db.entity.OrderRecord
import com.ixsalia.db.entity.PosActivityProductEntity
import com.ixsalia.db.entity.ProductAttributeRuleEntity
import com.ixsalia.db.entity.ProductTypeEntity
import com.ixsalia.db.entity.RawMaterialItem
import com.ixsalia.product.models.TaxInSettementEntity
import com.ixsalia.db.entity.TradeEntity
import com.ixsalia.db.entity.TradeRecord
import com.ixsalia.db.promotion.entity.PromotionEntity
import app.common.message.MessageUtils
import com.ixsalia.entity.VipTempEntity
import com.ixsalia.infrastructure.R
import com.ixsalia.main.PosActivitySettementEntity
import com.ixsalia.models.SerialNumberModel
import com.ixsalia.util.CommonUtil
import com.ixsalia.util.device.DeviceIdProvider
import com.ixsalia.util.helpers.CollectionUtils
import com.ixsalia.util.helpers.NumberFormatter
import com.ixsalia.util.helpers.StringUtils
import com.ixsalia.util.helpers.ZeroChecker
import com.ixsalia.util.log.Logger2
import com.google.gson.GsonBuilder
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date

/**
 * 订单结算辅助类
 */
object OrderSettlementHelper {

    // ==================== 订单状态处理 ====================

    /**
     * 获取订单最新状态
     * @param orderNo 订单号
     * @param status 状态，为空时不按状态过滤
     * @param shopId 店铺ID
     * @return 最新状态，-100表示未找到
     */
    @WorkerThread
    fun getLatestOrderStatus(
        orderNo: String,
        status: Int?,
        shopId: Long,
        database: SQLiteDatabase
    ): Int {
        // Stays -100 when no row matches and also when the query throws, because the catch only
        // logs.
        var result = -100
        var cursor: Cursor? = null
        try {
            // The shop id is placed into the SQL text and the status filter is added only when
            // status is non-null; only the order number is a bound argument.
            var hql = "select nStatus,nDateTime from t_temp_productdoc_status_history where  nShopID= $shopId "
            hql = hql + if (status == null) " " else " and nStatus = $status"
            // Newest first, so the single row read below is the latest status: rows (status 2 at
            // t=100) and (status 1 at t=200) give 1.
            hql += " and sOrderNo=? ORDER BY  nDateTime DESC"

            cursor = database.rawQuery(hql, arrayOf(orderNo))
            if (cursor.moveToNext()) {
                // The column is read as text and turned into a number by StringUtils.toInt.
                val nStatus = cursor.getString(cursor.getColumnIndex("nStatus"))
                result = StringUtils.toInt(nStatus)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            TrackLogger.logThrowable(e)
        } finally {
            // The cursor is closed on every path, including after a caught exception.
            cursor?.close()
        }
        return result
    }

    /**
     * 构建支付备注信息
     * @param orderNo 订单号
     * @param shopId 店铺ID
     * @param database 数据库
     * @return JSON格式的支付备注
     */
    @WorkerThread
    fun buildPaymentMemo(orderNo: String, shopId: Long, database: SQLiteDatabase): String {
        // If the query throws before the array is attached, the method returns an empty JSON
        // object.
        val memoJson = JSONObject()
        var cursor: Cursor? = null
        try {
            // Rows flagged by markStatusHistoryDeleted are skipped. There is no ORDER BY, so
            // entries follow the order the database returns them in.
            val hql = "select nDateTime, sText from T_TEMP_PRODUCTDOC_STATUS_HISTORY where (nDeletionFlag is null or nDeletionFlag=0) and nShopID = $shopId and sOrderNo=?"
            cursor = database.rawQuery(hql, arrayOf(orderNo))
            val paymentMemo = JSONArray()
            while (cursor.moveToNext()) {
                val eachPayment = JSONObject()
                // Stored history times come back as strings, while the appended current entry
                // below stores its time as a number.
                eachPayment.put("time", cursor.getString(cursor.getColumnIndex("nDateTime")))
                eachPayment.put("change_log", cursor.getString(cursor.getColumnIndex("sText")))
                paymentMemo.put(eachPayment)
            }
            // 添加当前支付成功记录
            val currentPayment = JSONObject()
            // The success entry is always added last, after any history rows; two stored rows give
            // a three-entry paymentMemo array.
            currentPayment.put("time", System.currentTimeMillis())
            currentPayment.put("change_log", DbApplication.getApplication().getString(R.string.pay_status_success))
            paymentMemo.put(currentPayment)

            memoJson.put("paymentMemo", paymentMemo)
        } catch (e: Exception) {
            e.printStackTrace()
            TrackLogger.logThrowable(e)
        } finally {
            cursor?.close()
        }
        return memoJson.toString()
    }

    // ==================== 数据保存方法 ====================

    /**
     * 判断订单是否已完成
     */
    fun isOrderCompleted(orderNo: String, currentStatus: Int, shopId: Long, database: SQLiteDatabase): Boolean {
        // getLatestOrderStatus is asked only for status 1 rows, so it returns 1 when any status-1
        // history row exists and -100 otherwise; both this and a currentStatus of 1 are needed.
        return currentStatus == 1 && getLatestOrderStatus(orderNo, 1, shopId, database) == 1
    }

    /**
     * 构建状态信息JSON
     */
    fun buildStatusInfo(message: String): String {
        // The time is stored as a millisecond string; if a put throws, whatever was already added
        // is still returned.
        val json = JSONObject()
        try {
            json.put("time", System.currentTimeMillis().toString())
            json.put("info", message)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return json.toString()
    }

    /**
     * 保存子订单支付状态
     */
    fun saveOnlinePayStatus(
        onlinePayTempEntity: TradeRecord<*>,
        status: Int,
        statusText: String,
        orderHeadId: Long,
        userId: Long,
        shopId: Long,
        platform: String,
        database: SQLiteDatabase
    ) {
        // Passes an empty tag and goes on to the full variant.
        saveOnlinePayStatusWithTag(onlinePayTempEntity, status, statusText, orderHeadId, "", userId, shopId, platform, database)
    }

    /**
     * 保存子订单支付状态（带标签）
     */
    fun saveOnlinePayStatusWithTag(
        onlinePayTempEntity: TradeRecord<*>,
        status: Int,
        statusText: String,
        orderHeadId: Long,
        tag: String?,
        userId: Long,
        shopId: Long,
        platform: String,
        database: SQLiteDatabase
    ) {
        // Passes an empty image path; the full variant does all the work.
        saveOnlinePayStatusFull(onlinePayTempEntity, status, statusText, orderHeadId, tag, "", userId, shopId, platform, database)
    }

    /**
     * 保存子订单支付状态（完整参数）
     */
    fun saveOnlinePayStatusFull(
        onlinePayTempEntity: TradeRecord<*>,
        status: Int,
        statusText: String,
        orderHeadId: Long,
        tag: String?,
        imagePath: String?,
        userId: Long,
        shopId: Long,
        platform: String,
        database: SQLiteDatabase
    ) {
        // The status is tracked before the database is touched, so it is logged even when the
        // order turns out to be completed.
        TrackLogger.trackPayStatus(onlinePayTempEntity.orderNo, status, statusText)
        val orderType = onlinePayTempEntity.type
        var hasData = false
        var isCompleted = false
        // Holds the status of the first row returned, which the branch below compares with the new
        // status.
        var xStatus: Int? = null

        val cur =
            try {
                // A failed query gives a null cursor, which leaves hasData false and sends the
                // method to the insert branch.
                database.rawQuery(
                    "select nStatus from T_TEMP_PRODUCTDOC where  nShopID= " + shopId +
                        " and sOrderNo=?",
                    arrayOf(onlinePayTempEntity.orderNo)
                )
            } catch (e1: Exception) {
                e1.printStackTrace()
                null
            }
        if (cur != null) {
            // Every row is scanned; any single row with status 1 marks the order as completed.
            while (cur.moveToNext()) {
                val nStatus = cur.getInt(cur.getColumnIndex("nStatus"))
                if (xStatus == null) {
                    xStatus = nStatus
                }
                if (nStatus == 1) {
                    isCompleted = true
                }
                hasData = true
            }
            cur.close()
        }
        // A completed order is left as it is: no status update and no history entry.
        if (isCompleted) {
            TrackLogger.trackInfoLog("订单已经完成", status.toString() + "   " + statusText + "    " + onlinePayTempEntity.orderNo)
            cur?.close()
            return
        }
        if (hasData) {
            Logger2.i("inserOrUpdateTempTableStatus", "查询到数据了")
            // Same status as stored: only a history entry is attempted. Different status: the row
            // is updated, and history is written only when updateOrderStatus reports success.
            if (xStatus != null && xStatus == status) {
                // imagePath goes into the parameter insertOrderStatusHistory calls tag, so it ends
                // up in the history row's sSpareField3.
                insertOrderStatusHistory(onlinePayTempEntity.orderNo, status, statusText, orderType.toString(), orderHeadId, imagePath, userId, shopId, platform, database)
            } else if (updateOrderStatus(onlinePayTempEntity.orderNo, status, shopId, database)) {
                insertOrderStatusHistory(onlinePayTempEntity.orderNo, status, statusText, orderType.toString(), orderHeadId, imagePath, userId, shopId, platform, database)
            }
        } else {
            val nowTime = System.currentTimeMillis()
            // serializeNulls keeps null fields as JSON nulls in the stored sOrder text.
            val valueJson = GsonBuilder().apply { serializeNulls() }.create().toJson(onlinePayTempEntity.value)
            var saleType = "0"

            // saleType becomes "1" for types 0 and 3 when the value is a sale order, and for type
            // 1 when the VIP entity is a charge; every other case keeps "0". Each branch requires
            // value to be of the class it casts to.
            when (orderType) {
                0, 3 -> {
                    val temp = onlinePayTempEntity.value as PosActivitySettementEntity
                    if (temp.isSaleOrder) {
                        saleType = "1"
                    }
                }
                1 ->
                    if ((onlinePayTempEntity.value as VipTempEntity).isCharge) {
                        saleType = "1"
                    }
                else -> {}
            }
            // The 17 values line up with the 17 columns: nowTime fills both _id and nDateTime,
            // nIsUpdated is 0, saleType goes to nTransactionType, createTime to nPayType, remark
            // to fPayAmount, orderType to nSpareField1, the record's own status to nSpareField3,
            // the device id to sSpareField1, and tag and imagePath to sSpareField3 and
            // sSpareField4.
            val args = arrayOf<Any?>(
                nowTime, shopId, userId, 0, nowTime, platform, onlinePayTempEntity.orderNo,
                valueJson, saleType, onlinePayTempEntity.createTime, onlinePayTempEntity.remark, status,
                orderType, onlinePayTempEntity.status, MessageUtils.getDeviceID(), tag ?: "", imagePath ?: ""
            )
            // This insert is not inside a try, so an SQL error here propagates to the caller.
            database.execSQL(
                "insert into T_TEMP_PRODUCTDOC (_id, nShopID,nUserID,nIsUpdated,nDateTime,sPlatform,sOrderNo,sOrder," +
                    "nTransactionType,nPayType,fPayAmount,nStatus,nSpareField1,nSpareField3,sSpareField1,sSpareField3,sSpareField4) " +
                    "VALUES(?, ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                args
            )
            // The first history entry is written right after the order row is created.
            insertOrderStatusHistory(onlinePayTempEntity.orderNo, status, statusText, orderType.toString(), orderHeadId, imagePath, userId, shopId, platform, database)
        }
        cur?.close()
    }

    /**
     * 更新订单状态
     */
    @WorkerThread
    fun updateOrderStatus(orderNo: String, status: Int, shopId: Long, database: SQLiteDatabase): Boolean {
        // The result is true whenever execSQL does not throw, including when no row matched the
        // order number and shop.
        return try {
            database.execSQL("update T_TEMP_PRODUCTDOC set nStatus= $status where sOrderNo=? and nShopID=$shopId", arrayOf<Any>(orderNo))
            true
        } catch (e: Exception) {
            e.printStackTrace()
            TrackLogger.logThrowable(e)
            false
        }
    }

    /**
     * 商品预警值：已存在于PRODUCT_EXT2表则更新，否则插入
     */
    @WorkerThread
    fun saveProductExt2SpareField(productId: Long, spareField1: Long, shopId: Long, userId: Long, database: SQLiteDatabase): Boolean {
        // An existence check followed by an update or an insert; the result is that of whichever
        // call ran.
        return if (productExt2Exists(productId, shopId, database)) {
            updateProductExt2SpareField(productId, spareField1, shopId, database)
        } else {
            insertProductExt2(productId, spareField1, shopId, userId, database)
        }
    }

    /**
     * 插入订单状态历史（与同状态最新一条文本相同时不插入）
     */
    @WorkerThread
    fun insertOrderStatusHistory(
        orderNo: String,
        status: Int,
        statusText: String,
        orderType: String,
        orderHeadId: Long,
        tag: String?,
        userId: Long,
        shopId: Long,
        platform: String,
        database: SQLiteDatabase
    ) {
        var cur: Cursor? = null
        try {
            // SQLite takes the bare sText and nStatus columns from the row that holds
            // MAX(nDateTime), so sText is the newest text for this order, type and status. An
            // aggregate without GROUP BY always returns one row, with NULLs when nothing matches.
            val sql = "select MAX(nDateTime),nStatus,sText from T_TEMP_PRODUCTDOC_STATUS_HISTORY where (nDeletionFlag is null " +
                "or nDeletionFlag=0) and nSpareField1 = $orderType" +
                " and nShopID= $shopId and sOrderNo=? and nStatus= $status"

            cur = database.rawQuery(sql, arrayOf(orderNo))
            // When nothing matched, sText is null and differs from statusText, so a row is
            // inserted. When the newest status-2 text is "paying", a second "paying" is skipped
            // but "paid" is inserted.
            if (!cur.moveToNext() || statusText != cur.getString(cur.getColumnIndex("sText"))) {
                val nowTime = System.currentTimeMillis()
                // nowTime serves as both _id and nDateTime, orderType is stored in nSpareField1,
                // the device id in sSpareField1 and tag in sSpareField3.
                database.execSQL(
                    "insert into T_TEMP_PRODUCTDOC_STATUS_HISTORY (_id, nShopID,nUserID,nIsUpdated,nDateTime,sPlatform," +
                        "sOrderNo,nStatus,sText,nSpareField1,sSpareField1,sSpareField3) " +
                        "VALUES(?,?,?,?,?,?,?,?,?,?,?,?)",
                    arrayOf<Any?>(
                        nowTime, shopId, userId, 0, nowTime, platform, orderNo,
                        status, statusText, orderType,
                        DeviceIdProvider.getDeviceId(DbApplication.getApplication()), tag ?: ""
                    )
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
            TrackLogger.logThrowable(e)
        } finally {
            cur?.close()
        }
    }

    // ==================== 订单关闭原因更新 ====================

    /**
     * 更新订单关闭原因
     */
    @WorkerThread
    fun updateOrderCloseReason(
        orderNo: String,
        closeReason: String,
        isCancelRemark: Boolean,
        shopId: Long,
        database: SQLiteDatabase
    ): Boolean {
        // The array holds only this one entry, and the update replaces the whole sSpareField2
        // value rather than adding to earlier reasons.
        val array = JSONArray()
        try {
            val jsonObject = JSONObject()
            // The time is stored as a millisecond string.
            jsonObject.put("time", System.currentTimeMillis().toString() + "")
            // The isClick flag is written only for cancel remarks; otherwise the key is absent.
            if (isCancelRemark) jsonObject.put("isClick", true)
            jsonObject.put("info", closeReason)
            array.put(jsonObject)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        var result = false
        try {
            // The shop id is bound as a string. The result is true whenever execSQL does not
            // throw, whether or not a row matched.
            database.execSQL(
                "update T_TEMP_PRODUCTDOC set sSpareField2= ? where sOrderNo=? and nShopID=?",
                arrayOf(array.toString(), orderNo, shopId.toString())
            )
            result = true
        } catch (e: Exception) {
            e.printStackTrace()
            TrackLogger.logThrowable(e)
        }
        return result
    }

    /**
     * 标记状态历史为已删除
     */
    @WorkerThread
    fun markStatusHistoryDeleted(orderNo: String, shopId: Long, database: SQLiteDatabase) {
        try {
            // A soft delete: flagged rows stay in the table but are skipped by buildPaymentMemo
            // and insertOrderStatusHistory.
            database.execSQL("update T_TEMP_PRODUCTDOC_STATUS_HISTORY set nDeletionFlag=1 " +
                "where nShopID= $shopId and sOrderNo=?", arrayOf<Any>(orderNo))
        } catch (e: Exception) {
            e.printStackTrace()
            TrackLogger.logThrowable(e)
        }
    }

    /**
     * 检查是否有低库存商品（已上架且库存小于等于预警值）
     */
    @WorkerThread
    fun hasLowStockFood(shopId: Long, database: SQLiteDatabase): Boolean {
        var result = false
        var cursor: Cursor? = null
        try {
            // Counts rows with nFoodCategory 1 and nProductStatus 600001 whose nStockQty is at or
            // below fSpareField1. A NULL on either side makes the comparison not true, so those
            // rows are not counted.
            val sql = "select count(*) from T_PRODUCT where nShopID=$shopId " +
                "and nFoodCategory=1 and nProductStatus=600001 and nStockQty<=fSpareField1"
            cursor = database.rawQuery(sql, null)
            if (cursor.moveToFirst()) {
                // count(*) always returns one row; any positive count makes the result true.
                result = cursor.getInt(0) > 0
            }
        } catch (e: Exception) {
            e.printStackTrace()
            TrackLogger.logThrowable(e)
        } finally {
            cursor?.close()
        }
        return result
    }

    /**
     * 更新商品库存数量
     * @param productId 商品ID
     * @param quantity 增加的库存数量
     * @param shopId 店铺ID
     */
    @WorkerThread
    fun addProductStock(productId: Long, quantity: Double, shopId: Long, database: SQLiteDatabase): Boolean {
        return try {
            // ifnull makes a missing stock count start at 0, so null stock plus 2.5 gives 2.5. A
            // negative quantity lowers the stock.
            database.execSQL("update t_product set nStockQty=ifnull(nStockQty, 0)+$quantity where _id=$productId and nShopID=$shopId")
            true
        } catch (e: Exception) {
            e.printStackTrace()
            TrackLogger.logThrowable(e)
            false
        }
    }

    /**
     * 检查商品是否存在于PRODUCT_EXT2表
     * @param productId 商品ID
     * @param shopId 店铺ID
     */
    @WorkerThread
    fun productExt2Exists(productId: Long, shopId: Long, database: SQLiteDatabase): Boolean {
        var result = false

        var cursor: Cursor? = null
        try {
            // Any row for this product id and shop counts as existing; the columns are not read.
            val sql = "select * from T_PRODUCT_EXT2 where nShopID=$shopId and _id=$productId"
            cursor = database.rawQuery(sql, null)
            // A query error is caught below and reported as not existing, which sends
            // saveProductExt2SpareField to the insert path.
            if (cursor != null && cursor.moveToNext()) {
                result = true
            }
        } catch (e: Exception) {
            e.printStackTrace()
            TrackLogger.logThrowable(e)
        } finally {
            cursor?.close()
        }
        return result
    }

    /**
     * 更新商品的SPAREFIELD1字段(预警值)
     * @param productId 商品ID
     * @param spareField1 预警值
     * @param shopId 店铺ID
     */
    @WorkerThread
    fun updateProductExt2SpareField(productId: Long, spareField1: Long, shopId: Long, database: SQLiteDatabase): Boolean {
        return try {
            // Overwrites the warning value in nSpareField1 for this product and shop only.
            database.execSQL("update t_product_ext2 set nSpareField1 = $spareField1 where _id=$productId and nShopID=$shopId")
            true
        } catch (e: Exception) {
            e.printStackTrace()
            TrackLogger.logThrowable(e)
            false
        }
    }

    /**
     * 插入商品到PRODUCT_EXT2表
     * @param productId 商品ID
     * @param spareField1 预警值
     */
    @WorkerThread
    fun insertProductExt2(productId: Long, spareField1: Long, shopId: Long, userId: Long, database: SQLiteDatabase): Boolean {
        val date = System.currentTimeMillis()
        return try {
            // The product id becomes the row's _id, nIsUpdated is 1, and both time columns share
            // the same timestamp. The platform is the literal 'android', not a parameter.
            database.execSQL("insert into t_product_ext2 (_id, nShopID,nUserID,nIsUpdated,nOperationTime,nDateTime,sPlatform,nSpareField1) VALUES($productId, $shopId,$userId,1,$date,$date,'android',$spareField1)")
            true
        } catch (e: Exception) {
            e.printStackTrace()
            TrackLogger.logThrowable(e)
            false
        }
    }

    // ==================== 商品原料加载 ====================

    /**
     * 按商品ID列表查询 sSpareField3（原料列表）
     */
    @WorkerThread
    private fun loadRawMaterialsByProduct(
        productIds: String,
        shopId: Long,
        database: SQLiteDatabase
    ): HashMap<Long, ArrayList<RawMaterialItem>> {
        // Maps product _id to its parsed material list. Products with blank or unparsable
        // sSpareField3, or outside nFoodCategory 0 or 4, get no entry.
        val result = HashMap<Long, ArrayList<RawMaterialItem>>()
        try {
            // productIds is placed into the IN list as text, so it must already be a
            // comma-separated list of ids; only the shop id is bound.
            val cursor = database.rawQuery(
                "SELECT _id,sSpareField3 FROM t_product WHERE nShopID = ? and _id in (" + productIds +
                    ") and (nFoodCategory=0 or nFoodCategory=4)",
                arrayOf(shopId.toString())
            )
            while (cursor.moveToNext()) {
                val rawMaterialFieldValue = cursor.getString(1)
                if (!StringUtils.isBlank(rawMaterialFieldValue)) {
                    val list = parseRawMaterials(rawMaterialFieldValue)
                    if (list != null) {
                        // The key is the t_product _id that was read, which is the reallyID the
                        // caller collected.
                        result[cursor.getLong(0)] = list
                    }
                }
            }
            cursor.close()
        } catch (e: Exception) {
            e.printStackTrace()
            TrackLogger.logThrowable(e)
        }
        return result
    }

    /**
     * 批量查询多个商品的 sSpareField3（原料列表），避免循环内查询
     */
    @WorkerThread
    fun loadRawMaterialsForProducts(
        productList: ArrayList<PosActivityProductEntity>,
        shopId: Long,
        database: SQLiteDatabase
    ): HashMap<Long, ArrayList<RawMaterialItem>> {
        // A set keeps each reallyID once, so a product that appears several times in the order is
        // queried once.
        val productIds = HashSet<Long>()
        for (product in productList) {
            productIds.add(product.reallyID)
        }
        // Produces the comma-separated id text that loadRawMaterialsByProduct places into its IN
        // clause.
        val productIdsStr = StringUtils.joinCollection(",", productIds)
        return loadRawMaterialsByProduct(productIdsStr, shopId, database)
    }

    // ==================== JSON 构建帮助 ====================

    /**
     * 解析原料JSON为列表
     */
    private fun parseRawMaterials(jsonStr: String): ArrayList<RawMaterialItem>? {
        return try {
            // Any element that is not a JSONObject makes the cast throw, and the catch then
            // returns null for the whole list, not just that element.
            val array = JSONArray(jsonStr)
            val list = ArrayList<RawMaterialItem>()
            for (i in 0 until array.length()) {
                val obj = array[i] as JSONObject
                // Missing keys fall back to the org.json defaults: 0 for the ids, an empty string
                // for the names and NaN for fQuantity. The two quantity arguments start at 0.0.
                val item = RawMaterialItem(
                    obj.optLong("nProductID"),
                    obj.optString("sProductName"),
                    0.0, 0.0,
                    obj.optLong("nProductUnit"),
                    obj.optString("sProductUnitName"),
                    obj.optDouble("fQuantity")
                )
                list.add(item)
            }
            list
        } catch (e: Throwable) {
            e.printStackTrace()
            null
        }
    }

    /**
     * 构建商品属性规则JSON字符串
     */
    private fun buildAttributeJson(product: PosActivityProductEntity): String {
        // Each rule becomes one object; if a put throws, that rule's object is not added to the
        // array.
        val array = JSONArray()
        for (item in product.productAttributeRuleEntities) {
            val obj = JSONObject()
            try {
                obj.put("id", item.id)
                obj.put("name", item.name)
                obj.put("qty", item.qty)
                obj.put("value", item.value)
                obj.put("typeID", item.typeID)
                obj.put("commodityType", item.commodityType)
                array.put(obj)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        // No rules yields an empty string rather than "[]", so callers store nothing for products
        // without attribute rules.
        return if (StringUtils.isBlank(array.toString()) || array.toString() == "[]") {
            ""
        } else {
            array.toString()
        }
    }

    // ==================== 单据构建 ====================

    /**
     * 构建订单头对应的TradeEntity
     */
    fun buildTradeHeader(
        settementEntity: PosActivitySettementEntity,
        operatorId: Long,
        shopId: Long,
        platform: String
    ): TradeEntity {
        // TradeEntity fields are reused for document columns, as the trailing column comments
        // show; the header is filled field by field from the settlement entity.
        val header = TradeEntity()
        val headerText = settementEntity.headerText
        val tableNumbers = settementEntity.tableNumbers
        header.customerName = settementEntity.orderNo // sOrderNo
        // 300002 for sale orders, 300001 otherwise.
        header.serverId = if (settementEntity.isSaleOrder) 300002L else 300001L // nStcokDirection
        try {
            // actualPerson must be JSON with a settlementID key. Invalid JSON or a missing key
            // throws, which is caught and leaves paymentTime unset. The same raw string is later
            // kept in sendPhone.
            val settlementId = JSONObject(settementEntity.actualPerson).getString("settlementID")
            if (!TextUtils.isEmpty(settlementId)) {
                header.paymentTime = StringUtils.toLong(settlementId) // nSpareField1
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (!StringUtils.isBlank(headerText)) {
            header.orderNo = headerText // sText
        }
        // For sources 7, 14 and 17 the open-table number and name are used (a null number becomes
        // 0); for every other source the table number text is parsed into printCount and also kept
        // as text.
        if (tableNumbers != null) {
            val orderSource = settementEntity.orderSource
            if (orderSource != 7L && orderSource != 14L && orderSource != 17L) {
                header.printCount = StringUtils.toLong(tableNumbers) // nPhysicalInventoryID
                header.serviceNote = tableNumbers // sSpareField4
            } else {
                val openTableNumbers = settementEntity.openTableNumbers
                header.deliveryTime = openTableNumbers ?: 0L // nSpareField5
                header.deliveryNote = settementEntity.openTableName // sSpareField3
            }
        }
        // Source 5 stores the delivery person id in deliveryTime.
        if (settementEntity.orderSource == 5L) {
            header.deliveryTime = settementEntity.deliveryPersonID
        }
        // Source 1 sets printCount from tableNumbers again, even when tableNumbers was null, and
        // also records sRefNo.
        if (settementEntity.orderSource == 1L) {
            header.printCount = StringUtils.toLong(tableNumbers)
            header.cashierName = settementEntity.sRefNo // sRefNo
        }
        header.closeTime = settementEntity.getDateTime() // nDateTime
        header.operatorId = operatorId // nWarehouseID
        val vipEntity = settementEntity.vipEntity
        var memberName = ""
        val memberId: String
        val memberPhone: String
        // Without a VIP entity only memberID is used and name and phone stay empty; with one, its
        // ID, name and phone are used and null name or phone becomes "".
        if (vipEntity == null) {
            memberId = "" + settementEntity.memberID.toString()
            memberPhone = ""
        } else {
            memberId = "" + settementEntity.vipEntity.ID.toString()
            memberName = settementEntity.vipEntity.name ?: ""
            memberPhone = settementEntity.vipEntity.phone ?: ""
        }
        header.localId = StringUtils.toLong(memberId) // nBPartnerID
        header.sourceName = memberName // sBPartnerContact
        header.tableNo = memberPhone // sBPartnerMobile
        header.sendPhone = settementEntity.actualPerson // sSpareField2
        header.printTime = settementEntity.orderSource // nSpareField2
        // The bill number is generated once and written back into the settlement entity, so later
        // calls with the same entity reuse it.
        if (settementEntity.billNumber == null) {
            settementEntity.billNumber = SerialNumberModel.generateBillNumber()
        }
        val configuration = LQKConfiguration.getInstance()
        val numDecimal = configuration.getNumDecimal()
        // The configured decimal count is written to the settlement entity and into the header's
        // memberAmount as a double.
        settementEntity.numDecimal = numDecimal
        header.sendAddress = settementEntity.billNumber // sSpareField1
        header.memberAmount = numDecimal.toDouble() // fSpareField5
        // Shop, user and platform defaults are applied last, after every other field is set.
        header.fillDefaults(operatorId, shopId, platform) // nShopID, nUserID, sPlatform
        return header
    }

    /**
     * 构建商品明细单据
     */
    fun buildProductDocEntity(
        product: PosActivityProductEntity,
        docId: Long,
        feer: Double,
        productAmount: Double,
        memo: String?,
        originOrder: String,
        codingInfo: String?,
        orderInfoFreeAmountRate: Double,
        settementEntity: PosActivitySettementEntity,
        settingEntity: SettlementSettingEntity
    ): OrderRecord {
        // docId fills both the row id and the product-doc link column.
        val entity = OrderRecord()
        entity.setSerialNumber(docId) // _id
        entity.setBeginTime(DbApplication.getApplication().getUserId().toLong()) // nUserID
        entity.setLastSyncTime(docId) // nProductDocID
        val dyProduct = product.isDyProduct
        var couponExtra = ""
        val sourceType: Long
        // Only isDyProduct items get sourceType 2 and a coupon code in tradeNo; all other products
        // get sourceType 0 and no coupon data.
        if (dyProduct) {
            sourceType = 2L
            val certificatesV2 = product.certificatesV2
            // The coupon code is the certificate_id of certificatesV2 and the extra is its
            // orderNo. A null extra leaves couponExtra as "".
            val couponCode = certificatesV2.certificate_id
            val extra = certificatesV2.orderNo
            if (extra != null) {
                couponExtra = extra
            }
            entity.setTradeNo(couponCode) // sSpareField2
        } else {
            sourceType = 0L
        }
        entity.setRetryCount(sourceType) // nExtendType
        val reallyID = product.reallyID
        val productId = product.ID
        // The displayed ID is recorded only when it differs from reallyID; otherwise nSpareField1
        // is left unset.
        if (reallyID != productId) {
            entity.setSyncVersion(productId) // nSpareField1
        }
        entity.setDeviceId(couponExtra) // sSpareField8
        entity.setOperator(buildAttributeJson(product)) // sSpareField7
        // feer and productAmount are used only by the tax JSON; a product without a tax list
        // stores "".
        entity.setShopId(buildTaxDetailJson(product, feer, productAmount)) // sSpareField1
        entity.setImageUrl(memo) // sSpareField4
        entity.setTerminal(originOrder) // sSpareField6
        // orderInfoFreeAmountRate reaches putPromotionDiscount through the option JSON.
        entity.setRemark(buildProductOptionJson(product, settementEntity, orderInfoFreeAmountRate)) // sSpareField3
        entity.setNote(product.getProductCodings(codingInfo)) // sSpareField10
        entity.initSession(settingEntity.shopID, settingEntity.userID, settingEntity.platform) // nShopID, nUserID, sPlatform
        return entity
    }

    /**
     * 构建结算税费单据
     */
    fun buildTaxDocEntity(
        id: Long,
        taxMap: Map<Long, TaxInSettementEntity>?,
        settingEntity: SettlementSettingEntity
    ): OrderRecord {
        // The same id is used as the row id and the doc link; the only content set is the
        // settlement tax JSON.
        val entity = OrderRecord()
        entity.setSerialNumber(id)
        entity.setBeginTime(DbApplication.getApplication().getUserId().toLong())
        entity.setLastSyncTime(id)
        entity.setShopId(buildSettlementTaxJson(taxMap))
        entity.initSession(settingEntity.shopID, settingEntity.userID, settingEntity.platform)
        return entity
    }

    /**
     * 构建结算税费JSON字符串
     */
    private fun buildSettlementTaxJson(taxMap: Map<Long, TaxInSettementEntity>?): String {
        val array = JSONArray()
        // A null or empty map yields "" through the blank check below.
        if (taxMap != null && !taxMap.isEmpty()) {
            for (entry in taxMap.entries) {
                val tax = entry.value
                val jsonObject = JSONObject()
                try {
                    jsonObject.put("taxID", tax.taxID)
                    jsonObject.put("taxName", tax.taxName)
                    jsonObject.put("taxValue", tax.taxValue)
                    // Each amount is formatted by NumberFormatter.formatValueDigits with 4 digits
                    // before it is stored.
                    jsonObject.put("amountOfTax", NumberFormatter.formatValueDigits(tax.amountOfTax, true, false, 4))
                    jsonObject.put("amountOfProductList", NumberFormatter.formatValueDigits(tax.amountOfProductList, true, false, 4))
                    jsonObject.put("spareField1", NumberFormatter.formatValueDigits(tax.spareField1, true, false, 4))
                    jsonObject.put("taxType", tax.taxType)
                    array.put(jsonObject)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }
        return if (StringUtils.isBlank(array.toString()) || array.toString() == "[]") {
            ""
        } else {
            array.toString()
        }
    }

    /**
     * 构建商品表对应的TradeEntity列表
     */
    fun buildProductTableEntities(
        entities: ArrayList<RawMaterialItem>,
        productAmount: Double,
        productCodeTypeId: Long,
        settementEntity: PosActivitySettementEntity,
        printID: String?,
        shopId: Long,
        defaultProductTableEntity: TradeEntity
    ): ArrayList<TradeEntity> {
        // Lines built before an exception are kept, since the catch below returns this same list.
        val result = ArrayList<TradeEntity>()
        try {
            // The template is copied so it is not changed; each line below is copied again from
            // this prepared copy.
            val productTableEntity = defaultProductTableEntity.copy()
            var productTableEntityId: Long
            // Discount-settlement lines start at id 0 and keep the template's header fields. Every
            // other type gets a timestamp as its starting id, an order number from printID or a
            // generated one, that timestamp as the time, and the shop id as operatorId.
            if (productCodeTypeId == SettlementDocBuilder.getTypeIdDiscountSettlement()) {
                productTableEntityId = 0L
            } else {
                productTableEntityId = Date().time
                productTableEntity.customerName = printID ?: generateOrderNo() // sOrderNo
                productTableEntity.closeTime = productTableEntityId // nDateTime
                productTableEntity.operatorId = shopId // nWarehouseID
            }
            // These fixed values apply to every generated line.
            productTableEntity.rawAmount = 100.0 // fDiscount
            productTableEntity.discountRate = 0.0 // fPrice
            productTableEntity.taxRate = 0.0 // fAmount
            productTableEntity.originalAmount = 0.0 // fFee
            productTableEntity.wechatAmount = 0.0 // fSpareField3
            productTableEntity.userId = productCodeTypeId // nProductTransacType

            for (i in 0 until entities.size) {
                val temp = productTableEntity.copy()
                val entity = entities.get(i)
                // RawMaterialItem as parseRawMaterials fills it: amount is the product quantity
                // left to apply, threshold the consumed quantity, sortOrder the material's
                // quantity per product (fQuantity), remark the unit name.
                if (entity.amount == 0.0) {
                    entity.amount = productAmount
                }
                // Discount settlement and coupon give -amount, VIP gives +amount, service gives
                // amount minus threshold, and any other type gives 0, which produces no line.
                var amount2 = 0.0
                if (productCodeTypeId == SettlementDocBuilder.getTypeIdDiscountSettlement()) {
                    amount2 = -entity.amount
                } else if (productCodeTypeId == SettlementDocBuilder.getTypeIdVip()) {
                    amount2 = entity.amount
                } else if (productCodeTypeId == SettlementDocBuilder.getTypeIdCoupon()) {
                    amount2 = -entity.amount
                } else if (productCodeTypeId == SettlementDocBuilder.getTypeIdService()) {
                    amount2 = entity.amount - entity.threshold
                }
                // Scaled by the per-product material quantity: a coupon with amount 2 and
                // sortOrder 1.5 gives -3.
                val subDiscountAmount = amount2 * entity.sortOrder
                entity.amount = 0.0
                // Results near zero, including every unmatched type, are skipped.
                if (!ZeroChecker.isNearZero(subDiscountAmount)) {
                    // 每条新记录使用当前id，之后id加一
                    if (productCodeTypeId == SettlementDocBuilder.getTypeIdDiscountSettlement()) {
                        // Every discount-settlement line gets the settlement's recordID as its id
                        // instead of a new one.
                        temp.shopId = settementEntity.recordID // _id
                    } else {
                        // Ids count up from the start timestamp. A positive result gets 300001 and
                        // a negative one 300002. The item number uses the loop index, so skipped
                        // materials leave gaps such as 10 then 30.
                        temp.shopId = productTableEntityId++
                        temp.serverId = (if (subDiscountAmount > 0) 300001 else 300002).toLong() // nStcokDirection
                        temp.customerPhone = ((i + 1) * 10).toString() // sItemNo
                    }
                    // Only the magnitude is stored; -3 becomes 3.
                    temp.payAmount = if (subDiscountAmount > 0) subDiscountAmount else -subDiscountAmount // nProductQty
                    temp.sequence = entity.id // nProductID
                    temp.memo = entity.name // sProductName
                    temp.cashierName = entity.remark // sRefNo
                    temp.status = 1L // nUpdateFlag
                    result.add(temp)
                }
            }
        } catch (e: Throwable) {
            // Every Throwable is swallowed, and the lines built so far are returned.
            try {
                e.printStackTrace()
            } catch (ignore: Throwable) {
            }
        }
        return result
    }

    /**
     * 生成订单号
     */
    private fun generateOrderNo(): String {
        // "PD-", the formatted shop id, "-", and a 17-digit timestamp down to milliseconds in the
        // default locale; two calls in the same millisecond produce the same number.
        val date = Date()
        return "PD-" + CommonUtil.formatShopId(RootApplication.getIxsaliaPreferenceManager().getShopId()) +
            "-" + SimpleDateFormat("yyyyMMddHHmmssSSS").format(date)
    }

    /**
     * 构建商品税率JSON字符串
     */
    private fun buildTaxDetailJson(product: PosActivityProductEntity, feer: Double, productAmount: Double): String {
        // A null tax list returns "" at once; an empty one reaches the blank check and also
        // returns "".
        val array = JSONArray()
        val list = product.taxList ?: return ""
        for (taxRate in list) {
            // Only type 0 taxes get a post-discount amount: 200 no-tax amount, rate 10 and feer 90
            // give 200×10/100×90/100 = 18. Other types store 0.
            var spareField1 = 0.0
            if (taxRate.getnType() == 0) {
                spareField1 = product.getAmountOfNoTax() * taxRate.getfValue() / 100 * feer / 100 //优惠后税金
            }
            val jsonObject = JSONObject()
            try {
                jsonObject.put("taxID", taxRate.id)
                jsonObject.put("taxName", taxRate.getsName())
                jsonObject.put("taxValue", taxRate.getfValue())
                // Tax amount is rate × productAmount / 100: rate 10 on 50 gives 5. The base amount
                // itself is stored beside it.
                jsonObject.put("amountOfTax", NumberFormatter.formatValueDigits(taxRate.getfValue() * productAmount / 100, true, false, 4))
                jsonObject.put("amountOfProductList", NumberFormatter.formatValueDigits(productAmount, true, false, 4))
                jsonObject.put("spareField1", NumberFormatter.formatValueDigits(spareField1, true, false, 4))
                jsonObject.put("taxType", taxRate.getnType())
                array.put(jsonObject)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        return if (StringUtils.isBlank(array.toString()) || array.toString() == "[]") {
            ""
        } else {
            array.toString()
        }
    }

    /**
     * 由默认商品表实体构建一条商品行
     */
    fun buildProductLine(
        defaultProductTableEntity: TradeEntity,
        productName: String,
        price: Double,
        netAmount: Double,
        id: Long,
        productTransacType: String,
        isCustomPaid: Boolean,
        paidValue: Int,
        productId: Long
    ): TradeEntity {
        // Delegates with an empty text, so the template's sText is kept.
        return buildProductLine(defaultProductTableEntity, productName, price, netAmount, id, productTransacType, isCustomPaid, paidValue, productId, "")
    }

    /**
     * 由默认商品表实体构建一条商品行（带文本）
     */
    fun buildProductLine(
        defaultProductTableEntity: TradeEntity,
        productName: String,
        price: Double,
        netAmount: Double,
        id: Long,
        productTransacType: String,
        isCustomPaid: Boolean,
        paidValue: Int,
        productId: Long,
        text: String?
    ): TradeEntity {
        // A copy, so the template is left as it was.
        val line = defaultProductTableEntity.copy()
        // Columns as TProductDocAdapter writes them: sequence nProductID, memo sProductName, payAmount nProductQty,
        // rawAmount fDiscount, discountRate fPrice, orderNo sText, taxRate fAmount, wechatAmount fSpareField3 (net),
        // cardAmount fSpareField2 (deduction), totalAmount fReceived (paid), version nProductUnit, customerPhone sItemNo,
        // shopId _id, userId nProductTransacType.
        line.sequence = productId
        line.memo = productName
        line.payAmount = 1.0
        line.rawAmount = 100.0
        line.discountRate = StringUtils.toDouble(NumberFormatter.formatAmount(price))
        line.sequence = productId
        line.memo = productName
        line.payAmount = 1.0
        line.rawAmount = 100.0
        // A blank text leaves the template's sText in place.
        if (!StringUtils.isBlank(text)) {
            line.orderNo = text
        }
        line.discountRate = StringUtils.toDouble(NumberFormatter.formatAmount(price))
        // fAmount takes the same formatted price as fPrice, and the deduction column is always 0.
        line.taxRate = StringUtils.toDouble(NumberFormatter.formatAmount(price))
        line.wechatAmount = StringUtils.toDouble(NumberFormatter.formatAmount(netAmount))
        line.cardAmount = StringUtils.toDouble(NumberFormatter.formatAmount(0.0))
        // Paid amount is the formatted net amount unless the caller supplies a custom integer paid
        // value.
        if (!isCustomPaid) {
            line.totalAmount = StringUtils.toDouble(NumberFormatter.formatAmount(netAmount))
        } else {
            line.totalAmount = paidValue.toDouble()
        }
        // Unit 400001 and item number "0" are fixed for every line built here.
        line.version = 400001L
        line.customerPhone = 0.toString()
        line.shopId = id
        // The transaction type arrives as text and is parsed to a Long.
        line.userId = StringUtils.toLong(productTransacType)
        return line
    }

    // ==================== 金额计算方法 ====================

    /**
     * 计算商品销售金额
     * @param isVipBackProduct 为true且销量为负时返回0
     */
    fun calcNetSalesPrice(isVipBackProduct: Boolean, product: PosActivityProductEntity, orderInfoFreeAmountRate: Double): Double {
        return if (isVipBackProduct && product.getSalesVolumes() < 0) {
            0.0
        } else {
            // Attribute amount is added before dividing by the rate as a percentage: 90 plus 10 at
            // rate 80 gives 125, which is then passed to getValueRemoveTax.
            val productAmount = product.getSalesPrice() + product.getProductAttributeAmount()
            val rawPrice = product.getValueRemoveTax(productAmount / (orderInfoFreeAmountRate / 100)) // 不含税价格
            // With member price the result is member price plus attribute amount, and the
            // tax-removed value above is not used.
            if (product.isUseMemberPrice) {
                product.getMemberPrice() + product.getProductAttributeAmount()
            } else {
                rawPrice
            }
        }
    }

    /**
     * 计算tradeEntity价格(包括单品打折)
     * @param isVipBackProduct 为true时取含税加价金额的相反数
     * @param orderInfoFreeAmountRate 从不含税金额中扣除的金额
     */
    fun calcProductAmount(isVipBackProduct: Boolean, product: PosActivityProductEntity, orderInfoFreeAmountRate: Double): Double {
        return if (isVipBackProduct) {
            -product.getAmountContainTaxOfAddPrice()
        } else {
            // 增加属性规则的金额（只取正数）
            val productAttributeAmount = ProductAttributeRuleEntity.calculationValueOnlyPlus(product.getProductAttributeRuleEntities())
            // Only the first entry of rateOfTax is applied. If getValueRemoveTax gives 10 per
            // unit, 3 units, a deduction of 5 and rate 0.1 give (30 − 5) × 1.1 = 27.5.
            val doubles = product.rateOfTax
            (product.getValueRemoveTax(product.price + productAttributeAmount) * product.getSalesVolumes()
                - orderInfoFreeAmountRate) * (1 + doubles[0])
        }
    }

    /**
     * 构建商品显示名称（含属性、税率等信息）
     */
    fun buildProductDisplayName(product: PosActivityProductEntity): String {
        // The result looks like "Name[coupon tag][attributes](TaxA/TaxB*)", where a type 1 tax
        // gets a star.
        val productAttr = product.getAttributeRuleNames()
        val productName = StringBuilder(product.nameOfListShow)
        if (product.isDyProductNotMealsetProduct) {
            // The coupon tag is added only for isDyProductNotMealsetProduct items.
            productName.append("[").append(RootApplication.getInstance2().getString(R.string.pos_tag_dy_coupon)).append("]")
        }
        if (productAttr.length > 0) {
            productName.append("[").append(productAttr).append("]")
        }
        val productTaxList = product.getTaxList()
        if (productTaxList != null && productTaxList.size > 0) {
            productName.append("(")
            for (rate in productTaxList) {
                productName.append(rate.getsName())
                if (rate.getnType() == 1) {
                    productName.append("*")
                }
                productName.append("/")
            }
            // Removes the trailing "/" that follows the last tax name.
            productName.deleteCharAt(productName.length - 1)
            productName.append(")")
        }
        return productName.toString()
    }

    /**
     * 应用税费并累计汇总数据
     * （含税计算 + 服务费税计算 + 外卖税筛选）
     */
    fun applyTaxAndSum(
        product: PosActivityProductEntity,
        settementEntity: PosActivitySettementEntity,
        sumOrderEntity: SumOrderEntity,
        amount: Double,
        productAmount: Double
    ) {
        // Order matters: product taxes are added first, then a non-empty takeaway tax list
        // replaces the settlement's tax list.
        applyTaxToProduct(product, settementEntity, sumOrderEntity, amount, productAmount)
        copyTaxOfTakeaway(settementEntity)
    }

    /**
     * 为商品应用税费
     */
    private fun applyTaxToProduct(
        product: PosActivityProductEntity,
        settementEntity: PosActivitySettementEntity,
        sumOrderEntity: SumOrderEntity,
        amount: Double,
        productAmount: Double
    ) {
        val useProductTaxList = product.taxList
        // Service-charge taxes are applied only when the product also has a non-empty tax list.
        if (useProductTaxList != null && useProductTaxList.size > 0) {
            for (useProductTax in useProductTaxList) {
                var spareField1 = 0.0
                if (useProductTax.getnType() == 0) {
                    // Type 0 only: no-tax amount × rate% × productAmount%, the same formula
                    // buildTaxDetailJson uses with feer.
                    spareField1 = product.getAmountOfNoTax() * useProductTax.getfValue() / 100 * productAmount / 100 //优惠后税金
                }
                // When a takeaway tax list is set, even an empty one, product taxes are not added
                // to the settlement.
                if (settementEntity.taxOfSettlementTakeaway == null) {
                    // Tax amount is rate × amount / 100: rate 8 on 50 gives 4.
                    val taxJe = useProductTax.getfValue() * amount / 100
                    settementEntity.addTaxToEntity(useProductTax.id, useProductTax.getsName(), useProductTax.getfValue(), taxJe, amount, spareField1)
                }
            }
            // 商品服务费税金
            applyServiceChargeTax(product, settementEntity, sumOrderEntity, amount)
        }
    }

    /**
     * 服务费税金计算
     */
    private fun applyServiceChargeTax(
        product: PosActivityProductEntity,
        settementEntity: PosActivitySettementEntity,
        sumOrderEntity: SumOrderEntity,
        amount: Double
    ) {
        val serviceChargeTaxList = product.serviceChargeTaxList
        if (serviceChargeTaxList != null && serviceChargeTaxList.size > 0) {
            for (serviceChargeTax in serviceChargeTaxList) {
                var spareField1 = 0.0
                // Only taxes for which isHasServerChargeTax reports true get an amount: service
                // rate 10, amount 200 and tax rate 5 give 200×10/100×5/100 = 1.
                if (serviceChargeTax.isHasServerChargeTax("" + serviceChargeTax.id.toString())) {
                    spareField1 = LQKConfiguration.getInstance().getServiceChargeRate() * amount / 100 * serviceChargeTax.getfValue() / 100
                }
                // Both sum totals grow by the same value, and the settlement entry is added even
                // when the value is 0.
                sumOrderEntity.totalServiceChargeTax = sumOrderEntity.totalServiceChargeTax + spareField1
                sumOrderEntity.totalChargeTax = sumOrderEntity.totalChargeTax + spareField1
                // The taxable base is the product's service charge scaled by the settlement
                // discount percent.
                settementEntity.addTaxToEntity(serviceChargeTax.id, serviceChargeTax.getsName(), serviceChargeTax.getfValue(), spareField1,
                    product.amountServiceCharge * settementEntity.discount / 100, spareField1)
            }
        }
    }

    /**
     * 复制外卖结算税费数据
     */
    private fun copyTaxOfTakeaway(settementEntity: PosActivitySettementEntity) {
        // 外卖税费不为空时作为结算税费
        if (settementEntity.taxOfSettlementTakeaway != null
            && settementEntity.taxOfSettlementTakeaway.size > 0
        ) {
            // Runs after the product taxes are added, so a non-empty takeaway list takes the place
            // of the settlement's tax list.
            settementEntity.setTaxOfSettement(settementEntity.taxOfSettlementTakeaway)
        }
    }

    /**
     * 构建商品选项JSON（单位信息、属性金额、折扣等）
     */
    fun buildProductOptionJson(product: PosActivityProductEntity, settementEntity: PosActivitySettementEntity, orderInfoFreeAmountRate: Double): String? {
        val sparefield3 = JSONObject()
        try {
            // Each section has its own try, so a failure in one still lets the other sections be
            // written.
            if (product.productUnitEntity != null) {
                val unitInfo = JSONObject()
                unitInfo.put("unitId", product.productUnitEntity.id)
                unitInfo.put("unitName", product.productUnitEntity.name)
                unitInfo.put("unitType", product.productUnitEntity.type)
                sparefield3.put("unitInfo", unitInfo)
            }
        } catch (e: Exception) {
            TrackLogger.logThrowable(e)
        }

        // For orderSource 0 the child meal-set amount is added to the attribute amount.
        try {
            // 商品属性 组合商品子商品属性的价格
            sparefield3.put("fAttributeAmount",
                if (settementEntity.orderSource == 0L) product.getProductAttributeAmount() + product.childMealSetAmount
                else product.getProductAttributeAmount())
            sparefield3.put("fOrigPrice", product.getPrice())
            // Records how far the price was changed: a price of 20 sold at 15 stores 5.
            if (product.isChangeProductPrice) {
                // 商品的修改金额
                sparefield3.put("changePriceAmount", product.getPrice() - product.getSalesPrice())
            }
        } catch (e: Exception) {
            TrackLogger.logThrowable(e)
        }
        try {
            putPromotionDiscount(product, settementEntity, orderInfoFreeAmountRate, sparefield3)
        } catch (e: Exception) {
            TrackLogger.logThrowable(e)
        }
        // Always returns a JSON object string, "{}" at the least, never null.
        return sparefield3.toString()
    }

    /**
     * Writes productDiscount, a percentage where 100 means no discount, into the option JSON; the
     * case is chosen from the database kind, the order promotion and the product's own promotion.
     */
    private fun putPromotionDiscount(product: PosActivityProductEntity, settementEntity: PosActivitySettementEntity, orderInfoFreeAmountRate: Double, sparefield3: JSONObject) {
        val productDiscount: Double
        val currencyLocal = CommonUtil.getCurrencyLocal()
        // Products marked isNotDiscount start from 100 instead of the settlement discount.
        val originalDiscount: Double = if (product.isNotDiscount) 100.0 else settementEntity.discount
        val preferenceManager = RootApplication.getIxsaliaPreferenceManager()
        // Mall databases ignore order promotions: a base of 90 and a product promotion of 80 give
        // 72; without a product promotion the base is written.
        if (preferenceManager.isMallDatabase()) {
            val discount = product.getPromotionDiscount()
            if (discount != null) {
                productDiscount = originalDiscount * discount / 100
                putProductDiscount(productDiscount, sparefield3)
                return
            }
            putProductDiscount(originalDiscount, sparefield3)
            return
        }
        val orderPromotionEntity = settementEntity.orderPromotionEntity
        // Without an order promotion only a base other than 100 is written.
        if (orderPromotionEntity == null) {
            // 无优惠
            if (originalDiscount != 100.0) {
                putProductDiscount(originalDiscount, sparefield3)
            }
            return
        }

        // Only promotion types 1 and 2 are handled; any other type writes nothing.
        when (orderPromotionEntity.promotionType) {
            1 -> {
                val discountFactorWhole = orderPromotionEntity.getStorewideTypeEntity()
                // By category: the loop goes through all fit types, so the last match sets the
                // discount.
                if ((discountFactorWhole.idOfItem == 1L)) { // 按商品分类
                    var typeDiscount2 = -1.0
                    val productTypeIds = orderPromotionEntity.getFitProductType()
                    for (productTypeId in productTypeIds) {
                        if (productTypeId.ID == product.typeID || CommonUtil.isSameProductType(productTypeId.ID, product.typeID, currencyLocal)) {
                            typeDiscount2 = productTypeId.typeDiscount
                        }
                    }
                    // No matching category: the base is written only when it is not 100 and the
                    // product has no promotion of its own.
                    if (typeDiscount2 < 0) {
                        if (originalDiscount != 100.0 && product.posActivityProductPromotionEntity == null) {
                            putProductDiscount(originalDiscount, sparefield3)
                        }
                        return
                    }
                    // A product with its own promotion entity gets no productDiscount from the
                    // order promotion.
                    if (product.posActivityProductPromotionEntity == null) {
                        val typeDiscount3 = typeDiscount2
                        // Combined percentages: a base of 90 and a category discount of 80 give
                        // 90/100 × 80/100 × 100 = 72.
                        productDiscount = originalDiscount / 100 * typeDiscount3 / 100 * 100
                        putProductDiscount(productDiscount, sparefield3)
                        return
                    }
                } else {
                    // 整单折扣
                    if (orderPromotionEntity.discount == 100.0) {
                        // A 100 whole-order discount writes nothing, not even a base that is not
                        // 100.
                        return
                    }
                    if (product.posActivityProductPromotionEntity == null) {
                        // Whole-order discount 80 with base 90 gives 72.
                        val typeDiscount3 = originalDiscount / 100 * orderPromotionEntity.discount
                        productDiscount = typeDiscount3 / 100 * 100
                        putProductDiscount(productDiscount, sparefield3)
                    }
                }
            }

            2 -> {
                var typeDiscount2 = -1.0
                // Type 2 is a cash deduction; with no fit types it applies to every product.
                if (orderPromotionEntity.getFitProductType().isEmpty()) {
                    // 现金立减：按立减后金额重新计算商品的折扣率
                    val cashPayment = product.salesPrice / orderInfoFreeAmountRate * orderPromotionEntity.deductAmount
                    // orderInfoFreeAmountRate is the total the deduction is shared over:
                    // salesPrice 30, total 100 and deduct 10 give a share of 3 and 90%. A sales
                    // price of 0 gives NaN, which JSONObject.put rejects with an exception that
                    // buildProductOptionJson catches.
                    typeDiscount2 = (product.salesPrice - cashPayment) / product.salesPrice * 100
                } else {
                    for (fitProductType in orderPromotionEntity.getFitProductType()) {
                        if (fitProductType.ID != product.typeID && !CommonUtil.isSameProductType(fitProductType.ID, product.typeID, currencyLocal)) {
                            continue
                        }
                        val cashPayment = product.salesPrice / orderInfoFreeAmountRate * orderPromotionEntity.deductAmount
                        typeDiscount2 = (product.salesPrice - cashPayment) / product.salesPrice * 100
                    }
                }
                // Negative means no category matched; a deduction share larger than the price also
                // goes negative and is handled the same way.
                if (typeDiscount2 < 0) {
                    if (originalDiscount != 100.0 && product.posActivityProductPromotionEntity == null) {
                        putProductDiscount(originalDiscount, sparefield3)
                    }
                    return
                }
                if (product.posActivityProductPromotionEntity == null) {
                    val typeDiscount3 = typeDiscount2
                    // A base of 90 with 90% from the deduction gives 81.
                    productDiscount = originalDiscount / 100 * typeDiscount3 / 100 * 100
                    putProductDiscount(productDiscount, sparefield3)
                    return
                }
            }
        }
    }

    private fun putProductDiscount(productDiscount: Double, sparefield3: JSONObject) {
        // 0 and 100 are both left out, so the key appears only for a real partial discount.
        if (productDiscount != 0.0 && productDiscount != 100.0) {
            sparefield3.put("productDiscount", productDiscount)
        }
    }

    // ==================== 优惠活动 ====================

    /**
     * 现金立减活动适用商品的金额合计
     */
    fun calcPromotionProductAmount(settementEntity: PosActivitySettementEntity): Double {
        // The currency locale is passed to isSameProductType for the category matching below.
        val currencyLocal = CommonUtil.getCurrencyLocal()
        val orderPromotionEntity = settementEntity.orderPromotionEntity
        var total = 0.0
        // Only cash-deduction promotions (type 2) produce a total; every other case returns 0.
        if (orderPromotionEntity != null && orderPromotionEntity.promotionType == 2) {
            if (orderPromotionEntity.getFitProductType().isEmpty()) {
                // With no fit types, every product's amount counts.
                for (product in settementEntity.productList) {
                    total += product.amount
                }
            } else {
                for (productType in orderPromotionEntity.getFitProductType()) {
                    for (product in settementEntity.productList) {
                        val typeId = productType.ID
                        val productTypeId = product.typeID
                        if (typeId != productTypeId && !CommonUtil.isSameProductType(typeId, productTypeId, currencyLocal)) {
                            continue
                        }
                        total += product.amount
                    }
                }
            }
        }
        return total
    }

    /**
     * 获取商品所属分类的折扣，无匹配时为100
     */
    fun getProductTypeDiscount(
        orderPromotionEntity: PromotionEntity?,
        isByProductType: Boolean,
        product: PosActivityProductEntity
    ): Double {
        var discount = 100.0
        if (orderPromotionEntity == null) {
            return 100.0
        }
        val currencyLocal = CommonUtil.getCurrencyLocal()
        // When isByProductType is false the result is 100 even if a promotion exists; otherwise it
        // is the typeDiscount of the fit type that CollectionUtils.find returns for
        // ProductTypeFilter.
        if (isByProductType) {
            val fitProductType = orderPromotionEntity.getFitProductType()
            val productType = CollectionUtils.find(fitProductType, ProductTypeFilter(product, currencyLocal))
            if (productType != null) {
                discount = productType.typeDiscount
            }
        }
        return discount
    }

    /**
     * 商品是否适用于优惠活动（未限定分类时全部适用）
     */
    fun isProductInPromotion(product: PosActivityProductEntity, orderPromotionEntity: PromotionEntity): Boolean {
        val currencyLocal = CommonUtil.getCurrencyLocal()
        val fitProductType = orderPromotionEntity.getFitProductType()
        var result = true
        // A null or empty fit-type list means every product qualifies.
        if (fitProductType != null && orderPromotionEntity.getFitProductType().size > 0) {
            for (productType in orderPromotionEntity.getFitProductType()) {
                val typeId = product.getTypeID()
                val id = productType.ID
                if (typeId != id && !CommonUtil.isSameProductType(id, product.typeID, currencyLocal)) {
                    continue
                }
                // Returns true at the first fit type matching the product by id or by
                // isSameProductType; if the loop ends with no match, the result becomes false.
                return result
            }
            result = false
        }
        return result
    }

    /**
     * 单品打折过滤器：商品分类与优惠活动分类匹配时返回true
     */
    class ProductTypeFilter(
        private val product: PosActivityProductEntity,
        private val currencyLocal: String
    ) : CollectionUtils.Filter<ProductTypeEntity> {
        /**
         * Accepts a category equal to the product's type id, or one that isSameProductType treats
         * as the same under the given currency locale.
         */
        override fun accept(item: ProductTypeEntity): Boolean {
            return item.ID == product.getTypeID() || CommonUtil.isSameProductType(item.ID, product.typeID, currencyLocal)
        }
    }
}
