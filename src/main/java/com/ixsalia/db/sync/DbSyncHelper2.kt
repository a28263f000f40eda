/*
 * Gathers database rows into sync payloads and passes single-row change records to DbSyncHelper
 * for upload. The upload methods (`log…`) fill one SyncRequest with a table, a key value, a time
 * code and notes, then hand it to DbSyncHelper.uploadNow. The load and create methods run on a
 * worker thread and read the current connection and shop id. They then run several lookups that
 * all append to one shared entity list, and wrap that list as JSON in a DbInfoEntity stamped by
 * ThreadDbPoolManager.nextTimestamp. In every builder, lookups run in a fixed order inside one try
 * block. A failure is reported and printed, and whatever rows were already collected are still
 * returned.
 */
package com.ixsalia.db.sync

import android.database.sqlite.SQLiteDatabase
import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import com.ixsalia.db.LQKConfiguration
import com.ixsalia.db.DbQueryHelper
import com.ixsalia.db.cursor.ConnectionProvider
import com.ixsalia.db.entity.DbInfoEntity
import com.ixsalia.db.entity.DbTableInfoEntity
import com.ixsalia.db.util.ThreadDbPoolManager
import com.ixsalia.db.util.TrackLogger
import com.ixsalia.util.helpers.StringUtils
import com.ixsalia.util.network.model.LqkResponse

/**
 * Stateless singleton: each call builds its own SyncRequest and entity list, so calls share only
 * the two id sets below.
 */
object DbSyncHelper2 {
    /** The request's lookup: the rows of [tableName] in [db] of shop [shopId], matched by [columnName]. */
    private fun SyncRequest.lookup(db: SQLiteDatabase, tableName: String, shopId: String, columnName: String) =
        setDatabase(db).setTableName(tableName).setShopId(shopId).setColumnName(columnName)

    /**
     * Order ids that isSyncable rejects; a fixed set that nothing here changes.
     */
    private val excludedOrderIds: Set<Long> = setOf(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 101)
    private val excludedProductIds: Set<Long> = setOf(100031, 100044, 100060, 100069, 100071)

    /**
     * True only when neither id is in its excluded set; for example orderId 5 gives false for any
     * product, and orderId 12 with productId 100044 also gives false.
     */
    fun isSyncable(orderId: Long, productId: Long): Boolean {
        return orderId !in excludedOrderIds && productId !in excludedProductIds
    }

    /**
     * 记录字符串
     * @param id 字符串id
     * @param notes 备注
     * @param type 操作类型
     */
    @MainThread
    fun logStringEntry(id: Long, notes: String, type: Int) {
        // The request is fully built inside apply before uploadNow receives it, so the upload
        // never sees a half-filled request.
        DbSyncHelper.uploadNow(SyncRequest().apply {
            setColumnValue(id.toString())
            setTableName("T_STRING")
            setTime(type)
            setNotes(notes)
            markForInsert()
        })
    }

    /**
     * Returns the raw collected rows, where createProductInfo wraps the same lookups in a
     * DbInfoEntity.
     */
    @WorkerThread
    fun queryProductRelated(
        productID: String,
        type: Int,
        ext1: Int?,
        ext2: Int?,
        orderNo: String?,
        docType: Int?
    ): ArrayList<DbTableInfoEntity> {
        // Shared accumulator: each fie call passes this list to collectTableEntities, so rows pile
        // up in call order: product, EXT1, EXT2, then document rows.
        val entityList = ArrayList<DbTableInfoEntity>()
        val ixsaliaDb = ConnectionProvider.Ixsalia.ixsaliaDatabaseConnection
        val fStockTakingShopID = DbQueryHelper.getInstance().getShopId()
        // Local helper that fixes the connection and shop id read above, so every lookup in this
        // call uses the same database and shop.
        val fie = fun(tableName: String, columnName: String, columnValue: String, operateType: Int) {
            DbSyncHelper.collectTableEntities(SyncRequest().apply {
                lookup(ixsaliaDb, tableName, fStockTakingShopID, columnName)
                setColumnValue(columnValue)
                setOperateType(operateType)
            }, entityList)
        }
        // The extension tables are queried only when their operate type is non-null. The document
        // table is queried only when both an order number and a document type are given.
        try {
            fie("T_PRODUCT", "_id", productID, type)
            ext1?.let { fie("T_PRODUCT_EXT1", "_id", productID, it) }
            ext2?.let { fie("T_PRODUCT_EXT2", "_id", productID, it) }
            if (!StringUtils.isBlank(orderNo) && docType != null) {
                fie("T_PRODUCTDOC", "sOrderNo", orderNo!!, docType)
            }
        } catch (e: Exception) {
            TrackLogger.reportError(e)
            e.printStackTrace()
        }
        // Returned even after an exception, so it may hold only the rows gathered before the
        // failure.
        return entityList
    }

