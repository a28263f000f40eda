package com.ixsalia.newopentable.setting

import com.ixsalia.entity.TableTimerSettings
import com.ixsalia.util.network.model.LqkDataResponse

/** Where the box-seat timer settings are kept; each call blocks until the answer is in. */
interface BoxSeatTimeDataSource {
    fun fetchBoxSeatTime(): LqkDataResponse<TableTimerSettings>

    fun saveBoxSeatTime(calculationEntity: TableTimerSettings): LqkDataResponse<TableTimerSettings>
}
