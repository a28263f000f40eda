/*
 * Immutable record of an opened table with its order, area, timer, billing and head-count fields.
 */
package com.ixsalia.entity

data class NewOpenTableInfo (
    val tableId: Long,
    val tableName: String,
    val areaName: String,
    val openTableName: String,
    val orderId: Long,
    val isOpenTimer: Boolean,
    val billingStartTime: Long,
    val billingEndTime: Long,
    val customizeName: String,
    val settlementTableOrderType: Int,
    val tableTimeCostCalculationAmount: Double,
    val actualPerson: Int,
    val isLocal: Boolean,
    val tableInfo: String,
    val orderNo: String,
    val createTime: Long
) {
    /**
     * Builds a record from only the table id, open-table name, order number, local flag, create
     * time and table info; the names become empty strings, ids, times, counts and amount become
     * zero, and the timer is off.
     */
    constructor(tableId: Long, openTableName: String, orderNo: String, isLocal: Boolean, createTime: Long, tableInfo: String):this(
        tableId, "", "", openTableName, 0, false, 0, 0, "", 0, 0.0, 0, isLocal, tableInfo, orderNo, createTime)
}
