package com.ixsalia.db.entity

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class TAccountDocTableEntity {
    val serverId: Long = 0 //ID
    var docId: Long = 0 //订单号
    var updateTime: Long = 0
        private set

    var orderId: Long = 0//订单id
    var tableId: Long = 0 //桌台id

    var billId: Long = 0 //账号ID

    var channelId: Long = 0 //支付渠道 账号ID

    /** Where the order came from (the settlement's order source). */
    var orderSourceId: Long = 0

    /** The opposite account: 1 for a sale, -1 for a return. */
    fun setOppAccountId(id: Long) {
        channelId = id
    }

    fun setOrderSource(source: Long) {
        orderSourceId = source
    }
    val discountAmount: Double = 0.0 //折扣金额
    val payableAmount: Double = 0.0 //应付金额
    val paidAmount: Double = 0.0 //实收金额
    val changeAmount: Double = 0.0 //找零金额
    val totalAmount: Double = 0.0 //总金额
    val status: Long = 0

    val payType //支付方式
            : Long = 0
    var taxRate //税率
            = 0.0

    var createTime: Long = 0
    var version: Long = 0 //记录版本
    val operatorId2 //操作人2(员工ID)
            : Long = 0

    var syncTime: Long = 0
        private set
    var seqNo: Long = 0
    var settleId //结算单号
            : Long = 0
    var routeId //营业单id
            : Long = 0
    val branchId //总店id
            : Long = 0
    val serialNo //序列号
            : Long = 0

    var remark //备注
            : String? = ""
    var docNo //pos单号
            : String? = ""
    var platform: String? = ""
        private set
    var memo //其他
            : String? = ""
    var payerName: String? = "" //付款人姓名

    val payerPhone: String? = "" //付款人手机号
    val payerAddress: String? = "" //付款人地址
    val payerCard: String? = "" //付款人身份证号

    /**
     * The order is updateTime then createTime, the reverse of the charge document's initSyncInfo.
     */
    fun initSyncInfo(updateTime: Long, createTime: Long, platform: String) {
        // Times already set, for example from JSON, are kept; only zero counts as unset.
        if (this.createTime == 0L) {
            this.createTime = createTime
        }
        if (this.updateTime == 0L) {
            this.updateTime = updateTime
        }
        if (syncTime == 0L) {
            // Sync time comes from the device clock in milliseconds, not from the arguments.
            syncTime = System.currentTimeMillis()
        }
        // Platform is always overwritten, even when already set.
        this.platform = platform
    }
}
