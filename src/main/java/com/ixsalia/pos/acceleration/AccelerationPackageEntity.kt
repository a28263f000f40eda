/*
 * Holds one purchasable package as parsed from the server, with unitText turning the unit code and
 * quantity into the duration label shown in the list.
 */
package com.ixsalia.pos.acceleration

import com.ixsalia.basic.RootApplication
import com.ixsalia.db.R

data class AccelerationPackageEntity(val id: Long,
                                     val unit: Int,
                                     val quantity: Int,
                                     val amount: Double,
                                     val origin: Double,
                                     val isSpecialPrice: Boolean) {
    /**
     * Recomputed on each read: unit 1, 2 and 3 append the year, month and day strings to quantity,
     * so unit 2 with quantity 3 gives "3" plus the month string; any other unit gives an empty
     * string.
     */
    val unitText: String
        get() = when(unit)  {
            1 -> quantity.toString() + RootApplication.getInstance2().getString(R.string.pos_report_year)
            2 -> quantity.toString() + RootApplication.getInstance2().getString(R.string.pos_report_month)
            3 -> quantity.toString() + RootApplication.getInstance2().getString(R.string.pos_report_day)
            else -> ""
        }
}
