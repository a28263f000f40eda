package com.ixsalia.util.network.model

/** The outcome of a call to the server: success, the server's code and its message. */
open class ApiResponse(
    val isSuccess: Boolean,
    val errorCode: Int,
    val message: String
) {
    val isResult: Boolean
        get() = isSuccess
}