    @MainThread
    fun logStringInsert(id: Long, notes: String) {
        logStringEntry(id, notes, 2)
    }

    @MainThread
    fun logStringUpdate(id: Long, notes: String, type: Int) {
        DbSyncHelper.uploadNow(SyncRequest().apply {
            setColumnValue(id.toString())
            setTableName("T_STRING")
            setTime(type)
            setNotes(notes)
            this.markForUpdate()
        })
    }

    @WorkerThread
    fun queryStringInfo(id: Long, type: Int, time: Int, notes: String): LqkResponse {
        return queryTableInfo(id, type, "T_STRING", time, notes, false)
    }

    /**
     * Unlike the builders below, this sends a request and returns the server response instead of
     * returning a payload. It blocks, which is why it is marked for a worker thread.
     */
    @WorkerThread
    fun queryTableInfo(id: Long, type: Int, tableName: String, time: Int, notes: String, flag: Boolean): LqkResponse {
        // The fields set here are passed to buildDbInfo, which turns them into the payload; the
        // update flag is always true here, whatever the caller passes.
        val info: DbInfoEntity = DbSyncHelper.buildDbInfo(SyncRequest().apply {
            setColumnValue(id.toString())
            setTableName(tableName)
            setOperateType(type)
            setTime(time)
            setNotes(notes)
            setUpdateFlag(true)
        })
        // The caller's flag is forwarded as the second argument, and the third is fixed to true.
        return DbSyncHelper.request(info, flag, true).lqkResponse
    }

    /**
     * 记录账户表操作
     * @param id 账户id
     * @param type 操作类型
     */
    @MainThread
    fun logAccountUpdate(id: Long, type: Int, notes: String) {
        // Time code 8 is fixed here, and the caller supplies only the operate type and notes.
        DbSyncHelper.uploadNow(SyncRequest().apply {
            setColumnValue(id.toString())
            setTableName("T_ACCOUNT")
            setNotes(notes)
            setTime(8)
            setOperateType(type)
            markForSync()
        })
    }

    @MainThread
    fun logStringRemove(id: Long, notes: String, type: Int) {
        DbSyncHelper.uploadNow(SyncRequest().apply {
            setColumnValue(id.toString())
            setTableName("T_STRING")
            setTime(type)
            setNotes(notes)
            this.markForCreate()
        })
    }

    @MainThread
    fun logProductInsert(id: Long) {
        // Notes come from the shared configuration's default notes, not from the caller.
        DbSyncHelper.uploadNow(SyncRequest().apply {
            setColumnValue(id.toString())
            setTableName("T_PRODUCT")
            setTime(7)
            markForInsert()
            setNotes(LQKConfiguration.getInstance().getDefaultNotes())
        })
    }

