/*
 * Declares the three unit write actions, update, delete and create, with no return value.
 */
package com.ixsalia.unit

import com.ixsalia.db.entity.ProductUnitEntity

interface ProductUnitActions {
    fun updateUnit(productUnitEntity: ProductUnitEntity)

    fun deleteUnit(productUnitEntity: ProductUnitEntity)

    fun createUnit(productUnitEntity: ProductUnitEntity)
}
