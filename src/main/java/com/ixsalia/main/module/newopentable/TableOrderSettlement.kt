/*
 * Loads an open-table order and its member off the main thread, then optionally prints it and/or
 * settles it automatically. settle runs OrderDetailGlobals.loadTableOrder and loadVipEntity on the
 * io scheduler and hands the response and the possibly-null member, as a Pair, to the main thread.
 * There, printOrderDetail and settleTableOrder run according to the two flags. settleTableOrder
 * marks the order, stores a JSON summary in its header and calls buildSettlementEntity to turn
 * products, any table fee, activity discounts and payment data into a PosActivitySettementEntity,
 * which a SettlementSyncTask then processes on an io thread. Errors are logged through TrackLogger
 * rather than rethrown.
 */
package com.ixsalia.main.module.newopentable

import android.annotation.SuppressLint
import app.jaldevia.TrackLogger
import com.ixsalia.basic.RootApplication
import com.ixsalia.db.LQKConfiguration
import com.ixsalia.db.usecase.GetAttributeSettingUseCase
import com.ixsalia.db.bpartnercharge.VipDao
import com.ixsalia.db.entity.PosActivityProductEntity
import com.ixsalia.db.entity.ProductEntity
import com.ixsalia.db.entity.VipEntity
import com.ixsalia.db.shop.PreferenceManager2
import com.ixsalia.diamond.R
import com.ixsalia.entity.TableOrderEntity
import com.ixsalia.main.PosActivitySettementEntity
import com.ixsalia.main.PosControl
import com.ixsalia.main.SettlementSyncTask
import com.ixsalia.main.SettlementSyncTask.SettlementCallback
import com.ixsalia.main.module.productcart.ProductCartBinder.CartItem.ProductCartItem
import com.ixsalia.member.report.MemberChargeDetailRecord
import com.ixsalia.newopentable.OrderDetailGlobals
import com.ixsalia.opentable.OrderPrint
import com.ixsalia.pos.hold.PendingFullOrderDetail
import com.ixsalia.util.CommonUtil
import com.ixsalia.util.helpers.StringUtils
import com.ixsalia.util.network.model.LqkDataResponse
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * 新开台自动结算订单
 */
