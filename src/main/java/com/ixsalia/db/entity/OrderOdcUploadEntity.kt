/*
 * Holds one order row prepared for ODC upload and gives it value semantics by hand: two instances
 * are equal only when all seven fields match, and hashCode mixes the same fields so equal objects
 * hash alike.
 */
package com.ixsalia.db.entity

/** Order detail used for ODC upload. */
class OrderOdcUploadEntity(
    val id: Long,
    val orderNo: String,
    private val selfConversionOrderNo: String,
    val sProductName: String,
    val receivedAmount: Double,
    val dateTime: Long,
    val physicalInventoryId: Long?
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OrderOdcUploadEntity) return false
        // receivedAmount is compared with compareTo, so two NaN amounts count as equal while 0.0
        // and -0.0 do not.
        return id == other.id &&
            orderNo == other.orderNo &&
            selfConversionOrderNo == other.selfConversionOrderNo &&
            sProductName == other.sProductName &&
            receivedAmount.compareTo(other.receivedAmount) == 0 &&
            dateTime == other.dateTime &&
            physicalInventoryId == other.physicalInventoryId
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + orderNo.hashCode()
        result = 31 * result + selfConversionOrderNo.hashCode()
        result = 31 * result + sProductName.hashCode()
        result = 31 * result + receivedAmount.hashCode()
        result = 31 * result + dateTime.hashCode()
        // A null physicalInventoryId adds 0, so the hash stays defined when there is no inventory
        // link.
        result = 31 * result + (physicalInventoryId?.hashCode() ?: 0)
        return result
    }

    /**
     * Some labels differ from the property names; for example, receivedAmount prints as fReceived.
     */
    override fun toString(): String =
        "OrderOdcUploadEntity(id=$id, orderNo=$orderNo, selfConversionOrderNo=$selfConversionOrderNo, sProductName=$sProductName, fReceived=$receivedAmount, nDateTime=$dateTime, nPhysicalInventoryID=$physicalInventoryId)"
}
