/*
 * Extends RequestCallBack with onData, which delivers the response as a JSON string.
 */
package com.ixsalia.util.network2

abstract interface TextRequestCallBack: RequestCallBack {
    fun onData(jsonString: String)
}