    /**
     * Runs the same lookups as queryProductRelated and wraps the result. A failed lookup still
     * yields an entity, built from the rows gathered before it.
     */
    @WorkerThread
    fun createProductInfo(
        productID: String,
        type: Int,
        ext1: Int?,
        ext2: Int?,
        orderNo: String?,
        docType: Int?
    ): DbInfoEntity {
        //查询数据
        val entityList = ArrayList<DbTableInfoEntity>()
        val ixsaliaDb = ConnectionProvider.Ixsalia.ixsaliaDatabaseConnection
        val fStockTakingShopID = DbQueryHelper.getInstance().getShopId()
        val fie = fun(tableName: String, columnName: String, columnValue: String, operateType: Int) {
            DbSyncHelper.collectTableEntities(SyncRequest().apply {
                lookup(ixsaliaDb, tableName, fStockTakingShopID, columnName)
                setColumnValue(columnValue)
                setOperateType(operateType)
            }, entityList)
        }
        try {
            //商品
            fie("T_PRODUCT", "_id", productID, type)
            //附加表数据
            ext1?.let { fie("T_PRODUCT_EXT1", "_id", productID, it) }
            ext2?.let { fie("T_PRODUCT_EXT2", "_id", productID, it) }
            //订单数据
            if (!StringUtils.isBlank(orderNo) && docType != null) {
                fie("T_PRODUCTDOC", "sOrderNo", orderNo!!, docType)
            }
        } catch (e: Exception) {
            TrackLogger.reportError(e)
            e.printStackTrace()
        }
        // toJsonString is called with true here, as in the other product and string builders; the
        // order builders pass false.
        return DbInfoEntity(
            DbInfoEntity.toJsonString(entityList, true),
            1,
            1,
            "创建商品",
            ThreadDbPoolManager.nextTimestamp()
        )
    }

    /**
     * Same flow as createProductInfo, but the three product tables are matched against a list of
     * ids in one request each rather than one id.
     */
    @WorkerThread
    fun createProductInfoByIds(
        productIDs: LongArray,
        type: Int,
        ext1: Int?,
        ext2: Int?,
        orderNo: String?,
        docType: Int?
    ): DbInfoEntity {
        //查询数据
        val entityList = ArrayList<DbTableInfoEntity>()
        val ixsaliaDb = ConnectionProvider.Ixsalia.ixsaliaDatabaseConnection
        val fStockTakingShopID = DbQueryHelper.getInstance().getShopId()
        val fie = fun(tableName: String, columnName: String, columnValue: String, operateType: Int) {
            DbSyncHelper.collectTableEntities(SyncRequest().apply {
                lookup(ixsaliaDb, tableName, fStockTakingShopID, columnName)
                setColumnValue(columnValue)
                setOperateType(operateType)
            }, entityList)
        }
        // List variant: sets a value list instead of a single value and marks the request with
        // setSingleRecord, the same pair enqueueOrderSync and logIdsWithType use.
        val fIdList = fun(tableName: String, columnName: String, columnValue: ArrayList<Long>, operateType: Int) {
            DbSyncHelper.collectTableEntities(SyncRequest().apply {
                lookup(ixsaliaDb, tableName, fStockTakingShopID, columnName)
                setOperateType(operateType)
                this.setColumnLongValueList(columnValue)
                setSingleRecord()
            }, entityList)
        }
        // Each table gets its own ArrayList copy of productIDs, so no two requests share one list
        // instance. An empty array still issues the three lookups with empty lists.
        try {
            //商品
            fIdList("T_PRODUCT", "_id", ArrayList(productIDs.toList()), type)
            //附加表数据
            ext1?.let { fIdList("T_PRODUCT_EXT1", "_id", ArrayList(productIDs.toList()), it) }
            ext2?.let { fIdList("T_PRODUCT_EXT2", "_id", ArrayList(productIDs.toList()), it) }
            //订单数据
            if (!StringUtils.isBlank(orderNo) && docType != null) {
                fie("T_PRODUCTDOC", "sOrderNo", orderNo!!, docType)
            }
        } catch (e: Exception) {
            TrackLogger.reportError(e)
            e.printStackTrace()
        }
        return DbInfoEntity(
            DbInfoEntity.toJsonString(entityList, true),
            1,
            1,
            "创建商品",
            ThreadDbPoolManager.nextTimestamp()
        )
    }

