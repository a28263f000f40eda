/*
 * Pairs a numeric code with a failure. Server failures keep the server's code, while wrapped local
 * throwables get -10000, which isLocalError checks for. A server code that happens to equal -10000
 * also counts as local.
 */
package com.ixsalia.dualscreenadvert.network

class ApiException : Throwable {
    val code: Int

    constructor(code: Int, message: String?) : this(code, message, null)

    constructor(message: String?, throwable: Throwable) : this(LOCAL_ERROR, message, throwable)

    constructor(code: Int, message: String?, throwable: Throwable?) : super(message, throwable) {
        this.code = code
    }

    companion object {
        /** 本地错误码 */
        private const val LOCAL_ERROR = -10000
    }

    fun isLocalError(): Boolean {
        return code == LOCAL_ERROR
    }
}
