/*
 * Runs the remote repository's calls on a dispatcher, Dispatchers.Default unless another is passed
 * in, so callers can use them as suspend functions without blocking their own thread. The remote
 * repository is created on first use.
 */
package com.ixsalia.newopentable.table

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class TableListRepository(private val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default) {
    private val tableListRemoteRepository: TableListRemoteRepository by lazy { TableListRemoteRepository() }

    suspend fun fetchAreas() = withContext(defaultDispatcher) { tableListRemoteRepository.fetchAreas() }

    suspend fun fetchTables(areaID: Long) = withContext(defaultDispatcher) { tableListRemoteRepository.fetchTables(areaID) }
}
