/*
 * Gathers lenient text helpers in a companion so Java sees them as statics: emptiness and equality
 * checks, number reading, thousands grouping, spans and joining. Every number reader passes its
 * input through clean, which trims and drops commas, so "1,234" reads as 1234 and unreadable text
 * gives 0 instead of an error. Three of the nested objects forward to these helpers or to
 * NumberFormatter.
 */
package com.ixsalia.util

import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import com.ixsalia.util.helpers.NumberFormatter

/** Null-safe string checks and lenient number parsing: text that is not a number reads as 0. */
class StringUtils2 {
    companion object {
        @JvmField val instance = NumberFormatter
        @JvmField val numberFormatter = NumberFormatter

        @JvmStatic fun isEmpty(text: CharSequence?): Boolean = text == null || text.isEmpty()

        @JvmStatic fun isBlank(text: CharSequence?): Boolean = text == null || text.isBlank()

        @JvmStatic fun isEqual(a: CharSequence?, b: CharSequence?): Boolean =
            if (a == null || b == null) a == b else a.toString() == b.toString()

        /**
         * Null gives "", which every parser below turns into 0 or false.
         */
        private fun clean(value: Any?): String = value?.toString()?.trim()?.replace(",", "") ?: ""

        @JvmStatic fun toDouble(value: Any?): Double {
            val d = clean(value).toDoubleOrNull() ?: return 0.0
            // Text such as "NaN" or "Infinity" parses to a double, so it is turned into 0 here.
            return if (d.isNaN() || d.isInfinite()) 0.0 else d
        }

        @JvmStatic fun toLong(value: Any?): Long {
            val text = clean(value)
            // Whole numbers parse exactly; otherwise a decimal is cut toward zero, so "12.9" gives
            // 12 and "-3.7" gives -3, and text beyond the long range saturates at the long limits.
            return text.toLongOrNull() ?: text.toDoubleOrNull()?.toLong() ?: 0L
        }

        /**
         * Keeps the low 32 bits of the long, so values beyond the int range wrap rather than
         * clamp.
         */
        @JvmStatic fun toInt(value: Any?): Int = toLong(value).toInt()
        @JvmStatic fun parseInt(value: Any?): Int = toInt(value)
        @JvmStatic fun parseLong(value: Any?): Long = toLong(value)

        /** "1", "true" (any case) and "Y" read as true. */
        @JvmStatic fun parseBoolean(value: Any?): Boolean {
            val text = clean(value)
            return text == "1" || text.equals("true", true) || text.equals("Y", true)
        }

        /** Groups the integer part by thousands: "1234567.5" gives "1,234,567.5". */
        @JvmStatic fun addThousandsSeparators(value: Any?): String {
            val text = clean(value)
            if (text.isEmpty()) return ""
            val negative = text.startsWith("-")
            val body = if (negative) text.substring(1) else text
            val dot = body.indexOf('.')
            val intPart = if (dot >= 0) body.substring(0, dot) else body
            val fraction = if (dot >= 0) body.substring(dot) else ""
            val grouped = StringBuilder()
            for (i in intPart.indices) {
                // A comma goes before each digit that starts a group of three counted from the
                // right: for "1234567", i = 1 and i = 4 leave 6 and 3 digits, giving "1,234,567".
                if (i > 0 && (intPart.length - i) % 3 == 0) grouped.append(',')
                grouped.append(intPart[i])
            }
            return (if (negative) "-" else "") + grouped + fraction
        }

        /** [text] with the first [part] in it shown at [sizeSp] and in [color]. */
        @JvmStatic fun highlight(text: String?, part: String?, sizeSp: Int, color: Int): CharSequence {
            val spannable = SpannableString(text ?: "")
            if (text.isNullOrEmpty() || part.isNullOrEmpty()) return spannable
            // Only the first occurrence is styled; no match leaves the text plain.
            val start = text.indexOf(part)
            if (start < 0) return spannable
            val end = start + part.length
            // The true flag reads sizeSp in dip units, not raw pixels.
            spannable.setSpan(AbsoluteSizeSpan(sizeSp, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannable.setSpan(ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            return spannable
        }

        @JvmStatic fun joinCollection(separator: String, items: Collection<*>?): String =
            items?.joinToString(separator) { it.toString() } ?: ""

        @JvmStatic fun joinWithComma(items: Collection<*>?): String = joinCollection(",", items)
    }

    object Converter {
        @JvmStatic fun toDouble(value: Any?): Double = StringUtils2.toDouble(value)
    }

    object NumberFormatUtil {
        /**
         * Callers pass the result of a division here to swap NaN or infinity, as from dividing by
         * zero, for their fallback.
         */
        @JvmStatic fun ifNanOrInfinite(value: Double, fallback: Double): Double =
            if (value.isNaN() || value.isInfinite()) fallback else value
    }

    object NumberParser {
        /** A number as plain text without trailing zeros: "12.50" gives "12.5"; other text as it is. */
        @JvmStatic fun formatNumber(value: Any?): String = NumberFormatter.trimTrailingZeros(value)
    }

    object StringUtils {
        @JvmStatic fun isEqual(a: CharSequence?, b: CharSequence?): Boolean = StringUtils2.isEqual(a, b)
    }
}
