package com.ixsalia.entity

/**
 * @param orderId 订单id
 * @param orderType 订单类型
 * @param messageType 消息类型
 * @param serialNumber 订单日均流水号
 * @param createTime 取单消息产生时间戳
 * @param messageData 消息内容
 */
data class TakePrintMessageEntity(
    val orderId: String,
    val orderType: String,
    @OrderMessageType val messageType: String,
    val serialNumber: String,
    val createTime: Long,
    val messageData: String?,
) {

    /**
     * The empty companion object lets extension functions be declared on TakePrintMessageEntity
     * itself.
     */
    companion object

    /**
     * 消息类型
     */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class OrderMessageType
}
