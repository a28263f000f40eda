/*
 * Moves each remote order call off the caller's thread. Every suspend method switches to the
 * injected dispatcher, which is Dispatchers.Default unless another is passed in. It runs the
 * matching blocking OpenTableNewsRemoteRepository call there and returns its result unchanged.
 */
package com.ixsalia.newopentable

import com.ixsalia.entity.TableMergeOrderInfoEntity
import com.ixsalia.util.network.model.LqkDataResponse
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray

/**
 * 并台订单主数据仓库。
 */
class TableMergeOrderRepository(
    private val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default
) {
    /**
     * Created on first use and then shared by all three methods.
     */
    private val tableListRemoteRepository: OpenTableNewsRemoteRepository by lazy { OpenTableNewsRemoteRepository() }

    suspend fun loadMergeOrders(): LqkDataResponse<ArrayList<TableMergeOrderInfoEntity>> {
        return withContext(defaultDispatcher) {
            tableListRemoteRepository.fetchMergeOrders()
        }
    }

    suspend fun fetchOrderDetails(orderIds: String): LqkDataResponse<JSONArray> {
        return withContext(defaultDispatcher) {
            tableListRemoteRepository.fetchOrderDetails(orderIds)
        }
    }

    suspend fun refundOrders(orderIds: String): LqkDataResponse<JSONArray> {
        return withContext(defaultDispatcher) {
            tableListRemoteRepository.postRefund(orderIds)
        }
    }
}
