package com.ixsalia.util.helpers

object NumberParser {
    @JvmField
    val instance = this

    /** The promotion form's number fields: text as a number, 0 when it is none. */
    object NumberFormatUtil {
        @JvmStatic
        fun parseDouble(text: String?): Double = NumberParser.parseLooseDouble(text)
    }

    fun parseObjectDouble(obj: Any): Double {
        return try {
            // Commas are stripped first, so "1,234.5" parses. Anything unparseable becomes 0.0.
            if (obj is Number) obj.toDouble() else obj.toString().replace(",", "").toDouble()
        } catch (e: Exception) {
            0.0
        }
    }

    /**
     * A version name as one number: the part before the first dot is the whole number and the
     * digits after it, dots left out, the fraction ("5.2.1" gives 5.21); 0.0 when it has no number.
     */
    @JvmStatic
    fun parseVersion(version: String?): Double {
        if (version == null) return 0.0
        val parts = version.trim().split('.')
        val whole = parts[0].filter { it.isDigit() }
        val fraction = parts.drop(1).joinToString("") { part -> part.filter { it.isDigit() } }
        if (whole.isEmpty()) return 0.0
        return (if (fraction.isEmpty()) whole else "$whole.$fraction").toDouble()
    }

    fun numberValue(number: Number?): Double {
        return number?.toDouble() ?: 0.0
    }

    fun ifNanOrInfinite(d: Double, default: Double): Double {
        return if (d.isNaN() || d.isInfinite()) default else d
    }

    fun parseLooseDouble(input: CharSequence?): Double {
        if (input == null || input.isEmpty()) return 0.0
        val s = input.toString()
        // Strict fast path
        if (Regex("-?[0-9]+\\.?[0-9]*").matches(s)) {
            return try { s.toDouble() } catch (e: Exception) { 0.0 }
        }
        // Keep only characters that can be part of a number
        val sb = obtainBuilder()
        // Other characters are dropped, so "$1234.50" parses as 1234.50. Sign and exponent
        // characters are kept wherever they appear.
        for (ch in s) {
            if (ch in '0'..'9' || ch == 'e' || ch == 'E' || ch == '.' || ch == '-' || ch == '+') {
                sb.append(ch)
            }
        }
        if (sb.isEmpty()) return 0.0
        return try {
            sb.toString().toDouble()
        } catch (e: Exception) {
            0.0
        }
    }

    private val builderCache = object : ThreadLocal<StringBuilder>() {
        override fun initialValue(): StringBuilder = StringBuilder()
    }

    // Per-thread builder, cleared before each use
    private fun obtainBuilder(): StringBuilder {
        // ThreadLocal gives each thread its own builder, so concurrent callers never share a
        // buffer.
        val sb: StringBuilder = builderCache.get()
        sb.setLength(0)
        return sb
    }

    fun offsetFromZero(d: Double): Double {
        val delta = 0.00001
        // Zero is returned unchanged. Other values move 0.00001 further from zero.
        return if (d > 0) d + delta else if (d < 0) d - delta else d
    }
}
