/*
 * Parses a frame in which a binary header and trailer wrap an ASCII payload such as "S-
 * 12.345kg". Only letters, digits, '.', '-', '+' and spaces are kept. An optional leading status
 * letter then sets stability, the first decimal number after it is the weight, and the letters
 * that follow that number choose the unit.
 */
package com.ixsalia.main.weight.protocol

import java.time.Instant

/**
 * 混合二进制协议解析器
 *
 * 处理"二进制头尾 + ASCII载荷"的混合格式，只保留载荷中的可读字符
 *
 * 载荷示例： "S-   12.345kg"
 */
class MixedBinaryProtocolParser : ProtocolParser {

    companion object {
        /**
         * A decimal point is required, so a payload like "12kg" finds no weight and parse throws.
         */
        private val WEIGHT_PATTERN = Regex("""([+-]?\d+\.\d+)""")
        private val STATUS_PATTERN = Regex("""^([A-Z])-""")
    }

    override val protocol = Protocol.MIXED_BINARY

    fun parse(rawBytes: ByteArray): WeightReading {
        // 提取 ASCII 可读内容
        val asciiText = extractAsciiText(rawBytes)

        // 解析状态
        val statusMatch = STATUS_PATTERN.find(asciiText)
        val statusChar = statusMatch?.groupValues?.get(1) ?: "?"
        // W counts as stable, the same as S. Any other letter, or no prefix at all (status "?"),
        // gives UNKNOWN.
        val stability = when (statusChar) {
            "S", "W" -> WeightStability.STABLE
            "U" -> WeightStability.UNSTABLE
            else -> WeightStability.UNKNOWN
        }

        // 解析重量值
        val weightMatch = WEIGHT_PATTERN.find(asciiText, statusMatch?.range?.last?.plus(1) ?: 0)
            ?: throw IllegalArgumentException(
                "混合协议秤: 未找到重量数据, ascii='$asciiText'"
            )

        // The search starts after the status prefix, so in "S-12.345" the status dash is not
        // taken as a minus sign.
        val weightValue = weightMatch.groupValues[1].toDouble()

        // 解析单位
        val unitSuffix = asciiText
            .substringAfter(weightMatch.value)
            .trim()
            .filter { it.isLetter() }
            .trimEnd('h', 'H', 'l', 'L')  // 去除末尾的 h/l 字符

        // For "12.345kg" the suffix is "kg", which maps to KG; an unrecognised suffix also falls
        // back to KG.
        val unit = WeightUnit.fromSymbol(unitSuffix)

        return WeightReading(
            weight = weightValue,
            unit = unit,
            status = stability,
            timestamp = Instant.now(),
            hexDump = rawBytes.toHex(),
            protocolDescription = description,
            extra = mapOf("rawStatusChar" to statusChar)
        )
    }

    /**
     * 从字节数组中提取 ASCII 可读字符
     */
    private fun extractAsciiText(bytes: ByteArray): String {
        return bytes
            .map { it.toInt().toChar() }
            .filter { c -> c.isLetterOrDigit() || c == '.' || c == '-' || c == ' ' || c == '+' }
            .joinToString("")
            .trim()
    }
}
