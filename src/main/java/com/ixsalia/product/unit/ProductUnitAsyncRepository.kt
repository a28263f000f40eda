/*
 * Exposes unit loading as a suspend call by running the blocking lazy repository's loadUnitsSync
 * on a coroutine dispatcher, which is Dispatchers.Default unless the caller supplies one.
 */
package com.ixsalia.product.unit

import com.ixsalia.db.entity.ProductUnitEntity
import com.ixsalia.util.network.model.LqkDataResponse
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 用于异步调用的单位加载
 */
class ProductUnitAsyncRepository(
    private val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default
) : ProductUnitLoader {
    private val repository = ProductUnitLazyRepository()

    override suspend fun loadUnits(productUnitTypeId: Int): LqkDataResponse<ArrayList<ProductUnitEntity>> {
        // withContext moves the blocking load off the caller's thread and suspends until it
        // returns.
        return withContext(defaultDispatcher) {
            repository.loadUnitsSync(productUnitTypeId)
        }
    }
}
