/*
 * Builds, submits and syncs returns and refunds for sales orders. Partial returns turn selected
 * order items into return products and a new return settlement, which goes into a
 * SettlementSyncTask whose callback drives the TransactionDetailView loading state. Whole-order
 * returns run a DeleteOrderOrReturnAllRunnable on the RxJava io scheduler. syncReturnOrderOnline
 * gathers unsynced rows of the original order (tag 2) and the return order (tag 1) into one
 * OnlineSyncRequest and writes a summary record when the sync fails. Online refunds derive a
 * PayRefundEntity from a PayTypeEntity wrapper, and each callback logs its outcome through
 * saveOnlinePayLog.
 */
package com.ixsalia.util

import android.util.Pair
import com.ixsalia.basic.RootApplication
import com.ixsalia.db.bpartnercharge.AccountDocDao
import com.ixsalia.db.bpartnercharge.BPartnerChargeDao
import com.ixsalia.db.bpartnercharge.ProductDocExt1Dao
import com.ixsalia.db.bpartnercharge.ProductDocDb as ProductDocTableModel
import com.ixsalia.db.bpartnercharge.TemplateDao
import com.ixsalia.db.entity.BpartnerDocEntity
import com.ixsalia.db.entity.TradeRecord as PayTypeEntity
import com.ixsalia.db.entity.PosActivityPayTypeItem
import com.ixsalia.db.entity.PosActivityProductEntity
import com.ixsalia.db.sync.OnlineSyncRequest
import com.ixsalia.db.sync.OnlineSyncRespond
import com.ixsalia.db.usecase.GetAttributeSettingUseCase
import com.ixsalia.entity.ReturnInfo
import com.ixsalia.entity.ReturnOrderDetailEntity
import com.ixsalia.entity.ReturnOrderInfoEntity
import com.ixsalia.main.PosActivitySettementEntity
import com.ixsalia.main.SettlementSyncTask
import com.ixsalia.models.ProductDocHeaderModel
import com.ixsalia.db.bpartnercharge.ProductDocDb as ProductDocModel
import com.ixsalia.models.SerialNumberModel
import com.ixsalia.models.TempProductDocModel as TempProductdocTableModel
import com.ixsalia.online.OnlineSyncClient
import com.ixsalia.report.models.OrderSettlementReport
import com.ixsalia.report.transactiondetail.DeleteOrderOrReturnAllRunnable
import com.ixsalia.report.transactiondetail.TransactionDetailView
import com.ixsalia.report.transactiondetail.TransactionReturnCallback
import com.ixsalia.util.helpers.NumberFormatter
import com.ixsalia.util.helpers.NumberParser
import com.ixsalia.util.helpers.StringUtils
import com.ixsalia.util.helpers.ToastUtils
import com.ixsalia.util.helpers.ZeroChecker
import com.ixsalia.util.logger.LogEntry
import com.ixsalia.util.logger.LogUtil
import com.ixsalia.util.network.model.LqkResponse
import com.ixsalia.util.log.Logger2
import app.jaldevia.TrackLogger
import app.pay.refund.CombinedResponseCallback
import app.pay.refund.ExtendedResponseCallback
import app.pay.refund.FlaggedResponseCallback
import app.pay.refund.PayRefundEntity
import app.pay.refund.PayRefundService
import io.reactivex.schedulers.Schedulers
import java.util.Date

object ReturnOrderUtil {
    /**
     * Wraps a return detail as a type-4 PayTypeEntity. The remark stores the formatted pay amount,
     * which buildRefundParams later parses back with parseLooseDouble as the refund amount.
     */
    fun buildReturnPayEntity(orderNo: String, returnOrderDetailEntity: ReturnOrderDetailEntity, posActivityPayTypeItem: PosActivityPayTypeItem): PayTypeEntity<*>? =
        PayTypeEntity.Builder<ReturnOrderDetailEntity>().run {
            setUpdateTime(System.currentTimeMillis())
            setTitle(orderNo)
            setType(4)
            // The create time comes from the pay item's nSpareField1 rather than the clock, while
            // the update time is the current time.
            setCreateTime(posActivityPayTypeItem.nSpareField1.toLong())
            setValue(returnOrderDetailEntity)
            setRemark(NumberFormatter.formatValueGrouped(posActivityPayTypeItem.amount, true, false))
            build()
        }

