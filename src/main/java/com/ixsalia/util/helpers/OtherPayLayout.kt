/*
 * Formats and rounds numbers for display, mostly as amounts whose decimal count is read from
 * AppGlobals.state. formatFixed is the core: it adds half a unit of the last kept digit, prints
 * the value without exponent notation and cuts the string after the wanted decimals, so rounding
 * is done by truncating text. formatValue and formatValueDigits build on it and can then insert a
 * comma every three integer digits, the same loop addThousandsSeparators uses. The other methods
 * wrap DecimalFormat patterns or route through these, and the formatOrKeep methods pass on input
 * that already holds a comma.
 */
package com.ixsalia.util.helpers

import android.content.Context
import android.text.TextUtils
import com.ixsalia.util.AppGlobals
import java.math.BigDecimal
import java.text.DecimalFormat
import java.util.Locale
import kotlin.math.abs

object OtherPayLayout {
    /**
     * Builds a pattern with AppGlobals.state optional fraction digits: 2 gives "###.##" and 0
     * gives "###", so trailing zeros are not printed.
     */
    private fun buildDecimalPattern(): String {
        val precision = AppGlobals.state
        var pattern = if (precision > 0) "###." else "###"
        for (i in 0 until precision) {
            pattern += "#"
        }
        return pattern
    }

    fun formatWithThousands(s: String): String? {
        val d = ("" + s).toDouble()
        return formatWithPattern(d, ",###.##")
    }

    fun formatThousands(n: Number): String {
        return formatWithPattern(n, ",###")
    }

    fun formatSmart(n: Number): String? {
        // DecimalFormat rounds half-even by default; the tiny addend makes exact halves round up,
        // so 0.125 with two decimals prints "0.13" rather than "0.12".
        val v = ("" + n.toString()).toDouble() + 0.000000001
        val fmt = DecimalFormat(buildDecimalPattern())
        val with2 = fmt.format(v)
        val approx = fmt.parse(with2).toDouble()
        val rounded = formatWithPattern(n, "###")
        val roundedVal = rounded.toDouble()
        // When the precision-formatted value is within 0.05 of the whole-number form, the whole
        // number is shown: with two decimals, 3.04 prints "3" and 3.06 prints "3.06".
        return if (abs(approx - roundedVal) <= 0.05) rounded else with2
    }

    fun formatWithPrecision(s: String): String? {
        val d = ("" + s).toDouble()
        return formatWithPattern(d, buildDecimalPattern())
    }

    fun formatWithPattern(n: Number, pattern: String): String {
        val fmt = DecimalFormat(pattern)
        return fmt.format(n)
    }

    fun roundTo(value: Double, decimals: Int): Double {
        // Beyond ±1,000,000 the value goes through string formatting, rounded to the requested
        // decimals.
        if (value > 1000000 || value < -1000000) {
            return NumberParser.parseObjectDouble(formatFixed(value, decimals))
        }
        var factor = 1
        for (i in 0 until decimals) factor *= 10
        val scaled = value * factor
        // Rounds half away from zero, with a small bias against floating point error
        val addend = if (scaled >= 0) 0.500001 else -0.500001
        // toLong truncates toward zero, so adding ±0.500001 first rounds half away from zero:
        // 2.345 with 2 decimals scales to about 234.5, becomes 235.000001 and returns 2.35, and
        // -2.345 returns -2.35.
        val floorLike = (scaled + addend).toLong().toDouble()
        return floorLike * 1.0 / factor
    }

    /**
     * Uses AppGlobals.state as the decimal count; large values go through formatDouble, which is
     * formatFixed with that same count.
     */
    fun roundToConfigured(value: Double): Double {
        return if (value > 1000000 || value < -1000000) {
            NumberParser.parseObjectDouble(formatDouble(value))
        } else {
            roundTo(value, AppGlobals.state)
        }
    }

    fun formatGrouped(n: Number): String? {
        val display = ("" + n.toString()).toDouble()
        return formatWithPattern(display, ",###.##")
    }

    fun formatNumber(n: Number, grouped: Boolean): String? {
        return if (grouped) formatGrouped(n) else formatWithPattern(n, "###.##")
    }

