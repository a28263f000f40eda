/*
 * Receives the request start (fired on subscription by callbackTransformer) and errors with code
 * and message.
 */
package com.ixsalia.util.network2

interface RequestCallBack {
    fun onStart()
    fun onError(code: Int, msg: String, t: Throwable)
}
