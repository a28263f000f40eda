/*
 * Abstract suspend source that fetches pay info and results by pay temp key and saves a response,
 * reporting success.
 */
package com.ixsalia.newpay

import com.ixsalia.util.network.model.ApiResponse

// 支付数据来源
abstract class PayDataSource {
    abstract suspend fun fetchPayInfo(payTempKey: String): ApiResponse
    abstract suspend fun fetchPayResult(url: String, payTempKey: String, outTradeNo: String): ApiResponse
    abstract suspend fun saveResult(response: ApiResponse): Boolean
}
