/*
 * Carries a numeric code alongside the message and cause; the message-and-cause constructor fills
 * in -10000, which isLocalError checks.
 */
package com.ixsalia.util.network

class HttpException : Throwable {
    /**
     * -10000 表示是手机本地的错误。
     */
    val code: Int

    constructor(
        httpStatusCode: Int,
        message: String?,
        cause: Throwable?
    ) : super(message, cause) {
        this.code = httpStatusCode
    }

    constructor(httpStatusCode: Int, message: String?) : this(httpStatusCode, message, null)

    constructor(message: String?, throwable: Throwable) : this(-10000, message, throwable)

    fun isLocalError() = code == -10000
}