    /**
     * Collects the string row first, then one lookup per extra request, all into the same list.
     */
    @WorkerThread
    fun loadStringInfo(stringID: String, type: Int, list: ArrayList<SyncRequest>?): DbInfoEntity {
        //查询数据
        val entityList = ArrayList<DbTableInfoEntity>()
        val ixsaliaDb = ConnectionProvider.Ixsalia.ixsaliaDatabaseConnection
        val fStockTakingShopID = DbQueryHelper.getInstance().getShopId()
        val fie = fun(tableName: String, columnName: String, columnValue: String, operateType: Int) {
            DbSyncHelper.collectTableEntities(SyncRequest().apply {
                lookup(ixsaliaDb, tableName, fStockTakingShopID, columnName)
                setColumnValue(columnValue)
                setOperateType(operateType)
            }, entityList)
        }
        try {
            //字符串
            fie("T_STRING", "_id", stringID, type)
            //附加项
            list?.forEach {
                // Only the table, column, value and operate type are taken from each extra
                // request. The connection and shop id are replaced with the current ones set by
                // lookup.
                fie(it.getTableName(), it.getColumnName(), it.getColumnValue(), it.getOperateType())
            }
        } catch (e: Exception) {
            TrackLogger.reportError(e)
            e.printStackTrace()
        }
        // This builder passes 7 as the third constructor value, where the product and order
        // builders pass 1.
        return DbInfoEntity(
            DbInfoEntity.toJsonString(entityList, true),
            1,
            7,
            "分类",
            ThreadDbPoolManager.nextTimestamp()
        )
    }

    @WorkerThread
    fun loadCategoryInfo(stringID: String, type: Int): DbInfoEntity {
        return loadStringInfo(stringID, type, null);
    }

    /**
     * Collects the original order and the return order as two groups: original rows with operate
     * type 2 and return rows with operate type 1. The return order's payment rows also feed the
     * note text.
     */
    @WorkerThread
    fun loadOrderReturnInfo(orderNo: String, returnOrderNo: String): DbInfoEntity {
        //查询数据
        val entityList = ArrayList<DbTableInfoEntity>()
        val ixsaliaDb = ConnectionProvider.Ixsalia.ixsaliaDatabaseConnection
        val fStockTakingShopID = DbQueryHelper.getInstance().getShopId()
        // Holds the rows returned by the most recent lookup so that the next steps can iterate
        // them. It is reassigned before each read, and it is only read inside the try block, after
        // a successful assignment.
        lateinit var entityList2: List<DbTableInfoEntity>
        val fie = fun(
            tableName: String,
            columnName: String,
            columnValue: String,
            operateType: Int
        ): List<DbTableInfoEntity> {
            return DbSyncHelper.collectTableEntities(SyncRequest().apply {
                lookup(ixsaliaDb, tableName, fStockTakingShopID, columnName)
                setColumnValue(columnValue)
                setOperateType(operateType)
            }, entityList)
        }
        val appendNote = StringBuilder()
        try {
            //原单据
            entityList2 = fie("T_PRODUCTDOC", "sOrderNo", orderNo, 2)
            fie("T_PRODUCTDOC_HEADER", "sOrderNo", orderNo, 2)
            // One EXT1 lookup per document row just fetched, matched by that row's id in
            // nProductDocID. With three document rows, this issues three extra lookups.
            entityList2.forEach {
                //商品单据附加表
                fie("T_PRODUCTDOC_EXT1", "nProductDocID", it.id.toString(), 2)
            }
            //原收银信息
            entityList2 = fie("T_ACCOUNTDOC", "sText", orderNo, 2)
            fie("T_BPARTNER_CHARGEDOC", "sText", orderNo, 2)
            //退货单据
            entityList2 = fie("T_PRODUCTDOC", "sOrderNo", returnOrderNo, 1)
            fie("T_PRODUCTDOC_HEADER", "sOrderNo", returnOrderNo, 1)
            // Same step for the return order's document rows, using operate type 1.
            entityList2.forEach {
                //商品单据附加表
                fie("T_PRODUCTDOC_EXT1", "nProductDocID", it.id.toString(), 1)
            }
            //退货收银信息
            entityList2 = fie("T_ACCOUNTDOC", "sText", returnOrderNo, 1)
            // Builds the payment summary from the return order's account rows only. For example,
            // rows Cash/10 and Card/5 give "Cash: 10 ;Card: 5 ;".
            entityList2.forEach {
                appendNote.append(it.data.getString("sAccountName") + ": " +  it.data.getString("fAccountAmount") + " ;" )
            }
            fie("T_BPARTNER_CHARGEDOC", "sText", returnOrderNo, 1)
        } catch (e: Exception) {
            TrackLogger.reportError(e)
            e.printStackTrace()
        }
        // The note holds the return order number, a line break, the payment summary and two
        // trailing spaces.
        return DbInfoEntity(
            DbInfoEntity.toJsonString(entityList, false),
            1,
            1,
            "退货订单:" + returnOrderNo + "\n" + appendNote + "  ",
            ThreadDbPoolManager.nextTimestamp()
        )
    }

