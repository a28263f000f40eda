/*
 * Lets an OkHttp interceptor obtain a RetrofitInterceptorEntity for a chain, or null.
 */
package com.ixsalia.util.network2

import com.ixsalia.util.network.model.RetrofitInterceptorEntity
import okhttp3.Interceptor

interface ResponseProvider {
    fun resolve(chain: Interceptor.Chain): RetrofitInterceptorEntity?
}
