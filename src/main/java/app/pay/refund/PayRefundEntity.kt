package app.pay.refund

/**
 * 退款实体类
 *
 * @property orderNo 订单流水号
 * @property refundOrderNo 本次退款订单的流水号
 * @property amount 退款金额
 * @property payTypeId 支付方式ID
 * @property orderSource 订单来源
 */
data class PayRefundEntity(
    val orderNo: String,
    val refundOrderNo: String,
    val amount: Double,
    val payTypeId: Int,
    var orderSource: Int,
    val useType: Int
)
