/*
 * Carries a base URL and headers, defaulting to an empty string and empty Headers.
 */
package com.ixsalia.util.network.model

import okhttp3.Headers

data class RetrofitInterceptorEntity(
    /**
     * 基础Url地址
     */
    val url: String = "",
    /**
     * Headers
     */
    val headers: Headers = Headers.Builder().build()
)
