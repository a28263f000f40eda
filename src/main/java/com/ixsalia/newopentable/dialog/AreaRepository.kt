/*
 * Suspending contract for adding, updating and deleting an area, where each call returns the area
 * wrapped with the request outcome.
 */
package com.ixsalia.newopentable.dialog

import com.ixsalia.entity.AreaEntity
import com.ixsalia.util.network.model.LqkDataResponse

interface AreaRepository {

    suspend fun addArea(areaEntity: AreaEntity): LqkDataResponse<AreaEntity>

    suspend fun updateArea(areaEntity: AreaEntity): LqkDataResponse<AreaEntity>

    suspend fun deleteArea(areaEntity: AreaEntity): LqkDataResponse<AreaEntity>
}
