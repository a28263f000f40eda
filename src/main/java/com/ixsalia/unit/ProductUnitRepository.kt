/*
 * Suspending counterpart of the data source, called by the view model from viewModelScope
 * coroutines. The isResult and message of each returned LqkResponse decide what the view model
 * publishes or shows.
 */
package com.ixsalia.unit

import com.ixsalia.db.entity.ProductUnitEntity
import com.ixsalia.db.entity.ProductUnitTypeEntity
import com.ixsalia.util.network.model.LqkDataResponse
import com.ixsalia.util.network.model.LqkResponse

interface ProductUnitRepository {
    suspend fun getUnitTypes(): LqkDataResponse<ArrayList<ProductUnitTypeEntity>>
    suspend fun getUnitsByType(type: Int): LqkDataResponse<ArrayList<ProductUnitEntity>>
    suspend fun updateUnit(productUnitEntity: ProductUnitEntity): LqkResponse
    suspend fun deleteUnit(productUnitEntity: ProductUnitEntity): LqkResponse
    suspend fun createUnit(productUnitEntity: ProductUnitEntity): LqkResponse
}
