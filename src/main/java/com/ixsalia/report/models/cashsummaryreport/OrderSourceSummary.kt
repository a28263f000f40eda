/*
 * Cash summary entry for one order source: an OrderType that also carries a display string, a tag
 * flag and a running sum amount.
 */
package com.ixsalia.report.models.cashsummaryreport

import com.ixsalia.entity.OrderType

class OrderSourceSummary(
        val orderSourceID: Long,
        val orderSourceName: String,
        val orderSourceStr: String,
        val isTag: Boolean,
        var orderSourceSumAmount: Double = 0.0
): OrderType(orderSourceID, orderSourceName) {
}
