/*
 * Implements AreaRepository by running each synchronous AreaRemoteDataSource call inside
 * withContext on the given dispatcher, so callers suspend instead of blocking their own thread
 * while the request runs.
 */
package com.ixsalia.newopentable.dialog

import com.ixsalia.entity.AreaEntity
import com.ixsalia.util.network.model.LqkDataResponse
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The dispatcher defaults to Dispatchers.Default, and any other dispatcher can be passed in.
 */
class AreaRepositoryImpl(
    private val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default
) : AreaRepository {

    /**
     * Created by the repository itself rather than passed in, so every instance sends real
     * requests.
     */
    private val dataSource = AreaRemoteDataSource()

    override suspend fun addArea(areaEntity: AreaEntity): LqkDataResponse<AreaEntity> {
        return withContext(defaultDispatcher) {
            dataSource.addArea(areaEntity)
        }
    }

    override suspend fun updateArea(areaEntity: AreaEntity): LqkDataResponse<AreaEntity> {
        return withContext(defaultDispatcher) {
            dataSource.updateArea(areaEntity)
        }
    }

    override suspend fun deleteArea(areaEntity: AreaEntity): LqkDataResponse<AreaEntity> {
        return withContext(defaultDispatcher) {
            dataSource.deleteArea(areaEntity)
        }
    }
}
