/*
 * Merges provider-supplied headers into each outgoing request and logs requests and responses, as
 * the configuration entity directs. intercept applies the header merge first, so it happens even
 * when logging is skipped. It then logs the request, times the downstream call and logs the
 * response. isPlaintext decides whether bodies are logged as text.
 */
package com.ixsalia.util.logging

import com.ixsalia.util.network.model.RetrofitConfigEntity
import com.ixsalia.util.network2.AppLogger
import com.ixsalia.util.network2.ResponseProvider
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.Response

class NetworkLogInterceptor : Interceptor {

    private val configEntity: RetrofitConfigEntity
    private val interceptCallBack: ResponseProvider
    private val enabled: Boolean
    private val charset = Charset.forName("UTF-8")

    constructor(configEntity: RetrofitConfigEntity, interceptCallBack: ResponseProvider) {
        this.configEntity = configEntity
        this.interceptCallBack = interceptCallBack
        // Read once at construction.
        this.enabled = configEntity.isDebug
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        val interceptorEntity = interceptCallBack.resolve(chain)
        if (interceptorEntity != null) {
            val value = interceptorEntity.headers
            if (value.size > 0) {
                // Replace the headers with the provided ones, then put back the original headers they do not override
                val newRequest = request.newBuilder()
                val oSourceHeader = request.headers
                val oTargetHeader = value
                val keys = oSourceHeader.names()
                val iterator = keys.iterator()
                newRequest.headers(oTargetHeader)
                while (iterator.hasNext()) {
                    val key = iterator.next()
                    // Headers.get returns only the last value for a name, so an original name with
                    // several values comes back with just that one; e.g. {A:1, A:2, B:2} with
                    // provided {B:9} gives {B:9, A:2}.
                    val s = oSourceHeader.get(key)
                    if (s != null && oTargetHeader.get(key) == null) {
                        newRequest.addHeader(key, s)
                    }
                }
                request = newRequest.build()
            }
        }

        // Logging continues when either debug is on or AppLogger has a logger.
        if (!enabled && AppLogger.logger() == null) {
            return chain.proceed(request)
        }

        val requestBody = request.body
        val requestMediaType = requestBody?.contentType()
        val contentType = requestMediaType?.subtype

        val isPrint = configEntity.requestPrint
        if (isPrint) {
            // Non-GET requests with no body have a null subtype, so they go to the binary log.
            if (request.method == "GET") {
                AppLogger.logRequest(configEntity, request)
            } else {
                if (isPlaintext(contentType)) {
                    AppLogger.logRequest(configEntity, request)
                } else {
                    AppLogger.logBinaryRequest(configEntity, request)
                }
            }
        }

        val startNs = System.nanoTime()
        val response = chain.proceed(request)

        if (configEntity.responsePrint) {
            val segments = request.url.pathSegments
            // The time covers the downstream chain up to the response headers, not the reading of
            // the body below.
            val tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs)
            val headers = response.headers.toString()
            val code = response.code
            val message = response.message

            val responseBody = response.body

            val responseMediaType = responseBody?.contentType()
            if (isPlaintext(responseMediaType?.subtype)) {
                var bodyString = ""
                if (responseBody != null) {
                    // Read from a copy of the buffer so the body stays readable for the caller
                    val source = responseBody.source()
                    // Pulls the entire body into memory before logging.
                    source.request(Long.MAX_VALUE)
                    val buffer = source.buffer()
                    bodyString = buffer.clone().readString(charset)
                    bodyString = AppLogger.formatBody(bodyString)
                    AppLogger.logResponse(configEntity, tookMs, message, code, headers, bodyString, segments, request.url)
                }
            } else {
                AppLogger.logResponseWithoutBody(configEntity, tookMs, message, code, headers, segments, request.url)
            }
        }
        return response
    }

    /**
     * Matches by substring on the subtype, so "vnd.api+json" counts as text while "octet-stream"
     * and null do not.
     */
    private fun isPlaintext(contentType: String?): Boolean {
        return contentType != null &&
                (contentType.contains("json")
                        || contentType.contains("xml")
                        || contentType.contains("plain")
                        || contentType.contains("html"))
    }
}
