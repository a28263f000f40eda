package com.ixsalia.util.network.model

/** A server call's outcome with the data it brought. */
data class ApiDataResponse<T>(val lqkResponse: ApiResponse, val data: T)
