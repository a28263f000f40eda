package com.ixsalia.util.network.model

data class LqkDataResponse<T>(val lqkResponse: LqkResponse, val data: T) {
    /** The parsed body, as the message poller names it. */
    val payload: T get() = data
}
