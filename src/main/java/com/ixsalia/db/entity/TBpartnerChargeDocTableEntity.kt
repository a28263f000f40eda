/*
 * Describes a charge document exchanged as JSON through a generated Moshi adapter, mostly as
 * mutable fields with defaults of 0, 0.0 or empty text. setOperatorId turns setting text into a
 * numeric operator, and initSyncInfo fills the timestamps that are still 0, stamps the sync time
 * with the device clock once, and always replaces the platform.
 */
package com.ixsalia.db.entity

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class TBpartnerChargeDocTableEntity {
    var docId //单据id
            : Long = 0
    var docNo //单号
            : String? = ""
    var shopId //机构id
            : Long = 0
    var payerId //付款人编号
            : Long = 0

    val payerPhone: String? = "" //付款手机
    var payerName: String? = "" //付款人姓名
    val payerAddress: String? = "" //付款人地址
    val payerCard: String? = "" //付款人身份证号
    val payerBank: String? = "" //付款人银行卡
    val receiverId //收款人ID
            : Long = 0
    val chargeAmount //收款金额
            : Double = 0.0
    var paidAmount = 0.0
    var discountAmount //优惠金额
            = 0.0
    var taxAmount = 0.0
    var netAmount //最终收款金额
            = 0.0

    var status: Long = 0
    var seqNo: Long = 0
    var payType //支付方式
            : Long = 0

    var payAmount = 0.0
    var billId //账号ID
            : Long = 0
    var orderId //关联订单号
            : Long = 0
    var comment: String? = ""
    var memo: String? = ""

    var sourceId //关联单号
            : Long = 0

    var settledAmount //待结算金额
            = 0.0
    var prepaidAmount //预付款金额
            = 0.0
    var balanceAmount //余额
            = 0.0

    var remark //备注
            : String? = ""
    var operatorId //操作员id
            : Long = 0

    /** The operator as the settings give it (text); a text that is no number leaves 0. */
    fun setOperatorId(id: String?) {
        // Trims first: " 42 " gives 42, while null, empty text or "abc" give 0.
        operatorId = id?.trim()?.toLongOrNull() ?: 0
    }
    var createTime: Long = 0
        private set
    var updateTime: Long = 0
    val version: Long = 0
    var syncTime: Long = 0
    var platform: String? = ""
        private set
    /**
     * Takes createTime before updateTime; a value already set wins, so a createTime of 5 stays 5
     * when 9 is passed.
     */
    fun initSyncInfo(createTime: Long, updateTime: Long, platform: String) {
        if (this.updateTime == 0L) {
            this.updateTime = updateTime
        }
        if (this.createTime == 0L) {
            this.createTime = createTime
        }
        if (syncTime == 0L) {
            syncTime = System.currentTimeMillis()
        }
        // Unlike the times, the platform is overwritten on every call.
        this.platform = platform
    }
}