    fun formatFixed(value: Double, digits: Int): String {
        var v = value
        var s: String
        // Values inside ±0.000001 skip the offset and are cut from "0.000000" like any other
        // string.
        if (ZeroChecker.isNearZero(v)) {
            s = "0.000000"
        } else {
            var offset = 0.500001
            // offset is 0.500001 shifted right by digits places, 0.00500001 for two digits, so the
            // later cut rounds half away from zero: 1.005 becomes about 1.01000501 and is cut to
            // "1.01".
            for (i in 0 until digits) offset /= 10.0
            v = if (v >= 0) v + offset else v - offset
            // Double.toString serves values between -9999 and 99999; other values use %f, which
            // prints six decimals in plain notation.
            s = if (!(v > 99999) && !(v < -9999)) {
                "" + v.toString()
            } else {
                String.format(Locale.ENGLISH, "%f", v)
            }
            // Avoid scientific notation, which would break the truncation below
            if (s.contains("E") || s.contains("e")) {
                s = BigDecimal(v).toPlainString()
            }
        }
        // idx ends the kept text at the point's position plus digits, plus one for the point
        // itself when digits > 0; with 0 digits the cut falls just before the point. Short strings
        // are padded, so "0.000000" with 8 digits becomes "0.00000000".
        var idx = s.indexOf(".") + digits
        if (digits > 0) idx++
        while (s.length < idx) s += "0"
        var result: String
        try {
            result = s.substring(0, idx)
        } catch (e: Exception) {
            e.printStackTrace()
            return v.toString()
        }
        // Drop the sign of a negative zero
        if (Regex("-0*\\.?0*").matches(result)) {
            result = result.substring(1, result.length)
        }
        return result
    }

    fun truncateDecimals(value: Double, digits: Int): Double {
        val str = value.toString()
        if (!str.contains(".")) {
            return value
        }
        val start = str.indexOf(".")
        if (start < 0) {
            return value
        }
        val end = str.length
        val frac = str.substring(start, end)
        // frac includes the point, so it is compared with digits one character long: ".25" has
        // length 3, which exceeds 2.
        if (!TextUtils.isEmpty(frac) && frac.length > digits) {
            var pattern = "#"
            if (digits != 0) {
                var tmp = "#."
                for (i in 0 until digits) tmp += "#"
                pattern = tmp
            }
            val fmt = DecimalFormat(pattern)
            // DecimalFormat rounds half-even here rather than cutting, so 1.256 with 2 digits
            // gives 1.26.
            val truncated = fmt.format(value)
            return fmt.parse(truncated).toDouble()
        }
        return value
    }

    fun trimTrailingZeros(d: Double): String? {
        val s = "0.000"
        val fmt = DecimalFormat(s)
        // Formats to three decimals, then walks back over trailing zeros and a bare point: 2.5
        // gives "2.5", 3.0 gives "3" and 0.0 gives "0".
        val out = fmt.format(d)
        var end = out.length - 1
        while (out[end] == '0') end--
        if (out[end] == '.') end--
        return out.substring(0, end + 1)
    }

    fun formatObject(context: Context?, obj: Any, isAmount: Boolean): String? {
        // Anything but a Double is parsed from its toString, and text that is not a number returns
        // "0".
        val value: Double = when (obj) {
            is Double -> obj
            else -> try {
                ("" + obj.toString()).toDouble()
            } catch (e: NumberFormatException) {
                e.printStackTrace()
                return "0"
            }
        }
        // A NaN amount falls through to value.toString() and prints "NaN".
        if (isAmount && !value.isNaN()) {
            val pow = AppGlobals.state
            // The pattern has one zero per configured digit: precision 2 gives "0.00", so 5 prints
            // as "5.00". When isAmount is false, the result is Double.toString, such as "5.0".
            val pattern = if (pow == 0) {
                "0"
            } else {
                val sb = StringBuffer("0.")
                for (i in 0 until pow) sb.append("0")
                sb.toString()
            }
            val fmt = DecimalFormat(pattern)
            // BigDecimal(value) holds the double's exact binary value, which DecimalFormat then
            // rounds to the pattern's digits.
            return fmt.format(BigDecimal(value))
        }
        return value.toString()
    }

    /**
     * isAmount keeps `digits` decimals, or passes the raw string to normalizeDecimal when normalize is
     * set. Otherwise three decimals are used and an all-zero fraction is dropped: "12.000" becomes
     * "12", while "12.500" stays.
     */
    fun formatValue(value: Any, isAmount: Boolean, grouped: Boolean, digits: Int, normalize: Boolean): String? {
        val num = NumberParser.parseObjectDouble(value)
        var result = if (isAmount) {
            if (normalize) {
                normalizeDecimal(value.toString(), false)
            } else {
                formatFixed(num, digits)
            }
        } else {
            val tmp = formatFixed(num, 3)
            if (Regex(".*\\.0*").matches(tmp)) {
                val idx = tmp.indexOf(".")
                tmp.substring(0, idx)
            } else {
                tmp
            }
        }
        if (grouped) {
            val sb = StringBuilder(result)
            var index = sb.indexOf(".")
            if (index == -1) index = sb.length
            // limit counts integer digits without a leading minus, so "-1234" becomes "-1,234" and
            // "-123" stays as it is rather than becoming "-,123".
            val limit = if (sb.indexOf("-") != -1) index - 1 else index
            var pos = 3
            while (pos < limit) {
                // Inserts move only the characters right of the insert point, so index stays
                // valid: "1234567.5" gets a comma at 4, then at 1, giving "1,234,567.5".
                sb.insert(index - pos, ",")
                pos += 3
            }
            result = sb.toString()
        }
        return result
    }