object TableOrderSettlement {
    /**
     * The Disposable returned by subscribe is not kept, so the chain runs to completion with no
     * handle to cancel it.
     */
    @SuppressLint("CheckResult")
    fun settle(
        tableId: Long,
        orderId: Long,
        autoPrint: Boolean,
        autoSettle: Boolean
    ) {
        // The order load and the member lookup run here on an io thread; only the subscriber below
        // runs on the main thread.
        Observable.fromCallable {
            val tableOrderEntityApiResponse =
                OrderDetailGlobals.loadTableOrder(tableId, orderId)
            // The member stays null unless the load succeeded and the order carries a non-blank
            // nMemberID.
            var vipEntity: VipEntity? = null
            if (tableOrderEntityApiResponse.lqkResponse.isSuccess) {
                val tableOrderEntity = tableOrderEntityApiResponse.payload
                if (!StringUtils.isBlank(tableOrderEntity.nMemberID)) {
                    vipEntity = loadVipEntity(tableOrderEntity)
                }
            }
            // The response is passed on even when it failed, so the subscriber can still log it.
            Pair(tableOrderEntityApiResponse, vipEntity)
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result ->
                    try {
                        // The whole response is logged before the success check, so failed loads
                        // are traced as well.
                        TrackLogger.trackInfoLog(
                            "新开台自动结算订单 " + tableId + "-" + orderId,
                            result.first.toString()
                        )
                        // A failed load neither prints nor settles anything.
                        if (result.first.lqkResponse.isSuccess) {
                            // Printing runs before settling. printOrderDetail catches its own
                            // exceptions, so a print failure does not stop the settlement.
                            if (autoPrint) {
                                //自动打印单据
                                printOrderDetail(result)
                            }
                            if (autoSettle) {
                                //自动结算单据
                                settleTableOrder(
                                    result.first.payload,
                                    result.second,
                                    tableId,
                                    orderId
                                )
                            }
                        }
                    } catch (e: Exception) {
                        // This catches exceptions thrown while settling, such as the non-null
                        // assertion on a null payload. Errors from the background callable go to
                        // the error lambda instead.
                        TrackLogger.logThrowable(e)
                    }
                }
            ) { error -> TrackLogger.logThrowable(error) }
    }

    /**
     * Parses the order's vipInfo JSON and needs both nShopID and _id in it. Otherwise, or on any
     * parse error such as blank vipInfo, the method returns null and logs the exception.
     */
    private fun loadVipEntity(tableOrderEntity: TableOrderEntity): VipEntity? {
        var vipEntity: VipEntity? = null
        try {
            val vipJSONObject = JSONObject(tableOrderEntity.vipInfo)
            if (vipJSONObject.has("nShopID") && vipJSONObject.has("_id")) {
                val nShopID = StringUtils.toLong(vipJSONObject.getString("nShopID"))
                val vipId = StringUtils.toLong(vipJSONObject.getString("_id"))
                val pm = PreferenceManager2(RootApplication.getInstance2())
                try {
                    // With members enabled, the member is queried through
                    // MemberChargeDetailRecord; otherwise it is read from the local VipDao.
                    if (pm.isMemberEnabled) {
                        // An nShopID of 0 falls back to the preference shop id; for example,
                        // vipInfo with nShopID "0" queries with pm.shopId as a string.
                        val string_nShopId = if (nShopID != 0L) "" + nShopID else "" + pm.shopId
                        vipEntity = MemberChargeDetailRecord.queryMember(vipId.toString(), string_nShopId)
                    } else {
                        val vipDao = VipDao(RootApplication.getInstance2())
                        try {
                            vipEntity = vipDao.findVip(vipId.toString())
                        } finally {
                            // The DAO is closed even when findVip throws.
                            vipDao.close()
                        }
                    }
                } finally {
                    // The preference manager is closed on every path, including exceptions from
                    // the member query.
                    pm.close()
                }
            }
        } catch (e: Exception) {
            TrackLogger.logThrowable(e)
        }
        return vipEntity
    }

    /**
     * 判断是否开启会员价
     */
    private fun isVipDiscountOpen(
        vipEntity: VipEntity?,
        tableOrderEntity: TableOrderEntity
    ): Boolean {
        // Member pricing applies only when a member was found, vipInfo has a "set" object,
        // isOpenDiscount is true and discountMode equals 1. A missing key makes getBoolean or
        // getInt throw, which is logged and yields false.
        try {
            if (vipEntity != null && !StringUtils.isBlank(tableOrderEntity.vipInfo)) {
                val vipJSONObject = JSONObject(tableOrderEntity.vipInfo)
                if (vipJSONObject.has("set")) {
                    val setJSONObject = vipJSONObject.getJSONObject("set")
                    return setJSONObject.getBoolean("isOpenDiscount") && setJSONObject.getInt("discountMode") == 1
                }
            }
        } catch (e: Exception) {
            TrackLogger.logThrowable(e)
        }
        return false
    }


    /**
     * 打印订单详情
     */
    private fun printOrderDetail(pair: Pair<LqkDataResponse<TableOrderEntity>, VipEntity?>) {
        // Only the order header and its base products go to the printout; modify entries are not
        // added to it.
        try {
            val order = pair.first.payload
            val pendingFullOrderDetail = PendingFullOrderDetail()
            pendingFullOrderDetail.header = order.header
            if (!StringUtils.isBlank(order.orderNote)) {
                // A non-blank order note becomes the single entry of the header's notes list.
                pendingFullOrderDetail.header.notes =
                    ArrayList(
                        listOf(
                            order.orderNote
                        )
                    )
            }
            pendingFullOrderDetail.baseProducts = order.baseProducts
            OrderPrint.createOrderToPrint(
                RootApplication.getInstance2(),
                pendingFullOrderDetail,
                false,
                2
            )
        } catch (e: Exception) {
            TrackLogger.logThrowable(e)
        }
    }

    /**
     * settle passes the payload here, which may be null; the assertion further down throws for a
     * null order.
     */
    fun settleTableOrder(
        tableOrderEntit: TableOrderEntity?,
        vipEntity: VipEntity?,
        tableId: Long,
        orderId: Long
    ) {
        if (tableOrderEntit != null) {
            // The state is set before buildOrderJson runs, so the JSON's settlementOrderType is 4.
            tableOrderEntit.tableOrderSettlementState = 4
        }
        val tableOrderJSON = buildOrderJson(tableOrderEntit)
        if (tableOrderEntit != null && tableOrderEntit.header != null) {
            // This JSON is what buildSettlementEntity later copies into actualPerson.
            tableOrderEntit.header.tableInfo = tableOrderJSON
        }
        // A null order throws a NullPointerException here; when called from settle, that exception
        // is caught and logged there.
        OrderDetailGlobals.prepareOrder(tableOrderEntit!!)
        val settlementEntity = buildSettlementEntity(
            tableOrderEntit,
            vipEntity
        )
        // buildSettlementEntity returns null only after catching an exception, so nothing is
        // submitted in that case.
        if (settlementEntity == null) {
            TrackLogger.trackInfoLog("新开台自动结算订单 " + tableId + "-" + orderId, "settlementEntityFail")
            return
        }
        val settlementSyncTask = SettlementSyncTask(
            RootApplication.getInstance2(),
            settlementEntity,
            false,
            object : SettlementCallback {
                // Every callback below only writes a log entry tagged with tableId-orderId;
                // onComplete and onRetry log the same label.
                override fun onSettlementReady(
                    settementEntity: PosActivitySettementEntity,
                    useTableOrderEntityInfo: Boolean
                ) {
                    TrackLogger.trackInfoLog(this@TableOrderSettlement.toString() + ".TAG " + tableId + "-" + orderId, "settlementSuccess")
                }

                override fun onComplete() {
                    TrackLogger.trackInfoLog("新开台自动结算订单 " + tableId + "-" + orderId, "retrySettlementByChainMember")
                }

                override fun onProductSync() {
                    TrackLogger.trackInfoLog("新开台自动结算订单 " + tableId + "-" + orderId, "syncData")
                }

                override fun onRetry() {
                    TrackLogger.trackInfoLog("新开台自动结算订单 " + tableId + "-" + orderId, "retrySettlementByChainMember")
                }

                override fun onFinished() {
                    TrackLogger.trackInfoLog("新开台自动结算订单 " + tableId + "-" + orderId, "settlementSuccessFail")
                }

                override fun onOrderFailed(
                    orderNo: String,
                    errorMessage: String
                ) {
                    TrackLogger.trackInfoLog(
                        "新开台自动结算订单 " + tableId + "-" + orderId,
                        "settlementVipUploadFail "
                                + orderNo + " " + errorMessage
                    )
                }
            })
        // The task runs on an io thread, so this method returns before the settlement finishes.
        Schedulers.io().scheduleDirect(settlementSyncTask)
    }

    /**
     * 构建订单详情json
     */
    private fun buildOrderJson(order: TableOrderEntity?): String {
        // A null order yields an empty string, which then goes nowhere because the caller skips
        // storing it.
        if (order == null) {
            return ""
        }
        try {
            // Only JSONException is caught, so a null header or createTime throws out of this
            // method to its caller.
            return JSONObject()
                .put("settlementOrderType", order.tableOrderSettlementState) //结算订单类型
                .put("orderId", order.id) //订单Id
                .put("createTime", order.header.createTime.time) //创建时间
                .put("tableTitle", order.header.tableTitle) //台号名称
                .put("actual_person", StringUtils.toInt(order.person)) //实际人数
                .put("drawerID", StringUtils.toLong(order.header.drawerID)) //班次ID
                .put("drawerName", order.header.drawerName) //班次名称
                .put("settlementID", StringUtils.toLong(order.header.settlementID)) //结算单ID
                .toString()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return ""
    }

    fun buildSettlementEntity(
        tableOrderEntity: TableOrderEntity,
        vipEntity: VipEntity?
    ): PosActivitySettementEntity? {
        // The attribute setting is read outside the try block, so a failure here propagates
        // instead of yielding null.
        val useCase = GetAttributeSettingUseCase()
        val attributeSetting = useCase.execute(GetAttributeSettingUseCase.RequestValues()).setting
        // This is null whenever an exception is thrown while building the entity.
        var posActivitySettementEntity: PosActivitySettementEntity? = null
        try {
            val products: ArrayList<PosActivityProductEntity> = ArrayList()
            // Member pricing is decided once and applied to every base and modify-entry product
            // alike.
            val isVipDiscountOpen = isVipDiscountOpen(vipEntity, tableOrderEntity)
            for (product in tableOrderEntity.baseProducts) {
                val productCartItem = ProductCartItem(product)
                val posActivityProductEntity = productCartItem.product
                if (isVipDiscountOpen) {
                    // With member pricing on, salesPrice is replaced by memberPrice and
                    // calculationValueAmount recomputes the line amounts from it.
                    posActivityProductEntity.salesPrice = posActivityProductEntity.memberPrice
                    posActivityProductEntity.calculationValueAmount()
                }
                products.add(posActivityProductEntity)
            }
            // Products from each modify entry are appended after the base products, in entry
            // order.
            for (tableOrder in tableOrderEntity.modifyEntries) {
                for (product in tableOrder.products) {
                    val productCartItem = ProductCartItem(product)
                    val posActivityProductEntity = productCartItem.product
                    if (isVipDiscountOpen) {
                        posActivityProductEntity.salesPrice = posActivityProductEntity.memberPrice
                        posActivityProductEntity.calculationValueAmount()
                    }
                    products.add(posActivityProductEntity)
                }
            }
            // In timer mode a synthetic table-fee line is added, priced at tableAmount. Its tax
            // flag is 0 when the configuration is tax exempt and 1 otherwise.
            if (tableOrderEntity.isOpenTimer) {
                //如果是计时模式需要
                val productName = RootApplication.getAppResources()
                    .getString(R.string.tv_table_cost) //桌台费用
                val tableAmount = StringUtils.toDouble(tableOrderEntity.tableAmount)
                val appConfiguration = LQKConfiguration.getInstance()
                val productEntit = ProductEntity(
                    6,
                    productName,
                    "",
                    tableAmount,
                    1000.0,
                    600001,
                    (if (appConfiguration.isTaxExempt()) 0 else 1).toLong(),
                    "",
                    StringUtils.toDouble(tableOrderEntity.tableAmount),
                    "",
                    StringUtils.toDouble(tableOrderEntity.tableAmount)
                )
                productEntit.dateTime = System.currentTimeMillis()
                val productCartItem = ProductCartItem(
                    PosActivityProductEntity(
                        productEntit,
                        attributeSetting
                    ).also {
                        // The fee line gets oid 1 and is flagged as coming from a pending order.
                        it.oid = 1
                        it.isFromPendingOrder = true
                    }
                )
                products.add(productCartItem.product)
            }
            // The discount is a percentage where 100 means no discount, and each activity's
            // "discount" compounds onto it. For example, activities of 90 and 80 give
            // 100/100*90/100*100 = 90, then 90/100*80/100*100 = 72.
            var discount = 100.0
            val activities = tableOrderEntity.activities
            if (!StringUtils.isBlank(activities)) {
                try {
                    val activityArray = JSONArray(activities)
                    for (i in 0 until activityArray.length()) {
                        val activity = activityArray.getJSONObject(i)
                        discount =
                            discount / 100.0 * StringUtils
                                .toDouble(
                                    activity.getString(
                                        "discount"
                                    )
                                ) / 100.0 * 100.0
                    }
                } catch (e: Exception) {
                    // A malformed activity stops the loop, keeping the discount compounded so far,
                    // and the raw activities string is logged.
                    TrackLogger.logThrowable(e)
                    TrackLogger.trackInfoLog("activities", activities)
                }
            }
            val productsCopy = CommonUtil.copyList(products)
            posActivitySettementEntity = PosActivitySettementEntity(
                true,
                productsCopy,
                StringUtils.toDouble(tableOrderEntity.saleAmount) / (discount / 100.0),
                discount
            )
            posActivitySettementEntity.returnType = 0
            posActivitySettementEntity.orderNo = tableOrderEntity.payOrderNo
            posActivitySettementEntity.orderCreateTime = System.currentTimeMillis()
            posActivitySettementEntity.vipEntity = vipEntity
            posActivitySettementEntity.isNeedUpdateVip = false
            posActivitySettementEntity.isNeedDownVipData = true
            posActivitySettementEntity.pointsDeduction = 0.0 //会员积分抵扣
            posActivitySettementEntity.amountRounding = 0.0 //自动抹零
            posActivitySettementEntity.orderSource = 17 //订单来源
            posActivitySettementEntity.isPack = false //是否打包
            posActivitySettementEntity.isOrderReceipts = true //是否打印订单小票
            posActivitySettementEntity.isKitchenReceipts = false //是否打印厨房小票
            posActivitySettementEntity.setAmountServiceCharge(0.0) //服务费
            // When the entity is built through settleTableOrder, this is the JSON summary from
            // buildOrderJson, not a plain person count.
            posActivitySettementEntity.actualPerson = tableOrderEntity.header.tableInfo
            // Payment types are derived from the header's first pay type and the received amount,
            // then appended to the entity's list.
            val strings = PosControl.getOnLineOrderPayType(
                tableOrderEntity.header.firstPayType,
                tableOrderEntity.header.firstPayTypeName,
                StringUtils.toDouble(tableOrderEntity.receivedAmount)
            )
            posActivitySettementEntity.payTypeList.addAll(strings)
            posActivitySettementEntity.receivedAmount =
                StringUtils.toDouble(tableOrderEntity.receivedAmount)
            // The table number is parsed to a long once for the numeric field and again for its
            // string form.
            posActivitySettementEntity.openTableNumbers =
                StringUtils.toLong(tableOrderEntity.header.tableNumber) //台号
            posActivitySettementEntity.tableNumbers =
                "" + StringUtils.toLong(tableOrderEntity.header.tableNumber) //台号
            posActivitySettementEntity.openTableOrderNo = tableOrderEntity.header.orderNo
            posActivitySettementEntity.openTableName = tableOrderEntity.header.tableTitle
        } catch (e: Exception) {
            e.printStackTrace()
            posActivitySettementEntity = null
        }
        return posActivitySettementEntity
    }
}
