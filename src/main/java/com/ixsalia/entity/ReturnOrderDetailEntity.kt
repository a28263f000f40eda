/*
 * Immutable record of one operation on an order's return, holding the pay types before and after
 * it, the order's settlement report, member and buyer data, and payment flags.
 */
package com.ixsalia.entity

import com.ixsalia.db.entity.BpartnerDocEntity
import com.ixsalia.db.entity.PosActivityPayTypeItem
import com.ixsalia.report.models.OrderSettlementReport

/**
 * newPayType and bpartnerDocEntity may be null, while selectedPayType and productDocEntity are
 * always set.
 */
data class ReturnOrderDetailEntity(
    val isDelete: Boolean,//商品是否被删除
    val newPayType: PosActivityPayTypeItem?,//操作之后的付款类型
    val selectedPayType: PosActivityPayTypeItem,//操作之前的付款类型
    val operationType: Int,
    val payTypeID: Int,
    val mSalesOrderNo: String,
    val mOrderNo: String,
    val productDocEntity: OrderSettlementReport,
    val isOnlineMember: Boolean,

    val mOrderTime: String,//订单时间
    val isUserCashReturn: Boolean,
    val bpartnerDocEntity: BpartnerDocEntity?,
    val isCombinationPayment: Boolean
)
