/*
 * Suspending contract for the package purchase flow: shop settings, package list, payment URL
 * creation and trade-status query, each returning the raw server response, with parsed data where
 * there is any.
 */
package com.ixsalia.pos.acceleration

import com.ixsalia.util.network.model.ApiDataResponse
import com.ixsalia.util.network.model.ApiResponse
import java.util.ArrayList

interface AccelerationRepository {

    suspend fun getShopSetting(): ApiResponse

    suspend fun getPackages(): ApiDataResponse<ArrayList<AccelerationPackageEntity>>

    suspend fun requestPayUrl(entity: AccelerationPackageEntity, orderNo: String): ApiDataResponse<String>

    suspend fun queryTradeStatus(orderNo: String): ApiDataResponse<String>

}
