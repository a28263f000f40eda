/*
 * Implements the repository by running each blocking AccelerationRemoteDataSource call inside
 * withContext on a dispatcher, so a caller on the main thread suspends instead of blocking. The
 * dispatcher defaults to Dispatchers.Default and can be replaced through the constructor.
 */
package com.ixsalia.pos.acceleration

import com.ixsalia.util.network.model.ApiDataResponse
import com.ixsalia.util.network.model.ApiResponse
import java.util.ArrayList

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AccelerationRepositoryImpl(
        private val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default) : AccelerationRepository {

    /**
     * The data source has no fields, so this single instance serves every call.
     */
    private val remoteDataSource = AccelerationRemoteDataSource()

    override suspend fun getShopSetting(): ApiResponse {
        // withContext returns the block's result. If the caller is cancelled, the blocking request
        // is not interrupted; cancellation only takes effect once it returns.
        return withContext(defaultDispatcher){
            remoteDataSource.getShopSetting()
        }
    }

    override suspend fun getPackages(): ApiDataResponse<ArrayList<AccelerationPackageEntity>> {
        return withContext(defaultDispatcher){
            remoteDataSource.getPackages()
        }
    }

    override suspend fun requestPayUrl(entity: AccelerationPackageEntity, orderNo: String): ApiDataResponse<String> {
        return withContext(defaultDispatcher){
            remoteDataSource.requestPayUrl(entity, orderNo)
        }
    }

    override suspend fun queryTradeStatus(orderNo: String): ApiDataResponse<String> {
        return withContext(defaultDispatcher){
            remoteDataSource.queryTradeStatus(orderNo)
        }
    }
}
