package com.ixsalia.newopentable.setting

import com.ixsalia.entity.TableTimerSettings
import com.ixsalia.util.network.model.LqkDataResponse

/** The box-seat (table) timer settings of the shop, read and saved off the caller's thread. */
interface BoxSeatTimeRepository {
    suspend fun fetchBoxSeatTime(): LqkDataResponse<TableTimerSettings>

    suspend fun saveBoxSeatTime(boxSeatTimeCalculationEntity: TableTimerSettings): LqkDataResponse<TableTimerSettings>
}