    /**
     * Same wrapper as buildReturnPayEntity, but type 5 around a settlement. It also stores the pay
     * type id as status, which the type-4 wrapper does not set.
     */
    fun buildSettlementPayEntity(orderNo: String, settementEntity: PosActivitySettementEntity, posActivityPayTypeItem: PosActivityPayTypeItem): PayTypeEntity<*>? =
        PayTypeEntity.Builder<PosActivitySettementEntity>().run {
            setUpdateTime(System.currentTimeMillis())
            setTitle(orderNo)
            setType(5)
            setCreateTime(posActivityPayTypeItem.nSpareField1.toLong())
            setStatus(posActivityPayTypeItem.payTypeID)
            setValue(settementEntity)
            setRemark(NumberFormatter.formatValueGrouped(posActivityPayTypeItem.amount, true, false))
            build()
        }

    /**
     * Returns the latest status that the temp product doc table holds for sSaleOrder, between l
     * and 30 days later. Any exception yields the placeholder entity with code -100, so callers
     * must test for -100 instead of catching.
     */
    fun queryReturnTempOrder(sSaleOrder: String, l: Long): ReturnOrderInfoEntity {
        val returnPayStatusEntity = ReturnOrderInfoEntity(-100, "", 0)
        return try {
            // 查询截止时间为 30 天后
            val sSaleEndTime = l + 2592000000L
            // use closes the table model whether the query returns or throws.
            TempProductdocTableModel(RootApplication.getApplication()).use { tempProductDocModel ->
                val returnOrderInfoEntity: ReturnOrderInfoEntity = tempProductDocModel.getLatestStatus(sSaleOrder, l, sSaleEndTime)
                returnOrderInfoEntity
            }
        } catch (e: Exception) {
            e.printStackTrace()
            returnPayStatusEntity
        }
    }

