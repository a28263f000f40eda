package com.ixsalia.util.view

import android.text.InputFilter
import android.text.Spanned
import com.ixsalia.util.helpers.NumberFormatter

/**
 * Input filters for number fields: at most [DecimalFilter.integerDigits] digits before the point
 * and [DecimalFilter.decimalDigits] after it (none: no point at all). Where only one number is
 * given it is the integer digits and the decimals follow the shop's amount precision.
 */
object InputFilterUtil {

    class DecimalFilter(val integerDigits: Int, val decimalDigits: Int) : InputFilter {
        override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
            val result = StringBuilder(dest).replace(dstart, dend, source.subSequence(start, end).toString()).toString()
            return if (accepts(result)) null else ""
        }

        fun accepts(text: String): Boolean {
            if (text.isEmpty()) return true
            val dot = text.indexOf('.')
            if (dot >= 0 && (decimalDigits <= 0 || text.indexOf('.', dot + 1) >= 0)) return false
            val intPart = if (dot >= 0) text.substring(0, dot) else text
            val fraction = if (dot >= 0) text.substring(dot + 1) else ""
            if (!intPart.all { it.isDigit() } || !fraction.all { it.isDigit() }) return false
            return intPart.length <= integerDigits && fraction.length <= decimalDigits
        }
    }

    /** Names: no spaces, quotes or separators that break the server's lists. */
    private val NAME_FILTER = InputFilter { source, start, end, _, _, _ ->
        val kept = StringBuilder()
        for (i in start until end) {
            val c = source[i]
            if (!c.isWhitespace() && c != '\'' && c != '"' && c != ',' && c != '|') kept.append(c)
        }
        if (kept.length == end - start) null else kept
    }

    @JvmStatic fun decimalFilter(integerDigits: Int, decimalDigits: Int): Array<InputFilter> = arrayOf(DecimalFilter(integerDigits, decimalDigits))
    @JvmStatic fun decimalFilters(integerDigits: Int, decimalDigits: Int): Array<InputFilter> = decimalFilter(integerDigits, decimalDigits)
    @JvmStatic fun decimalFilters(integerDigits: Int): Array<InputFilter> = decimalFilter(integerDigits, NumberFormatter.amountDigits)
    @JvmStatic fun createDecimalFilters(integerDigits: Int, decimalDigits: Int): Array<InputFilter> = decimalFilter(integerDigits, decimalDigits)
    @JvmStatic fun getDecimalFilters(integerDigits: Int, decimalDigits: Int): Array<InputFilter> = decimalFilter(integerDigits, decimalDigits)

    /** Values up to [maxValue] (9999 allows four integer digits) with [decimalDigits] decimals. */
    @JvmStatic fun createLimitFilters(maxValue: Int, decimalDigits: Int): Array<InputFilter> =
        arrayOf(DecimalFilter(maxValue.toString().length, decimalDigits), InputFilter { source, start, end, dest, dstart, dend ->
            val value = StringBuilder(dest).replace(dstart, dend, source.subSequence(start, end).toString()).toString().toDoubleOrNull()
            if (value != null && value > maxValue) "" else null
        })

    @JvmStatic fun amountFilter(integerDigits: Int): InputFilter = DecimalFilter(integerDigits, NumberFormatter.amountDigits)
    @JvmStatic fun limitDigits(integerDigits: Int): InputFilter = amountFilter(integerDigits)

    @JvmStatic fun createFilters(integerDigits: Int): Array<InputFilter> = arrayOf(amountFilter(integerDigits))
    @JvmStatic fun createInputFilters(integerDigits: Int): Array<InputFilter> = createFilters(integerDigits)
    @JvmStatic fun getFilters(integerDigits: Int): Array<InputFilter> = createFilters(integerDigits)
    @JvmStatic fun maxLengthFilter(integerDigits: Int): Array<InputFilter> = createFilters(integerDigits)

    /** Amounts of at most [maxLength] characters, e.g. 8 allows "99999.99". */
    @JvmStatic fun maxLength(maxLength: Int): Array<InputFilter> =
        arrayOf(DecimalFilter(maxLength, NumberFormatter.amountDigits), InputFilter.LengthFilter(maxLength))

    @JvmStatic fun getLengthFilter(integerDigits: Int): Array<InputFilter> = createFilters(integerDigits)

    /** Whole numbers only. */
    @JvmStatic fun createNumberFilters(integerDigits: Int): Array<InputFilter> = decimalFilter(integerDigits, 0)
    /** Amounts (the shop's decimals), as [createFilters]: the rank amount field shows its amount with them. */
    @JvmStatic fun numberFilters(integerDigits: Int): Array<InputFilter> = createFilters(integerDigits)

    @JvmStatic fun nameFilters(): Array<InputFilter> = arrayOf(NAME_FILTER, InputFilter.LengthFilter(20))
}
