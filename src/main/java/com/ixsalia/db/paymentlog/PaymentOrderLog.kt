/*
 * Room entity holding one processing record per order per shop. The unique index on shopId and
 * orderNo lets a REPLACE insert overwrite an earlier record for the same order. The shopId and
 * updateTime index serves the newest-first paged query.
 */
package com.ixsalia.db.paymentlog

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import java.io.Serializable

/**
 * 支付订单处理记录
 */
@Entity(
    tableName = "payment_order_log",
    indices = [
        Index(value = ["shopId", "orderNo"], unique = true),
        Index(value = ["shopId", "updateTime"]),
        Index(value = ["requestId"])
    ]
)
/**
 * With id left at 0, Room assigns a new id on insert. After a replace the record therefore gets a
 * fresh id.
 */
data class PaymentOrderLog(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    /**
     * 店铺主键（用于多店隔离）
     */
    val shopId: String,
    /**
     * 流水编号（天然去重）
     */
    val orderNo: String,
    /**
     * 请求流水编号
     */
    val requestId: String,
    /**
     * 处理状态（1=成功，2=失败）
     */
    val status: Int,
    /**
     * 失败原因
     */
    val reason: String,
    /**
     * 处理记录文本
     */
    val logText: String,
    /**
     * 创建时间
     */
    val createTime: Long,
    /**
     * 更新时间（毫秒）
     */
    val updateTime: Long
) : Serializable {
    /**
     * These are the values stored in status.
     */
    companion object {
        const val STATUS_SUCCESS = 1
        const val STATUS_FAILED = 2
    }

    /**
     * The output includes the full logText.
     */
    override fun toString(): String {
        return "PaymentOrderLogEntity(id=$id, shopId=$shopId, orderNo=$orderNo, requestId=$requestId, status=$status, reason=$reason, logText=$logText, createTime=$createTime, updateTime=$updateTime)"
    }
}