    /**
     * Writes a status row i for the entity, with message wrapped by buildInfoJson and the current
     * time. Exceptions are printed and swallowed, so refund callbacks that call this never fail
     * because of logging.
     */
    fun saveOnlinePayLog(onlinePayTempEntity: PayTypeEntity<*>, message: String, i: Int, sSaleOrder: String) {
        try {
            TempProductdocTableModel(RootApplication.getApplication()).use { tempProductDocModel -> tempProductDocModel.recordStatusDetail(onlinePayTempEntity, i, tempProductDocModel.buildInfoJson(message), System.currentTimeMillis(), "", sSaleOrder) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Starts a partial return. It sets loading first, and every early exit resets it. It returns
     * null when lastTask is non-null, when inventory checking is on and there is no network or no
     * member, when buildReturnProducts yields null, or when the view offers no pay type. Otherwise
     * it returns a new task that the caller is expected to hold as the next lastTask.
     */
    @Synchronized
    fun startProductReturn(productDocEntity: OrderSettlementReport, isInventoryCheckingEnabled: Boolean, isPhysicalInventory: Boolean, vipEntity: BpartnerDocEntity?, productList: ArrayList<OrderSettlementReport.OrderItem>, returnedInfoEntity: ReturnInfo?,
                             qty: String, lastTask: SettlementSyncTask?, returnOneCallBack: TransactionDetailView): SettlementSyncTask? {
        returnOneCallBack.setLoading(true)
        // A non-null lastTask means an earlier return task still exists, so this call is refused.
        if (lastTask != null) {
            returnOneCallBack.setLoading(false)
            return null
        }
        if (isInventoryCheckingEnabled) {
            if (!NetworkUtils.isNetworkAvailable(RootApplication.getApplication())) {
                // Only the no-network exit also calls onLoadFinished; the member check only
                // toasts.
                returnOneCallBack.onLoadFinished()
                returnOneCallBack.setLoading(false)
                return null
            }
            if (vipEntity == null) {
                ToastUtils.showResource(com.ixsalia.diamond.R.string.pos_return_chain_get_fail)
                returnOneCallBack.setLoading(false)
                return null
            }
        }
        val returnProductsAmount = buildReturnProducts(productList, isPhysicalInventory, qty)
        return if (returnProductsAmount != null) {
            // The view chooses the pay type item for the computed return amount (first of the
            // pair).
            val posActivitySettementEntityAmount = returnOneCallBack.getPayTypeItem(returnProductsAmount.first)
            if (posActivitySettementEntityAmount == null) {
                ToastUtils.showText("\u5f02\u5e38\uff0c\u6ca1\u6709\u9009\u4e2d\u652f\u4ed8\u65b9\u5f0f")
                returnOneCallBack.setLoading(false)
                return null
            }
            // second is the product list and first is the summed amount, which becomes the
            // settlement's received amount.
            val settlementEntity = createReturnSettlement(
                    productDocEntity, vipEntity,
                    returnedInfoEntity, returnProductsAmount.second, returnProductsAmount.first,
                    posActivitySettementEntityAmount
            )
            // ReturnSettlementCallbackD maps the task's events back onto the same view.
            SettlementSyncTask(RootApplication.getApplication(), settlementEntity, true, ReturnSettlementCallbackD(returnOneCallBack))
        } else {
            returnOneCallBack.setLoading(false)
            null
        }
    }


    /**
     * Variant for an already built settlement. It has the same lastTask and network guards but no
     * member or product checks, and it uses ReturnSettlementCallbackE.
     */
    @Synchronized
    fun startSettlementReturn(settementEntity: PosActivitySettementEntity, isInventoryCheckingEnabled: Boolean, lastTask: SettlementSyncTask?, returnOneCallBack: TransactionDetailView): SettlementSyncTask? {
        returnOneCallBack.setLoading(true)
        if (lastTask != null) {
            returnOneCallBack.setLoading(false)
            return null
        }
        if (isInventoryCheckingEnabled) {
            if (!NetworkUtils.isNetworkAvailable(RootApplication.getApplication())) {
                returnOneCallBack.onLoadFinished()
                returnOneCallBack.setLoading(false)
                return null
            }
        }
        return SettlementSyncTask(RootApplication.getApplication(), settementEntity, true, ReturnSettlementCallbackE(returnOneCallBack))
    }

    /**
     * Converts order items into return products and sums their amount. Only items of transaction
     * type 100001 count. It returns null only in physical-inventory mode when qty parses to 0,
     * which discards items already collected. An input with no qualifying items gives amount 0.0
     * and an empty list.
     */
    fun buildReturnProducts(productList: ArrayList<OrderSettlementReport.OrderItem>, isPhysicalInventory: Boolean, qty: String): Pair<Double, ArrayList<PosActivityProductEntity>>? {
        var amount = 0.0
        val productData = ArrayList<PosActivityProductEntity>()
        // The shop setting is read once per call and shared by every product built below.
        val shopSetting = GetAttributeSettingUseCase().execute(GetAttributeSettingUseCase.RequestValues()).setting
        for (item in productList) {
            if (item.productTransacType != 100001) continue
            if (item.returnProductTotalAmount != null) {
                // A fixed return total overrides the unit price: total "30" with qty "3" sets
                // price to 10.0. The same qty string applies to every item.
                val returnQty = NumberParser.parseLooseDouble(qty)
                item.price = NumberParser.parseLooseDouble(item.returnProductTotalAmount) / returnQty
            }

            // The product is built from item after the price override, so any price it takes from
            // item is the adjusted one.
            val product = PosActivityProductEntity(item, shopSetting, true)
            if (!isPhysicalInventory) {
                // Without physical inventory, the item's own quantity is returned and items with
                // near-zero quantity are skipped.
                if (ZeroChecker.isNearZero(item.quantity)) {
                    continue
                }
                product.salesVolumes = item.quantity
            } else {
                // In physical-inventory mode, the entered qty replaces each item's quantity.
                val returnQty = NumberParser.parseLooseDouble(qty)
                if (returnQty == 0.0) {
                    ToastUtils.showResource(com.ixsalia.diamond.R.string.pos_return_noquantity)
                    return null
                }
                // Converts the stock price to a per-unit value: 12.0 over an original quantity of
                // 3 gives 4.0.
                product.stockPrice = product.stockPrice / item.quantityOfOriginal
                product.salesVolumes = returnQty
            }
            // Runs after salesVolumes and stockPrice are set, so the amounts it computes use the
            // return quantity.
            product.calculationValueAmount()
            // An explicit return total wins over the computed tax-inclusive amount: "30" adds 30.0
            // whatever the product computed.
            amount += if (item.returnProductTotalAmount != null) NumberParser.parseLooseDouble(item.returnProductTotalAmount) else product.amountContainTaxOfAddPrice
            // Carries the original item's itemNo onto the return product.
            product.itemNo = item.itemNo
            productData.add(product)
        }
        return Pair.create(amount, productData)
    }

    /**
     * Builds the return settlement. It has returnType 2, discount 100.0 (replacing the source
     * discount given to the constructor), a fresh order number and bill number, and the single
     * chosen pay type.
     */
    fun createReturnSettlement(productDocEntity: OrderSettlementReport, vipEntity: BpartnerDocEntity?, returnedInfoEntity: ReturnInfo?, productData: ArrayList<PosActivityProductEntity>, receivedAmount: Double, payType: PosActivityPayTypeItem): PosActivitySettementEntity {
        return PosActivitySettementEntity(false, productData, receivedAmount, productDocEntity.discount).apply {
            returnType = 2
            discount = 100.0
            orderNo = CommonUtil.createOrderNo(false, Date())
            this.vipEntity = vipEntity
            tableNumbers = productDocEntity.tableNumber
            dateTime = System.currentTimeMillis()
            this.returnedInfoEntity = returnedInfoEntity
            orderSource = productDocEntity.orderSource.toLong()
            // Sources 7, 14 and 17 copy the open-table name and table number, the latter parsed to
            // Long. Other sources leave these fields as the constructor set them.
            when (orderSource) {
                7L -> {
                    openTableName = productDocEntity.openTableName
                    openTableNumbers = StringUtils.toLong(productDocEntity.tableNumber)
                }
                14L, 17L -> {
                    openTableName = productDocEntity.openTableName
                    openTableNumbers = StringUtils.toLong(productDocEntity.tableNumber)
                }
            }
            billNumber = SerialNumberModel.nextBillNumber()
            actualPerson = productDocEntity.actualPerson
            setAmountServiceCharge(productDocEntity.serviceCharge)
            // The original order number is stored here; buildRefundParams reads it back as the
            // sales order number.
            associatedReceiptNo = productDocEntity.orderNo
            payTypeList.add(payType)
            // The received amount is assigned again after construction, so it equals the passed
            // value whatever the constructor derived.
            this.receivedAmount = receivedAmount
        }
    }

    /**
     * Submits a whole-order return. An inactive member aborts with a toast and
     * onDeleteFinished(false). Online returns need a member and network. Offline returns are
     * scheduled directly with no check and no callback from here.
     */
    fun submitTransactionReturn(isSettlementMode: Boolean, payTypeItems: ArrayList<PosActivityPayTypeItem>?, resultCode: Int, mOrderNo: String, note: String?, productDocEntity: OrderSettlementReport, isOnlineReturn: Boolean, mOrderTime: String, reportFlag: Boolean, vipEntity: BpartnerDocEntity?, transactionReturnCallBack: TransactionReturnCallback) {
        if (vipEntity != null && !vipEntity.isActive) {
            val string = RootApplication.getApplication().getString(com.ixsalia.diamond.R.string.pos_return_fail)
            ToastUtils.showText(string + RootApplication.getApplication().getString(com.ixsalia.diamond.R.string.pos_member_not_exist))
            transactionReturnCallBack.onDeleteFinished(false)
            return
        }
        // Built up front, but it runs only in the two branches that schedule it.
        val deleteOrderOrReturnAllRunnable = DeleteOrderOrReturnAllRunnable(isSettlementMode, payTypeItems, resultCode, mOrderNo, note, productDocEntity, isOnlineReturn, mOrderTime, reportFlag, vipEntity, transactionReturnCallBack)
        if (isOnlineReturn) {
            if (vipEntity == null) {
                ToastUtils.showResource(com.ixsalia.diamond.R.string.pos_return_chain_get_fail)
                transactionReturnCallBack.onDeleteFinished(false)
                return
            }
            if (NetworkUtils.isNetworkAvailable(RootApplication.getApplication())) {
                // Success is reported before the runnable runs on the io scheduler. Its real
                // outcome arrives later through transactionReturnCallBack.
                transactionReturnCallBack.onDeleteFinished(true)
                Schedulers.io().scheduleDirect(deleteOrderOrReturnAllRunnable)
            } else {
                // With no network, the caller sees start then an immediate failure.
                transactionReturnCallBack.onDeleteStart()
                transactionReturnCallBack.onDeleteFinished(false)
            }
        } else {
            Schedulers.io().scheduleDirect(deleteOrderOrReturnAllRunnable)
        }
    }

    /**
     * Syncs one order and, when isReturn is set, its return order in a single request. Rows of
     * mOrderNo are queried by orderDate and tagged 2; rows of returnOrderNo are queried by
     * syncTimes and tagged 1. Outcomes are: empty request gives (false, 1) with no network call;
     * server success marks the return order's product, account and charge rows updated; error
     * codes 404 and 23000 count as success (true, 0); other failures give (false, errorCode);
     * exceptions give (false, -1000).
     */
    @Throws(Exception::class)
    fun syncReturnOrderOnline(returnOrderNo: String, syncTimes: Long, orderDate: Long, isReturn: Boolean, mOrderNo: String, isChainStore: Boolean): Pair<OnlineSyncRespond, OnlineSyncRequest> {
        val syncRequest = OnlineSyncRequest.Builder()
        val pd = ProductDocModel(RootApplication.getApplication())
        // pddList is kept because both the ext1 lookups and saveOrderSummary reuse it.
        val pddList = pd.findNotUpdatedRows(mOrderNo, orderDate)
        syncRequest.addTableData(pddList, 2)
        val pdh = ProductDocHeaderModel(RootApplication.getApplication())
        syncRequest.addTableData(pdh.findNotUpdatedHeaders(mOrderNo, orderDate), 2)
        val pdext1 = ProductDocExt1Dao(RootApplication.getApplication())
        for (rowData in pddList) {
            try {
                // The id column is converted to Long and then to a string key. A failing row is
                // skipped without dropping the rest.
                syncRequest.addTableData(pdext1.queryById("" + rowData.get(ProductDocTableModel.columnId).toLong(), orderDate), 2)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        if (isReturn) {
            val pddList2 = pd.findNotUpdatedRows(returnOrderNo, syncTimes)
            syncRequest.addTableData(pddList2, 1)
            syncRequest.addTableData(pdh.findNotUpdatedHeaders(returnOrderNo, syncTimes), 1)
            for (rowData in pddList2) {
                try {
                    syncRequest.addTableData(pdext1.queryById("" + rowData.get(ProductDocTableModel.columnId).toLong(), syncTimes), 1)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // ext1 lookups end after the two loops, so this DAO closes early. The others stay open for
        // marking or for the closes below.
        pdext1.close()
        val accountDao = AccountDocDao(RootApplication.getApplication())
        syncRequest.addTableData(accountDao.listUnsynced(mOrderNo, orderDate), 2)
        if (isReturn) {
            syncRequest.addTableData(accountDao.listUnsynced(returnOrderNo, syncTimes), 1)
        }
        val bPartnerChargeDao = BPartnerChargeDao(RootApplication.getApplication())
        syncRequest.addTableData(bPartnerChargeDao.findPendingRecords(mOrderNo, orderDate), 2)

        if (isReturn) {
            syncRequest.addTableData(bPartnerChargeDao.findPendingRecords(returnOrderNo, syncTimes), 1)
        }

        val lpm = RootApplication.getIxsaliaPreferenceManager()
        syncRequest.setUserId(lpm.userId)
        syncRequest.setDeviceId(lpm.deviceId)
        syncRequest.setShopId(lpm.shopId.toLong())
        var onlineSyncRespond: OnlineSyncRespond? = null
        // Nothing to send: code 1 maps to the "download transaction data" message in
        // getReturnErrorMessage. The DAOs are closed here because this return comes before the try
        // whose finally would close them.
        if (syncRequest.getTableData().isEmpty()) {
            onlineSyncRespond = OnlineSyncRespond(false, 1, "")
            pd.close()
            pdh.close()
            accountDao.close()
            bPartnerChargeDao.close()
            return Pair.create(onlineSyncRespond, syncRequest.build())
        }
        val onlineSyncClient = OnlineSyncClient
        return try {
            val request1 = syncRequest.build()
            // request1 is the value returned to the caller; the sync itself is sent from a
            // separate build() call.
            val respond = onlineSyncClient.sync(syncRequest.build())
            if (respond.result) {
                Logger2.log("\u5b9e\u65f6\u540c\u6b65\u6210\u529f")
                if (isReturn) {
                    // Marking uses both syncTimes and orderDate. It covers only the return order's
                    // product, account and charge rows; headers and ext1 rows are not marked here.
                    pd.markUpdatedByTimes(returnOrderNo, syncTimes, orderDate)
                    accountDao.markUpdatedByTimes(returnOrderNo, syncTimes, orderDate)
                    bPartnerChargeDao.markUpdatedByTimes(returnOrderNo, syncTimes, orderDate)
                }
                return Pair.create(respond, request1)
            } else {
                Logger2.log("\u5b9e\u65f6\u540c\u6b65\u5931\u8d25" + respond.errorCode)
                Logger2.log("TransactionReturnUtil", "\u5b9e\u65f6\u540c\u6b65\u5931\u8d25" + respond.message)
                // These two codes are answered as success with code 0, keeping the server message.
                if (respond.errorCode == 404 || respond.errorCode == 23000) {
                    return Pair.create(OnlineSyncRespond(true, 0, respond.message), request1)
                }
                Logger2.log("\u5b9e\u65f6\u540c\u6b65\u5931\u8d25$respond")
                // The summary is saved under returnOrderNo but built from pddList, which holds the
                // rows of mOrderNo.
                saveOrderSummary(returnOrderNo, pddList)
            }
            Pair.create(OnlineSyncRespond(false, respond.errorCode, respond.message), request1)
        } catch (e: Exception) {
            Logger2.log("\u5b9e\u65f6\u540c\u6b65\u5931\u8d25" + e.message)
            e.printStackTrace()
            LogUtil.log(LogEntry("TransactionReturnUtil", "onlineSync", "\u8bf7\u6c42\u5b9e\u65f6\u540c\u6b65\u5931\u8d25--", e.message), LogUtil.ResultStatus.EXCEPTION, LogUtil.EventType.REALTIMESYNC)
            saveOrderSummary(returnOrderNo, pddList)
            TrackLogger.trackSettlementOrderNo(returnOrderNo, "\u8bf7\u6c42\u5b9e\u65f6\u540c\u6b65\u5931\u8d25" + e.message)
            Logger2.log("TransactionReturnUtil", "\u8bf7\u6c42\u5b9e\u65f6\u540c\u6b65\u5931\u8d25" + e.message)
            e.printStackTrace()
            // -1000 marks a local exception, as opposed to a server error code.
            Pair.create(OnlineSyncRespond(false, -1000, e.message), syncRequest.build())
        } finally {
            // Runs on every exit from the try, including the returns inside it.
            pd.close()
            pdh.close()
            accountDao.close()
            bPartnerChargeDao.close()
        }
    }

    /**
     * Builds a "Name X<qty>/Name X<qty>" text from rows of types 100001, 100066, 100015 and 100047
     * and sums their received amounts, with null counted as 0. It stores the text through
     * saveSummaryRecord. With no matching rows, it still saves an empty summary with total "0.0"
     * and time 0.
     */
    fun saveOrderSummary(orderNo: String, productDocRows1: ArrayList<ProductDocTableModel.ProductDocRow>) {
        var orderTime: Long = 0
        val summary = StringBuilder()
        var nItemCount = 0
        var columnPhysicalInventoryId: Long? = null
        var dSellTotalPrice = 0.0
        for (i in productDocRows1.indices) {
            val productDocRow = productDocRows1[i]
            // The column must hold a Number or the cast throws. Converting to Long makes a stored
            // 100001.0 compare as "100001".
            val nTranctionType = "" + (productDocRow.get(ProductDocTableModel.columnTransacType) as Number).toLong()  //交易类型
            val sProductName = "" + productDocRow.get(ProductDocTableModel.columnProductName).toString()  //商品名
            val sQty = "" + (productDocRow.get(ProductDocTableModel.columnProductQty) as Number).toDouble() //数量
            // A nullable cast, so a missing received value is allowed and added as 0.0 below.
            val dSellAmount = productDocRow.get(ProductDocTableModel.columnReceived) as Double? //总价
            //只处理这四种交易类型
            if ("100001" != nTranctionType &&
                    "100066" != nTranctionType &&
                    "100015" != nTranctionType &&
                    "100047" != nTranctionType) {
                continue
            }
            // The time and physical inventory id come from the first row that passes the type
            // filter, not from row 0.
            if (nItemCount > 0) {
                summary.append("/")
            } else {
                columnPhysicalInventoryId = productDocRow.get(ProductDocTableModel.columnPhysicalInventoryId) as Long?
                orderTime = (productDocRow.get(ProductDocTableModel.columnDateTime) as Number).toLong()
            }
            summary.append(sProductName)
                    .append(" X" + NumberFormatter.formatOrKeep(RootApplication.getApplication(), sQty, false))
            nItemCount++
            dSellTotalPrice += dSellAmount ?: 0.0

        }

        val summaryText = summary.toString()
        // Numbers become text by concatenation: a total of 12.5 is stored as "12.5" and the time
        // as its decimal digits.
        saveSummaryRecord(orderNo, summaryText, "" + dSellTotalPrice, "" + orderTime, columnPhysicalInventoryId)
    }

    private fun saveSummaryRecord(orderNo: String,
                                  summary: String,
                                  totalAmount: String,
                                  orderTime: String,
                                  columnPhysicalInventoryId: Long?) {
        // A blank order number saves nothing.
        if (StringUtils.isBlank(orderNo)) return
        val templateDao = TemplateDao(RootApplication.getApplication())
        // The key is the order number followed by ";" and an empty suffix, so "ABC" becomes
        // "ABC;".
        templateDao.insertTemplate(String.format("%s;%s", orderNo, ""),
                summary, totalAmount, orderTime, columnPhysicalInventoryId)
        templateDao.close()
    }

    /**
     * Maps a sync or return error code to user text. 1 (the empty-request code from
     * syncReturnOrderOnline) asks to download transaction data. -5 appends the member-not-found
     * text. Any other code gives the generic failure text.
     */
    fun getReturnErrorMessage(errorCode: Int): String {
        return when (errorCode) {
            1 -> ("" + RootApplication.getApplication().getString(com.ixsalia.vip.R.string.please_download_transaction_data_and_retry))
            -5 -> (RootApplication.getApplication().getString(com.ixsalia.vip.R.string.pos_promotion_operation_fail)
                    + RootApplication.getApplication().getString(com.ixsalia.diamond.R.string.pos_member_not_exist))
            else -> RootApplication.getApplication().getString(com.ixsalia.vip.R.string.pos_promotion_operation_fail)
        }
    }

    /**
     * Sends an online refund. waimaiMerge picks refundWithFallback with callback B; otherwise
     * refund with callback A. Callback C is the second callback in both cases. Every callback
     * forwards to refundCallBack first and then logs: -8 on onSuccess unless errorCode is -5, 5 on
     * onError, and 4 on onCancel or onResult.
     */
    fun startOnlineRefund(onlinePayTempEntity: PayTypeEntity<*>, waimaiMerge: Boolean, refundCallBack: CombinedResponseCallback) {
        val refundEntity = buildRefundParams(onlinePayTempEntity)
        if (waimaiMerge) {
            PayRefundService().refundWithFallback(
                    refundEntity,
                    OnlinePayRefundCallbackB(refundCallBack, onlinePayTempEntity, refundEntity),
                    OnlinePayRefundCallbackC(refundCallBack, onlinePayTempEntity, refundEntity))
        } else {
            PayRefundService().refund(
                    refundEntity,
                    OnlinePayRefundCallbackA(refundCallBack, onlinePayTempEntity, refundEntity),
                    OnlinePayRefundCallbackC(refundCallBack, onlinePayTempEntity, refundEntity))
        }
    }

    /**
     * Callback used by the plain refund path; it keeps the wrapper and refund entity so each
     * outcome is logged under refundEntity.orderNo.
     */
    class OnlinePayRefundCallbackA(private val refundCallBack: CombinedResponseCallback,
                                   private val onlinePayTempEntity: PayTypeEntity<*>,
                                   private val refundEntity: PayRefundEntity) : ExtendedResponseCallback {
        override fun onSuccess(response: LqkResponse) {
            refundCallBack.onSuccess(response)
            // A response with errorCode -5 is forwarded but not logged.
            if (response.errorCode != -5) {
                val string = RootApplication.getAppResources().getString(com.ixsalia.eleme.R.string.pos_refund_pay_fail)
                saveOnlinePayLog(onlinePayTempEntity, string, -8, refundEntity.orderNo)
            }
        }

        override fun onError(response: LqkResponse) {
            refundCallBack.onError(response)
            val string = RootApplication.getAppResources().getString(com.ixsalia.eleme.R.string.pos_refund_pay_complete)
            saveOnlinePayLog(onlinePayTempEntity, string, 5, refundEntity.orderNo)

        }

        override fun onCancel(response: LqkResponse) {
            refundCallBack.onCancel(response)
            val string = RootApplication.getAppResources().getString(R.string.takeout_refunding)
            saveOnlinePayLog(onlinePayTempEntity, string, 4, refundEntity.orderNo)
        }
    }

    /**
     * Same forwarding and logging as OnlinePayRefundCallbackA, used by the fallback refund path.
     */
    class OnlinePayRefundCallbackB(private val refundCallBack: CombinedResponseCallback,
                                   private val onlinePayTempEntity: PayTypeEntity<*>,
                                   private val refundEntity: PayRefundEntity) : ExtendedResponseCallback {
        override fun onSuccess(response: LqkResponse) {
            refundCallBack.onSuccess(response)
            if (response.errorCode != -5) {
                val string = RootApplication.getAppResources().getString(com.ixsalia.eleme.R.string.pos_refund_pay_fail)
                saveOnlinePayLog(onlinePayTempEntity, string, -8, refundEntity.orderNo)
            }
        }

        override fun onError(response: LqkResponse) {
            refundCallBack.onError(response)
            val string = RootApplication.getAppResources().getString(com.ixsalia.eleme.R.string.pos_refund_pay_complete)
            saveOnlinePayLog(onlinePayTempEntity, string, 5, refundEntity.orderNo)
        }

        override fun onCancel(response: LqkResponse) {
            refundCallBack.onCancel(response)
            val string = RootApplication.getAppResources().getString(R.string.takeout_refunding)
            saveOnlinePayLog(onlinePayTempEntity, string, 4, refundEntity.orderNo)
        }
    }

    /**
     * Second callback for both refund paths. onResult replaces onCancel and forwards the status
     * flag, but logs status 4 whatever the flag is.
     */
    class OnlinePayRefundCallbackC(private val refundCallBack: CombinedResponseCallback,
                                   private val onlinePayTempEntity: PayTypeEntity<*>,
                                   private val refundEntity: PayRefundEntity) : FlaggedResponseCallback {
        override fun onSuccess(response: LqkResponse) {
            refundCallBack.onSuccess(response)
            if (response.errorCode != -5) {
                val string = RootApplication.getAppResources().getString(com.ixsalia.eleme.R.string.pos_refund_pay_fail)
                saveOnlinePayLog(onlinePayTempEntity, string, -8, refundEntity.orderNo)
            }
        }

        override fun onError(response: LqkResponse) {
            refundCallBack.onError(response)
            val string = RootApplication.getAppResources().getString(com.ixsalia.eleme.R.string.pos_refund_pay_complete)
            saveOnlinePayLog(onlinePayTempEntity, string, 5, refundEntity.orderNo)
        }

        override fun onResult(response: LqkResponse, status: Boolean) {
            refundCallBack.onResult(response, status)
            val string = RootApplication.getAppResources().getString(R.string.takeout_refunding)
            saveOnlinePayLog(onlinePayTempEntity, string, 4, refundEntity.orderNo)
        }
    }

    /**
     * Derives refund parameters from the wrapped value. A settlement uses its associated receipt,
     * order number, received amount and first pay type (0 if none). A return detail uses its sales
     * order number, the wrapper's orderNo and the amount parsed from the remark. Any other value
     * gives an empty entity with amount 0.0. The last argument is 2 in every case.
     */
    private fun buildRefundParams(onlinePayTempEntity: PayTypeEntity<*>): PayRefundEntity {
        return when (val value = onlinePayTempEntity.value) {
            is PosActivitySettementEntity -> {
                val salesOrderNo = value.associatedReceiptNo
                val refundOrderNo = value.orderNo
                val refundAmount = value.receivedAmount
                val payTypeId = if (value.payTypeList.isNotEmpty()) value.payTypeList[0].payTypeID else 0
                val orderSource = value.orderSource.toInt()
                PayRefundEntity(salesOrderNo, refundOrderNo, refundAmount, payTypeId, orderSource, 2)
            }
            is ReturnOrderDetailEntity -> {
                val salesOrderNo = value.mSalesOrderNo
                val refundOrderNo = onlinePayTempEntity.orderNo
                val refundAmount = NumberParser.parseLooseDouble(onlinePayTempEntity.remark)
                val payTypeId = value.payTypeID
                val orderSource = value.productDocEntity.orderSource
                PayRefundEntity(salesOrderNo, refundOrderNo, refundAmount, payTypeId, orderSource, 2)
            }
            else -> {
                PayRefundEntity("", "", 0.0, 0, 0, 2)
            }
        }
    }

    /**
     * Settlement callback for startSettlementReturn. Ready calls view.onError, retry clears the
     * pos model, complete clears loading and finished calls onLoadStart; order failure and product
     * sync do nothing.
     */
    class ReturnSettlementCallbackE(private val view: TransactionDetailView) : SettlementSyncTask.SettlementCallback {
        override fun onSettlementReady(settementEntity: PosActivitySettementEntity, autoRetry: Boolean) {
            view.onError()
        }

        override fun onRetry() {
            view.setPosModel(null)
        }

        override fun onOrderFailed(orderNo: String, errorMessage: String) {

        }

        override fun onComplete() {
            view.setLoading(false)
        }

        override fun onProductSync() {

        }

        override fun onFinished() {
            view.onLoadStart()
        }

    }

    /**
     * Settlement callback for startProductReturn, with the same event-to-view mapping as
     * ReturnSettlementCallbackE.
     */
    class ReturnSettlementCallbackD(private val view: TransactionDetailView) : SettlementSyncTask.SettlementCallback {
        override fun onSettlementReady(settementEntity: PosActivitySettementEntity, autoRetry: Boolean) {
            view.onError()
        }

        override fun onRetry() {
            view.setPosModel(null)
        }

        override fun onOrderFailed(orderNo: String, errorMessage: String) {

        }

        override fun onComplete() {
            view.setLoading(false)
        }

        override fun onProductSync() {
        }

        override fun onFinished() {
            view.onLoadStart()
        }
    }
}
