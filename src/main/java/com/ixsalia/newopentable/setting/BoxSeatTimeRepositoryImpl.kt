/*
 * Moves the calls of BoxSeatTimeRemoteSource, which return their results directly, onto a
 * coroutine dispatcher, Dispatchers.Default unless another is injected. Suspending callers get the
 * same LqkDataResponse the remote source built, and each repository creates its own remote source.
 */
package com.ixsalia.newopentable.setting

import com.ixsalia.entity.TableTimerSettings
import com.ixsalia.util.network.model.LqkDataResponse
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class BoxSeatTimeRepositoryImpl(
        private val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default
) : BoxSeatTimeRepository {

    private val remoteSource = BoxSeatTimeRemoteSource()

    override suspend fun fetchBoxSeatTime(): LqkDataResponse<TableTimerSettings> = withContext(defaultDispatcher) {
        remoteSource.fetchBoxSeatTime()
    }

    override suspend fun saveBoxSeatTime(boxSeatTimeCalculationEntity: TableTimerSettings): LqkDataResponse<TableTimerSettings> = withContext(defaultDispatcher) {
        remoteSource.saveBoxSeatTime(boxSeatTimeCalculationEntity)
    }
}
