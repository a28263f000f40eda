/*
 * Describes one table order as a PendingFullOrderDetail subtype, with a default for every field so
 * an instance can be built with no arguments. Billing start and end times, settlement state and
 * computed time cost are var and can change in place; other fields change only through copy.
 */
package com.ixsalia.entity

import com.ixsalia.pos.hold.PendingFullOrderDetail

/**
 * The var fields count in data-class equals and hashCode, so changing them alters an instance's
 * hash after it is stored in a set or map.
 */
data class TableOrderEntity(
    val id: Long = 0L,
    val orderStatus: Int = 0,
    val person: String = "",
    val hourFee: Double = 0.0,
    val feeType: Int = 1,
    val orderTime: Long = 0L,
    var billingStartTime: Long = 0L,
    var billingEndTime: Long = 0L,
    val elapsedTime: String = "",
    var tableOrderSettlementState: Int = 0,
    var tableTimeCostCalculationAmount: Double = 0.0,
    val isOpenTimer: Boolean = true,
    val customizeName: String = "",
    val payOrderNo: String = "",
    val saleAmount: String = "",
    val tableAmount: String = "",
    val rebateAmount: String = "",
    val vipInfo: String = "",
    val nMemberID: String = "",
    val vipDiscountAmount: String = "",
    val receivedAmount: String = "",
    val activities: String = "",
    val tableEntity: TableEntity2 = TableEntity2(),
    val tableNumberList: List<TableNumberEntity2> = ArrayList(),
    val orderNote: String = "",
    /** 桌号的流水号（台号后的序号），开台时服务器给出 */
    val serialNumber: String = "",
) : PendingFullOrderDetail()
