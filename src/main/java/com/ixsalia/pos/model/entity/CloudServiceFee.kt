/*
 * Fee line holding amount, id, quantity and unit; @Keep stops shrinking tools from removing or
 * renaming it.
 */
package com.ixsalia.pos.model.entity

import androidx.annotation.Keep

@Keep
data class CloudServiceFee(val amount: Int, val id: Int, val quantity: Int, val unit: String)