    /**
     * 加载原材料订单信息
     */
    @WorkerThread
    fun loadOrderInfo(orderNo: String): DbInfoEntity {
        //查询数据
        val entityList = ArrayList<DbTableInfoEntity>()
        // Every lookup here uses setOperateInsert instead of a numeric operate type.
        val ixsaliaDb = ConnectionProvider.Ixsalia.ixsaliaDatabaseConnection
        val fStockTakingShopID = DbQueryHelper.getInstance().getShopId()
        val fie = fun(tableName: String, columnName: String, columnValue: String) {
            DbSyncHelper.collectTableEntities(SyncRequest().apply {
                lookup(ixsaliaDb, tableName, fStockTakingShopID, columnName)
                setColumnValue(columnValue)
                setOperateInsert()
            }, entityList)
        }
        // Only the document rows for this order number are collected; headers and extension rows
        // are not.
        try {
            //原单据
            fie("T_PRODUCTDOC", "sOrderNo", orderNo)
        } catch (e: Exception) {
            TrackLogger.reportError(e)
            e.printStackTrace()
        }
        return DbInfoEntity(
            DbInfoEntity.toJsonString(entityList, false),
            1,
            1,
            "原材料订单:" + orderNo,
            ThreadDbPoolManager.nextTimestamp()
        )
    }

    /**
     * 加载结算订单信息
     */
    @WorkerThread
    fun loadSettlementInfo(orderNo: String, settlementOrderNo: String?): DbInfoEntity {
        //查询数据
        val entityList = ArrayList<DbTableInfoEntity>()
        // All lookups use setOperateInsert. The settlement document is optional, and EXT1 rows are
        // matched in one of two ways, depending on the edition.
        val ixsaliaDb = ConnectionProvider.Ixsalia.ixsaliaDatabaseConnection
        val fStockTakingShopID = DbQueryHelper.getInstance().getShopId()
        // Captures the original document rows before the optional settlement lookup. That way the
        // EXT1 step below uses only the original order's rows.
        lateinit var entityList2: List<DbTableInfoEntity>
        val fie = fun(tableName: String, columnName: String, columnValue: String): List<DbTableInfoEntity> =
            DbSyncHelper.collectTableEntities(SyncRequest().apply {
                lookup(ixsaliaDb, tableName, fStockTakingShopID, columnName)
                setColumnValue(columnValue)
                setOperateInsert()
            }, entityList)
        val appendNote = StringBuilder()
        try {
            //原单据
            entityList2 = fie("T_PRODUCTDOC", "sOrderNo", orderNo)
            // A blank or null settlement number skips only this lookup; the rest still run.
            if (!StringUtils.isBlank(settlementOrderNo)) {
                //结算单据
                fie("T_PRODUCTDOC", "sOrderNo", settlementOrderNo!!)
            }
            fie("T_PRODUCTDOC_HEADER", "sOrderNo", orderNo)

            // Edition two matches EXT1 rows by each original document row's id. Otherwise, one
            // lookup matches EXT1 rows whose sSpareField6 equals the order number.
            if (DbQueryHelper.isEditionTwo()) {
                entityList2.forEach {
                    //商品单据附加表
                    fie("T_PRODUCTDOC_EXT1", "nProductDocID", it.id.toString())
                }
            } else {
                fie("T_PRODUCTDOC_EXT1", "sSpareField6", orderNo)
            }
            //原收银信息
            entityList2 = fie("T_ACCOUNTDOC", "sText", orderNo)
            // Appends "name: amount ;" for each account row of the original order, in the order
            // the rows were returned.
            entityList2.forEach {
                appendNote.append(it.data.getString("sAccountName") + ": " +  it.data.getString("fAccountAmount") + " ;")
            }
            fie("T_BPARTNER_CHARGEDOC", "sText", orderNo)
        } catch (e: Exception) {
            TrackLogger.reportError(e)
            e.printStackTrace()
        }
        // Unlike the return builder, the note has no trailing spaces after the payment summary.
        return DbInfoEntity(
            DbInfoEntity.toJsonString(entityList, false),
            1,
            1,
            "结算订单:" + orderNo + "\n" + appendNote,
            ThreadDbPoolManager.nextTimestamp()
        )
    }