    fun formatObjectGrouped(context: Context?, value: Any, isAmount: Boolean, grouped: Boolean): String? {
        return formatValueDigits(value, isAmount, grouped, AppGlobals.state)
    }

    fun formatValueGrouped(value: Any, isAmount: Boolean, grouped: Boolean): String? {
        return formatValueDigits(value, isAmount, grouped, AppGlobals.state)
    }

    fun formatValueFlags(context: Context?, value: Any?, isAmount: Boolean, grouped: Boolean, normalize: Boolean): String? {
        // A null value throws NullPointerException here.
        return formatValue(value!!, isAmount, grouped, AppGlobals.state, normalize)
    }

    fun formatValueDigits(value: Any, isAmount: Boolean, grouped: Boolean, digits: Int): String? {
        // Same steps as formatValue without the normalize branch; text that parseObjectDouble
        // cannot read becomes 0.0 and prints as zero.
        val num = NumberParser.parseObjectDouble(value)
        var result = if (isAmount) {
            formatFixed(num, digits)
        } else {
            val tmp = formatFixed(num, 3)
            if (Regex(".*\\.0*").matches(tmp)) {
                val idx = tmp.indexOf(".")
                tmp.substring(0, idx)
            } else {
                tmp
            }
        }
        if (grouped) {
            val sb = StringBuilder(result)
            var index = sb.indexOf(".")
            if (index == -1) index = sb.length
            val limit = if (sb.indexOf("-") != -1) index - 1 else index
            var pos = 3
            while (pos < limit) {
                sb.insert(index - pos, ",")
                pos += 3
            }
            result = sb.toString()
        }
        return result
    }

    /**
     * Decides by the first fraction digit alone. When that digit is 0, only the integer part is
     * returned, grouped if asked, so "12.0" and "12.05" both give "12". With three or more
     * fraction digits and a non-zero first one, DecimalFormat keeps at most two decimals. One or
     * two fraction digits with a non-zero first one return s unchanged.
     */
    fun normalizeDecimal(s: String, grouped: Boolean): String {
        if (!s.contains(".")) return s
        val parts = s.split(".")
        val frac = parts[1]
        when {
            frac.length == 1 -> {
                if (frac.toInt() == 0) {
                    return if (!grouped) Integer.valueOf(parts[0].toInt()).toString()
                    else formatThousands(Integer.valueOf(parts[0].toInt()))
                }
            }
            frac.length == 2 -> {
                val first = frac.substring(0, 1)
                if (!TextUtils.isEmpty(first) && first.toInt() == 0) {
                    return if (!grouped) Integer.valueOf(parts[0].toInt()).toString()
                    else formatThousands(Integer.valueOf(parts[0].toInt()))
                }
            }
            else -> {
                val first = frac.substring(0, 1)
                if (!TextUtils.isEmpty(first)) {
                    if (first.toInt() == 0) {
                        return if (!grouped) Integer.valueOf(parts[0].toInt()).toString()
                        else formatThousands(Integer.valueOf(parts[0].toInt()))
                    } else {
                        return if (!grouped) formatWithPattern(s.toDouble(), "###.##")
                        else formatWithPattern(s.toDouble(), ",###.##")
                    }
                }
            }
        }
        return s
    }

    fun formatDouble(d: Double): String {
        return formatFixed(d, AppGlobals.state)
    }

    fun formatOrKeep(context: Context?, value: Any, isAmount: Boolean): String? {
        // A comma is taken to mean the value is already formatted, so its text is returned
        // untouched.
        return if (("" + value.toString()).indexOf(",") != -1) {
            "" + value.toString()
        } else {
            formatObjectGrouped(context, value, isAmount, true)
        }
    }

    fun formatOrKeepGrouped(context: Context?, value: Any, isAmount: Boolean, normalize: Boolean): String? {
        return if (("" + value.toString()).indexOf(",") != -1) {
            "" + value.toString()
        } else {
            formatValueFlags(context, value, isAmount, true, normalize)
        }
    }

    /**
     * Uses the same grouping loop as formatValue; input that already has a comma is returned as
     * is.
     */
    fun addThousandsSeparators(sNumber: String): String? {
        if (sNumber.indexOf(",") != -1) return sNumber
        val sb = StringBuffer(sNumber)
        var idx = sb.indexOf(".")
        if (idx == -1) idx = sb.length
        val limit = if (sb.indexOf("-") != -1) idx - 1 else idx
        var pos = 3
        while (pos < limit) {
            sb.insert(idx - pos, ",")
            pos += 3
        }
        return sb.toString()
    }
}
