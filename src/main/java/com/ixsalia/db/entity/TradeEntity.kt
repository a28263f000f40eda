/*
 * Holds one trade's amounts, timestamps and identifiers, plus customer, cashier and delivery text,
 * each starting at zero or an empty string. Callers fill it through the public setters,
 * fillDefaults supplies missing times, and copy builds a separate instance with the same values.
 * Properties with private setters, such as createTime, finishTime, payMethod and invoiceNo, can be
 * assigned only inside the class, so fillDefaults and copy are the paths that write them.
 */
package com.ixsalia.db.entity

class TradeEntity {
    /**
     * Amount properties without a declared type are inferred as Double from their 0.0
     * initializers.
     */
    var originalAmount = 0.0
    var createdBy: Long = 0
        private set
    var finishTime: Long = 0
        private set
    var paymentTime: Long = 0
    var printTime: Long = 0
    var refundTime: Long = 0
    var syncTime: Long = 0
    var deliveryTime: Long = 0
    var cashAmount = 0.0
    var cardAmount = 0.0
    var wechatAmount = 0.0
    var alipayAmount = 0.0
    var memberAmount = 0.0
    var shopId: Long = 0
        set
    var createTime: Long = 0
        private set
    var userId: Long = 0
        set
    var serverId: Long = 0
        set
    var localId: Long = 0
        set
    var sequence: Long = 0
        set
    var payAmount = 0.0
        set
    var changeAmount = 0.0
        private set
    var cashPaid = 0.0
        set
    var version: Long = 0
        set
    var discountRate = 0.0
    var taxRate = 0.0
    var serviceFee = 0.0
    var totalAmount = 0.0
    var printCount: Long = 0
    var paidTime: Long = 0
    var closeTime: Long = 0
    var openTime: Long = 0
        private set
    var operatorId: Long = 0
    var rawAmount = 0.0
    var status: Long = 0
    var memo: String? = ""
    var sourceName: String? = ""
    var tableNo: String? = ""
    var customerName: String? = ""
    var customerPhone: String? = ""
    var cashierName: String? = ""
    var cashierCode: String? = ""
    var sendAddress: String? = ""
    var sendPhone: String? = ""
    var deliveryNote: String? = ""
    var serviceNote: String? = ""
    var extraInfo: String? = ""
    var payMethod: String? = ""
        private set
    var invoiceNo: String? = ""
        private set
    var orderNo: String? = ""

    /**
     * 传入原始毫秒时间戳，如果是个0，就用传入的时间，如果不是0，就不变
     *
     * @param createTime 开始时间
     * @param paidTime   结束时间
     * @param platform   平台
     */
    fun fillDefaults(createTime: Long, paidTime: Long, platform: String) {
        // paidTime and createTime are replaced only while they are 0, so a stored value wins: a
        // trade whose paidTime is 0 takes the argument, and one already holding a time keeps it.
        if (this.paidTime == 0L) {
            this.paidTime = paidTime
        }
        if (this.createTime == 0L) {
            this.createTime = createTime
        }
        // When finishTime is unset, it takes the current clock time in milliseconds rather than a
        // passed value.
        if (finishTime == 0L) {
            finishTime = System.currentTimeMillis()
        }
        // The platform argument is written into invoiceNo on every call, replacing any earlier
        // value.
        this.invoiceNo = platform
    }

    /**
     * Builds a fresh TradeEntity and assigns each of the 49 properties from this one; strings are
     * immutable, so sharing them keeps the copy independent. Because it runs inside the class, it
     * can set the privately settable fields that a caller could not. Any property added later must
     * also be added here, or the copy keeps that property's default value.
     */
    fun copy(): TradeEntity {
        return TradeEntity().also {
            it.shopId = this.shopId
            it.createTime = this.createTime
            it.userId = this.userId
            it.serverId = this.serverId
            it.localId = this.localId
            it.sequence = this.sequence
            it.memo = this.memo
            it.payAmount = this.payAmount
            it.changeAmount = this.changeAmount
            it.version = this.version
            it.discountRate = this.discountRate
            it.taxRate = this.taxRate
            it.serviceFee = this.serviceFee
            it.totalAmount = this.totalAmount
            it.printCount = this.printCount
            it.paidTime = this.paidTime
            it.orderNo = this.orderNo
            it.closeTime = this.closeTime
            it.openTime = this.openTime
            it.status = this.status
            it.sourceName = this.sourceName
            it.tableNo = this.tableNo
            it.operatorId = this.operatorId
            it.customerName = this.customerName
            it.customerPhone = this.customerPhone
            it.rawAmount = this.rawAmount
            it.cashierName = this.cashierName
            it.cashierCode = this.cashierCode
            it.cashPaid = this.cashPaid
            it.payMethod = this.payMethod
            it.originalAmount = this.originalAmount
            it.createdBy = this.createdBy
            it.finishTime = this.finishTime
            it.invoiceNo = this.invoiceNo
            it.sendAddress = this.sendAddress
            it.sendPhone = this.sendPhone
            it.deliveryNote = this.deliveryNote
            it.serviceNote = this.serviceNote
            it.extraInfo = this.extraInfo
            it.paymentTime = this.paymentTime
            it.printTime = this.printTime
            it.refundTime = this.refundTime
            it.syncTime = this.syncTime
            it.deliveryTime = this.deliveryTime
            it.cashAmount = this.cashAmount
            it.cardAmount = this.cardAmount
            it.wechatAmount = this.wechatAmount
            it.alipayAmount = this.alipayAmount
            it.memberAmount = this.memberAmount
        }
    }
}
