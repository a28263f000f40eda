package com.ixsalia.util

import com.ixsalia.util.helpers.NumberFormatter
import java.math.BigDecimal
import java.math.RoundingMode

/** The settlement's rounding (四舍五入) of a payable amount. */
object RoundingUtil {
    /**
     * What to add to [amount] to round it half up to the shop's amount digits
     * ([NumberFormatter.amountDigits]): with 2 digits, 88.456 gives 0.004 and 88.454 gives -0.004.
     * The order keeps it as its rounding amount.
     */
    @JvmStatic
    fun getRoundingAmount(amount: Double): Double {
        val value = BigDecimal.valueOf(amount)
        return value.setScale(maxOf(NumberFormatter.amountDigits, 0), RoundingMode.HALF_UP).subtract(value).toDouble()
    }
}
