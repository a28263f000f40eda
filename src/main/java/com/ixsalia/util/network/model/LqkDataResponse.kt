package com.ixsalia.util.network.model

data class LqkDataResponse<T>(val lqkResponse: LqkResponse, val data: T)
