package com.ixsalia.pos.acceleration

import com.ixsalia.util.network.model.ApiDataResponse
import com.ixsalia.util.network.model.ApiResponse
import java.util.ArrayList

/**
 * The server calls of the acceleration package purchase; each blocks until the server answers.
 */
interface AccelerationRemoteApi {

    fun getShopSetting(): ApiResponse

    fun getPackages(): ApiDataResponse<ArrayList<AccelerationPackageEntity>>

    fun requestPayUrl(entity: AccelerationPackageEntity, orderNo: String): ApiDataResponse<String>

    fun queryTradeStatus(orderNo: String): ApiDataResponse<String>
}
