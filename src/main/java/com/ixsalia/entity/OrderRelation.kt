/*
 * Holds two Long ids and can stand wherever PendingFullOrderDetail.Product is expected.
 */
package com.ixsalia.entity

import com.ixsalia.pos.hold.PendingFullOrderDetail

class OrderRelation(
    val nOrderID: Long,
    val nRelatedID: Long,
) : PendingFullOrderDetail.Product()
