package com.ixsalia.util.helpers

import java.math.BigDecimal
import java.math.RoundingMode

/** Number helpers of the settlement report: rounding to a number of decimals, lenient parsing, blank text. */
object ValueUtils {
    /** value rounded half up to digits decimals: round(0.125, 2.0) is 0.13. */
    @JvmStatic
    fun round(value: Double, digits: Double): Double {
        if (value.isNaN() || value.isInfinite()) return value
        return BigDecimal.valueOf(value).setScale(digits.toInt(), RoundingMode.HALF_UP).toDouble()
    }

    /** The number the text holds (grouping commas allowed); 0 when it holds none. */
    fun parseNumber(text: String?): Double {
        return text?.replace(",", "")?.trim()?.toDoubleOrNull() ?: 0.0
    }

    @JvmStatic
    fun isBlank(text: String?): Boolean = text == null || text.isBlank()
}
