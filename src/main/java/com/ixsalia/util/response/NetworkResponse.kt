package com.ixsalia.util.response

/**
 * A server reply with its timing: when the request went out and the reply came in (millis), the
 * HTTP status (0: no reply) and the body.
 */
class NetworkResponse<T>(
    val receivedAt: Long,
    val sentAt: Long,
    val code: Int,
    val body: T
) {
    /** The body, under the name the form posts use. */
    val result: T
        get() = body

    /** How long the server took, in millis. */
    val duration: Long
        get() = receivedAt - sentAt
}
