/*
 * Callback that receives the unit picked in the dialog, or null for no taste.
 */
package com.ixsalia.product.unit

import com.ixsalia.db.entity.ProductUnitEntity

interface OnUnitSelectedListener {
    fun onUnitSelected(unit: ProductUnitEntity?)
}
