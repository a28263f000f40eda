/*
 * Adapts OpenTableApiImpl's non-suspending table calls to TableRepository by running each one
 * inside withContext on the given dispatcher, which is Dispatchers.Default unless another is
 * passed. saveTable runs removeTable, openTable runs createTable and payTable runs updateTable.
 * Each returns the API's response unchanged.
 */
package com.ixsalia.newopentable.dialog

import com.ixsalia.util.network.model.LqkDataResponse
import com.ixsalia.entity.TableEntity2
import com.ixsalia.util.network.ApiCall
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class OpenTableCoroutineRepository(
    private val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default,
) : TableRepository {
    /**
     * One OpenTableApiImpl instance serves every call, and it holds no state.
     */
    private val apiImpl = OpenTableApiImpl()

    override suspend fun saveTable(tableEntity: TableEntity2): LqkDataResponse<TableEntity2> =
        withContext(defaultDispatcher) { apiImpl.removeTable(tableEntity) }

    override suspend fun openTable(
        tableEntity: TableEntity2,
        areaId: Long,
    ): LqkDataResponse<TableEntity2> = withContext(defaultDispatcher) { apiImpl.createTable(tableEntity, areaId) }

    override suspend fun payTable(
        tableEntity: TableEntity2,
        areaId: Long,
    ): LqkDataResponse<TableEntity2> = withContext(defaultDispatcher) { apiImpl.updateTable(tableEntity, areaId) }
}
