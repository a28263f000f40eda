package com.ixsalia.util.helpers

import android.content.Context
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * Formats amounts and quantities for the screens, receipts and the server.
 *
 * Amounts use [amountDigits] fraction digits (the shop's amount precision) and keep trailing zeros;
 * quantities use up to [quantityDigits] digits and drop trailing zeros. "Grouped" adds thousands
 * separators. Rounding is half-up everywhere except [truncateDecimals].
 */
object NumberFormatter {
    @JvmField
    val instance = this

    /** Fraction digits of amounts; the shop settings set it at login. */
    @JvmField
    var amountDigits = 2

    /** Largest number of fraction digits of quantities and weights. */
    @JvmField
    var quantityDigits = 3

    private fun toBigDecimal(value: Any?): BigDecimal? {
        return when (value) {
            null -> null
            is BigDecimal -> value
            is Double -> if (value.isNaN() || value.isInfinite()) null else BigDecimal.valueOf(value)
            is Float -> if (value.isNaN() || value.isInfinite()) null else BigDecimal(value.toString())
            is Number -> BigDecimal.valueOf(value.toLong())
            else -> {
                val text = value.toString().trim().replace(",", "")
                if (text.isEmpty()) null else try { BigDecimal(text) } catch (e: NumberFormatException) { null }
            }
        }
    }

    private fun pattern(minDigits: Int, maxDigits: Int, grouped: Boolean): DecimalFormat {
        val format = DecimalFormat(if (grouped) "#,##0" else "0", DecimalFormatSymbols(Locale.US))
        format.minimumFractionDigits = minDigits
        format.maximumFractionDigits = maxDigits
        format.roundingMode = RoundingMode.HALF_UP
        return format
    }

    /** Formats [value] with [digits] fraction digits; amounts keep trailing zeros, quantities drop them. */
    @JvmStatic
    fun formatValueDigits(value: Any?, isAmount: Boolean, grouped: Boolean, digits: Int): String {
        val number = toBigDecimal(value) ?: BigDecimal.ZERO
        val d = if (digits < 0) 0 else digits
        return pattern(if (isAmount) d else 0, d, grouped).format(number)
    }

    @JvmStatic
    fun formatValueWithDecimals(value: Any?, isAmount: Boolean, grouped: Boolean, digits: Int): String =
        formatValueDigits(value, isAmount, grouped, digits)

    /** An amount (isAmount true) or a quantity, in the shop's precision. */
    @JvmStatic
    fun formatValueGrouped(value: Any?, isAmount: Boolean, grouped: Boolean): String =
        formatValueDigits(value, isAmount, grouped, if (isAmount) amountDigits else quantityDigits)

    @JvmStatic
    fun formatObjectGrouped(context: Context?, value: Any?, isAmount: Boolean, grouped: Boolean): String =
        formatValueGrouped(value, isAmount, grouped)

    @JvmStatic
    fun formatObject(context: Context?, value: Any?, isAmount: Boolean): String =
        formatValueGrouped(value, isAmount, false)

    /** Formats a value that reads as a number; any other text is given back as it is. */
    @JvmStatic
    fun formatOrKeep(context: Context?, value: Any?, isAmount: Boolean): String {
        if (toBigDecimal(value) == null) return value?.toString() ?: ""
        return formatValueGrouped(value, isAmount, false)
    }

    @JvmStatic
    fun format(value: Any?): String = formatValueGrouped(value, true, false)

    @JvmStatic
    fun formatAmount(value: Any?): String = formatValueGrouped(value, true, false)

    @JvmStatic
    fun formatAmount(value: Any?, isAmount: Boolean, grouped: Boolean): String = formatValueGrouped(value, isAmount, grouped)

    @JvmStatic
    fun formatDouble(value: Any?): String = formatValueGrouped(value, true, false)

    @JvmStatic
    fun formatWithPrecision(value: Any?): String = formatValueGrouped(value, true, false)

    @JvmStatic
    fun formatNumber(value: Any?, grouped: Boolean): String = formatValueGrouped(value, true, grouped)

    @JvmStatic
    fun formatGrouped(value: Any?): String = formatValueGrouped(value, true, true)

    @JvmStatic
    fun formatWithThousands(value: Any?): String = formatValueGrouped(value, true, true)

    @JvmStatic
    fun formatFixed(value: Any?, digits: Int): String = formatValueDigits(value, true, false, digits)

    /** The amount in the shop's precision without trailing zeros: 12.50 gives "12.5", 3.00 gives "3". */
    @JvmStatic
    fun formatSmart(value: Any?): String = formatValueDigits(value, false, false, amountDigits)

    @JvmStatic
    fun trimTrailingZeros(value: Any?): String {
        val number = toBigDecimal(value) ?: return value?.toString() ?: ""
        val plain = number.stripTrailingZeros().toPlainString()
        return if (plain == "-0") "0" else plain
    }

    /** Cuts (does not round) [value] to [digits] fraction digits: 2.679 with 2 gives 2.67. */
    @JvmStatic
    fun truncateDecimals(value: Double, digits: Int): Double {
        if (value.isNaN() || value.isInfinite()) return value
        return BigDecimal.valueOf(value).setScale(if (digits < 0) 0 else digits, RoundingMode.DOWN).toDouble()
    }

    /** Rounds away binary noise: 0.1 + 0.2 gives 0.3. */
    @JvmStatic
    fun normalize(value: Double): Double {
        if (value.isNaN() || value.isInfinite()) return value
        return BigDecimal(value.toString()).setScale(8, RoundingMode.HALF_UP).toDouble()
    }

    /** Money on reports: grouped, in the shop's amount precision. */
    object MoneyFormatter {
        @JvmStatic
        fun format(value: Any?): String = formatValueGrouped(value, true, true)

        /** As [formatValueDigits], with the fraction digits given. */
        @JvmStatic
        fun format(value: Any?, isAmount: Boolean, grouped: Boolean, digits: Int): String =
            formatValueDigits(value, isAmount, grouped, digits)
    }
}
