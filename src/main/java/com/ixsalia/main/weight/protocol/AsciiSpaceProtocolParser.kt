/*
 * Parses one ASCII frame of whitespace-separated fields into a WeightReading. The first field is
 * an integer count scaled down by decimalPlaces, and the optional second and third fields become
 * unit price and total price. The unit is always kilograms, stability is always STABLE, and the
 * timestamp is the parse time.
 */
package com.ixsalia.main.weight.protocol

import java.nio.charset.StandardCharsets
import java.time.Instant
import kotlin.math.pow

/**
 * ASCII 空格分隔协议解析器
 *
 * 支持的格式示例：
 * - "1560 " -> 净重 1.560kg (精度0.001)
 * - "1560 14.60 2.28 " -> 净重 1.560kg, 单价 14.60, 总价 2.28
 */
class AsciiSpaceProtocolParser(
    private val decimalPlaces: Int = 3
) : ProtocolParser {

    override val protocol = Protocol.ASCII_SPACE

    fun parse(rawBytes: ByteArray): WeightReading {
        // 转 ASCII 并去除回车换行
        val textRaw = String(rawBytes, StandardCharsets.US_ASCII)
        val text = textRaw.replace("\n", "").replace("\r", "")

        // 去掉首尾空格，并按空白分割
        val parts = text.trim().split(Regex("\\s+"))

        if (parts.isEmpty()) {
            throw IllegalArgumentException(
                "ASCII秤: 无有效数据字段, raw=${rawBytes.toHex()}"
            )
        }

        // 第一段必须是净重
        val weightStr = parts[0]
        // With decimalPlaces 3, "1560" gives 1560 / 10^3 = 1.560. A field with a decimal point
        // fails toIntOrNull and throws, and so does the empty field left by blank input.
        val netWeight = weightStr.toIntOrNull()?.toDouble()?.div(10.0.pow(decimalPlaces))
            ?: throw IllegalArgumentException(
                "ASCII秤: 净重解析失败: '$weightStr'"
            )

        // 单价、总价（可选）
        val unitPrice = parts.getOrNull(1)?.toDoubleOrNull()
        // A missing or non-numeric price field becomes null rather than an error.
        val totalPrice = parts.getOrNull(2)?.toDoubleOrNull()

        return WeightReading(
            weight = netWeight,
            unit = WeightUnit.KG,  // 默认 kg
            status = WeightStability.STABLE,
            timestamp = Instant.now(),
            unitPrice = unitPrice,
            totalPrice = totalPrice,
            amount = null,
            hexDump = rawBytes.toHex(),
            protocolDescription = description
        )
    }
}