    /**
     * One product row, looked up with time code 7 and setOperateUpdate. The caller's notes become
     * the entity's note unchanged.
     */
    @WorkerThread
    fun loadProductInfo(id: String, notes: String): DbInfoEntity {
        //查询数据
        val entityList = ArrayList<DbTableInfoEntity>()
        val ixsaliaDb = ConnectionProvider.Ixsalia.ixsaliaDatabaseConnection
        val fStockTakingShopID = DbQueryHelper.getInstance().getShopId()
        val fie = fun(tableName: String, columnName: String, columnValue: String) {
            DbSyncHelper.collectTableEntities(SyncRequest().apply {
                lookup(ixsaliaDb, tableName, fStockTakingShopID, columnName)
                setColumnValue(columnValue)
                setTime(7)
                this.setOperateUpdate()
            }, entityList)
        }
        try {
            //商品
            fie("T_PRODUCT", "_id", id)
        } catch (e: Exception) {
            TrackLogger.reportError(e)
            e.printStackTrace()
        }
        return DbInfoEntity(
            DbInfoEntity.toJsonString(entityList, true),
            1,
            7,
            notes,
            ThreadDbPoolManager.nextTimestamp()
        )
    }

    /**
     * Reads two rows of T_BPARTNER_CHARGEDOC by _id: the original charge with operate type 2, then
     * the cancelling charge with operate type 1.
     */
    @WorkerThread
    fun loadMemberCancelInfo(orgId: String, cancelId: String, amount: Double, orgName: String?): DbInfoEntity {
        //查询数据
        val entityList = ArrayList<DbTableInfoEntity>()
        val ixsaliaDb = ConnectionProvider.Ixsalia.ixsaliaDatabaseConnection
        val fStockTakingShopID = DbQueryHelper.getInstance().getShopId()
        val fie = fun(columnName: String, columnValue: String, operateType: Int) {
            DbSyncHelper.collectTableEntities(SyncRequest().apply {
                lookup(ixsaliaDb, "T_BPARTNER_CHARGEDOC", fStockTakingShopID, columnName)
                setColumnValue(columnValue)
                setOperateType(operateType)
            }, entityList)
        }
        try {
            fie("_id", orgId, 2)
            fie("_id", cancelId, 1)
        } catch (e: Exception) {
            TrackLogger.reportError(e)
            e.printStackTrace()
        }
        // Kotlin string concatenation writes a null orgName as "null". For example, null with
        // amount 50.0 gives "会员撤销充值订单:null 50.0".
        return DbInfoEntity(
            DbInfoEntity.toJsonString(entityList, false),
            1,
            1,
            "会员撤销充值订单:" + orgName + " " + amount,
            ThreadDbPoolManager.nextTimestamp()
        )
    }

    @MainThread
    fun logStringDefault(id: Long, notes: String) {
        logStringRemove(id, notes, 2)
    }

    @MainThread
    fun logStringDeleteDefault(id: Long, notes: String) {
        logStringUpdate(id, notes, 2)
    }

    @MainThread
    fun logShiftSync(id: Long, notes: String) {
        DbSyncHelper.uploadNow(SyncRequest().apply {
            setColumnValue(id.toString())
            setTableName("T_SHIFT")
            setTime(3)
            setNotes(notes)
            this.markForInsert()
        })
    }

    /**
     * 按id列表记录字符串
     */
    @MainThread
    fun logIdsDefault(id: ArrayList<Long>, notes: String) {
        logIdsWithType(id, notes, 2)
    }

