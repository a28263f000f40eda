/*
 * Zero tests for text and doubles: a band of ±0.000001, and whether a value below one rounds to
 * zero at AppGlobals.state decimals.
 */
package com.ixsalia.util.helpers

import com.ixsalia.util.AppGlobals

object ZeroChecker {
    @JvmField
    val instance = this

    fun isZeroOrEmpty(s: String?): Boolean {
        // Leading non-digits are allowed, so "$0.00" and a lone "-" both count as zero.
        return s == null || s.isEmpty() || Regex("\\D*0*\\.?0*").matches(s)
    }

    fun roundsToZero(d: Double): Boolean {
        if (isNearZero(d)) return true
        if (d >= 1 || d <= -1) return false
        val precision = AppGlobals.state
        var scaled = d
        for (i in 0 until precision) scaled *= 10
        val rounded = if (scaled >= 0) scaled + 0.500001 else scaled - 0.500001
        return rounded.toInt() == 0
    }

    fun isNearZero(d: Double): Boolean {
        return d > -0.000001 && d < 0.000001
    }
}
