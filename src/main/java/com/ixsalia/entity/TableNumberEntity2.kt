package com.ixsalia.entity

/**
 * One order (seat number) on a table of the new table service, as the table's order list gives it.
 */
data class TableNumberEntity2(
    val nTableID: Long = 0L,
    val nSeatId: Long = 0L,
    val sSerialNumber: String = "",
    val nOrderStatus: Int = 0,
    val nPerson: Int = 0,
    val nBusinessType: Int = 0,
    val nOperationTime: Long = 0L,
    val nExceptEndTime: Long = 0L,
    val nStartTimerTime: Long = 0L,
    val nIsOpenTiming: Boolean = false,
    val sNote: String = "",
) {
    /** The order's id: the seat record's id, the same as the table order's id. */
    val id: Long get() = nSeatId
    val numberId: Long get() = nSeatId
    val tableId: Long get() = nTableID
    /** The number shown on the table's order tabs. */
    val number: String get() = sSerialNumber
}
