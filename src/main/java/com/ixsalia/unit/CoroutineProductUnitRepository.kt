/*
 * Exposes the product unit operations as suspend functions. Each call switches to the injected
 * dispatcher with withContext, runs the matching blocking call on the one router this repository
 * owns, and returns the router's response unchanged. The caller suspends until the router returns,
 * so blocking network or storage work runs on that dispatcher rather than on the calling thread.
 */
package com.ixsalia.unit

import com.ixsalia.db.entity.ProductUnitEntity
import com.ixsalia.db.entity.ProductUnitTypeEntity
import com.ixsalia.util.network.model.LqkDataResponse
import com.ixsalia.util.network.model.LqkResponse
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Kotlin 协程版仓库实现。
 */
class CoroutineProductUnitRepository(
    private val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default
) : ProductUnitRepository {

    /**
     * Created once per repository, so every call made through this instance shares the router's
     * cached data source.
     */
    private val service = ProductUnitServiceRouter()

    override suspend fun deleteUnit(entity: ProductUnitEntity): LqkResponse = withContext(defaultDispatcher) {
        service.deleteUnit(entity)
    }

    override suspend fun createUnit(entity: ProductUnitEntity): LqkResponse = withContext(defaultDispatcher) {
        service.createUnit(entity)
    }

    override suspend fun getUnitTypes(): LqkDataResponse<ArrayList<ProductUnitTypeEntity>> = withContext(defaultDispatcher) {
        service.getUnitTypes()
    }

    override suspend fun getUnitsByType(type: Int): LqkDataResponse<ArrayList<ProductUnitEntity>> = withContext(defaultDispatcher) {
        service.getUnitsByType(type)
    }

    override suspend fun updateUnit(entity: ProductUnitEntity): LqkResponse = withContext(defaultDispatcher) {
        service.updateUnit(entity)
    }
}