    /**
     * Keyed by order number in sOrderNo rather than by _id, and sets the insert flag in addition
     * to markForInsert.
     */
    @MainThread
    fun logProductDocOrder(sOrderNo: String) {
        DbSyncHelper.uploadNow(SyncRequest().apply {
            setColumnName("sOrderNo")
            setColumnValue(sOrderNo)
            setTableName("T_PRODUCTDOC")
            markForInsert()
            setInsertFlag(true)
            setNotes(LQKConfiguration.getInstance().getDefaultNotes())
        })
    }


    /**
     * Returns at once: the lookups and the enqueue run later on RxJava's io scheduler. The two
     * lists are captured by reference, so the task sees any changes made to them before it runs.
     */
    fun enqueueOrderSync(insertIDs: ArrayList<Long>, updateIDs: ArrayList<Long>) {
        io.reactivex.schedulers.Schedulers.io().scheduleDirect {
            val entityList = ArrayList<DbTableInfoEntity>()
            val ixsaliaDb = ConnectionProvider.Ixsalia.ixsaliaDatabaseConnection
            val fStockTakingShopID = DbQueryHelper.getInstance().getShopId()
            // Adds all ids of one list in a single T_ORDER request: insert ids with operate type
            // 1, update ids with 2.
            val addFun = fun(idList: ArrayList<Long>, operateType: Int) {
                DbSyncHelper.collectTableEntities(SyncRequest().apply {
                    lookup(ixsaliaDb, "T_ORDER", fStockTakingShopID, "_id")
                    setSingleRecord()
                    setColumnLongValueList(idList)
                    setOperateType(operateType)
                }, entityList)

            }
            try {
                // An empty list is skipped; if both are empty, no lookup runs but an entity is
                // still enqueued below.
                if (!insertIDs.isEmpty()) {
                    addFun(insertIDs, 1)
                }
                if (!updateIDs.isEmpty()) {
                    addFun(updateIDs, 2)
                }
            } catch (e: Exception) {
                TrackLogger.reportError(e)
                e.printStackTrace()
            }
            // Queued through enqueueDbInfo rather than sent with uploadNow. The entity is enqueued
            // even if a lookup threw, carrying the rows gathered so far.
            DbSyncHelper.enqueueDbInfo(
                DbInfoEntity(
                    DbInfoEntity.toJsonString(entityList, true),
                    1,
                    5,
                    "编辑挂单订单",
                    ThreadDbPoolManager.nextTimestamp()
                )
            )
        }
    }

    /**
     * 记录订单表操作
     * @param orderNo 订单号
     */
    fun logOrderEntry(orderNo: String, orderType: Int, time: Int, notes: String) {
        // The caller supplies the order type, time code and notes; the row is keyed by order
        // number in sOrderNo.
        DbSyncHelper.uploadNow(SyncRequest().apply {
            setTableName("T_ORDER")
            setColumnName("sOrderNo")
            setColumnValue(orderNo)
            setOperateType(orderType)
            setTime(time)
            setNotes(notes)
            markForSync()
        })
    }

    /**
     * 按id列表记录字符串
     */
    @MainThread
    fun logIdsWithType(ids: ArrayList<Long>, notes: String, type: Int) {
        // All ids go into one request through the value list; setSingleRecord is set together with
        // it, as in the other list lookups.
        DbSyncHelper.uploadNow(SyncRequest().apply {
            setColumnLongValueList(ids)
            setTableName("T_STRING")
            setSingleRecord()
            setTime(type)
            setNotes(notes)
            markForInsert()
        })
    }

    /**
     * 上传数据库操作
     * @param columnName 操作表字段
     * @param columnValue 操作表字段值
     * @param notes 备注
     * @param operateType 表操作类型
     */
    fun logColumnUpdate(
        shopId: String,
        columnName: String,
        columnValue: String,
        operateType: Int,
        notes: String
    ) {
        // This is the only upload in this object that sets a shop id. The others leave it unset,
        // and the time code is fixed at 2.
        DbSyncHelper.uploadNow(SyncRequest().apply {
            setColumnName(columnName)
            setShopId(shopId)
            setColumnValue(columnValue)
            setTableName("T_STRING")
            setTime(2)
            setNotes(notes)
            setOperateType(operateType)
            markForSync()
        })
    }
}
