package com.ixsalia.newopentable.setting

import com.ixsalia.entity.TableTimerSettings
import com.ixsalia.util.network.model.LqkDataResponse

/**
 * The box-seat settings screens' presenter: reads and saves the shop's table timer and print
 * settings through the repository, off the caller's thread.
 */
class OpenTableSettingPresenter(
    private val repository: BoxSeatTimeRepository = BoxSeatTimeRepositoryImpl(),
) {
    suspend fun fetchBoxSeatTime(): LqkDataResponse<TableTimerSettings> = repository.fetchBoxSeatTime()

    suspend fun saveBoxSeatTime(settings: TableTimerSettings): LqkDataResponse<TableTimerSettings> =
        repository.saveBoxSeatTime(settings)
}
