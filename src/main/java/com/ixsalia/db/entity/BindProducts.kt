package com.ixsalia.db.entity

import java.io.Serializable

/**
 * 关联商品
 */
data class BindProducts(val recordId: Long, val productId: Long, val dyProductId: Long, val productName: String): Serializable
