/*
 * Suspending source of a type's units, wrapped in a response with success status and message.
 */
package com.ixsalia.product.unit

import com.ixsalia.db.entity.ProductUnitEntity
import com.ixsalia.util.network.model.LqkDataResponse

interface ProductUnitLoader {
    suspend fun loadUnits(unitTypeId: Int): LqkDataResponse<ArrayList<ProductUnitEntity>>
}
