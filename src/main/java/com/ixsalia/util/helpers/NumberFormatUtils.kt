/*
 * Formats doubles with a fixed number of fraction digits and rewrites decimal strings in plain
 * notation.
 */
package com.ixsalia.util.helpers

import com.ixsalia.util.AppGlobals
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat

object NumberFormatUtils {
    @JvmField
    val instance = this

    fun formatDefault(value: Double): String {
        return format(value, AppGlobals.decimalDigits)
    }

    fun format(value: Double, decimalDigits: Int): String {
        // Equal min and max fraction digits give format(3.0, 2) = "3.00" and format(1.5, 0) = "2".
        val decimalFormat = DecimalFormat("0")
        decimalFormat.maximumFractionDigits = decimalDigits
        decimalFormat.minimumFractionDigits = decimalDigits
        decimalFormat.minimumIntegerDigits = 1
        decimalFormat.roundingMode = RoundingMode.HALF_UP
        return decimalFormat.format(value)
    }

    fun normalize(decimal: String): String {
        var decimalNormalized = "0"
        try {
            // "1E+3" becomes "1000"; unparsable text leaves "0".
            decimalNormalized = BigDecimal(decimal).toPlainString()
        } catch (ex: NumberFormatException) { }
        return decimalNormalized
    }
}
