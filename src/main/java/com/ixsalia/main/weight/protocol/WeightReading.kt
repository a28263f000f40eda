/*
 * Holds one parsed scale reading, with optional price fields, the raw hex dump and
 * protocol-specific extras.
 */
package com.ixsalia.main.weight.protocol

import java.time.Instant

/**
 * 重量读数
 */
data class WeightReading(
    val weight: Double,                           // 重量值
    val unit: WeightUnit,                         // 单位
    val status: WeightStability,                  // 稳定状态
    val timestamp: Instant,                       // 时间戳
    val unitPrice: Double? = null,                // 单价
    val totalPrice: Double? = null,               // 总价
    val amount: Double? = null,                   // 金额
    val hexDump: String? = null,                  // 原始数据(十六进制)
    val protocolDescription: String? = null,      // 协议描述
    val extra: Map<String, Any> = emptyMap()      // 额外信息
) {
    override fun toString(): String {
        val parts = mutableListOf<String>()
        // Renders as, for example, "1.5600 kg | 单价: 14.6 | 稳定 | <instant>". It leaves out amount,
        // hexDump, protocolDescription and extra, and the decimal separator follows the default
        // locale.
        parts.add("%.4f ${unit.symbol}".format(weight))
        if (unitPrice != null) parts.add("单价: $unitPrice")
        if (totalPrice != null) parts.add("总价: $totalPrice")
        parts.add(status.description)
        parts.add(timestamp.toString())
        return parts.joinToString(" | ")
    }
}
