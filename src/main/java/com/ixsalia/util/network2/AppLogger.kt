package com.ixsalia.util.network2

import com.ixsalia.util.log.Logger2
import com.ixsalia.util.network.model.RetrofitConfigEntity
import okhttp3.HttpUrl
import okhttp3.Request
import okio.Buffer
import org.json.JSONArray
import org.json.JSONObject

/**
 * The log of the HTTP traffic: each request and reply goes to the debug log and, while one is set,
 * to the [EventCallback] (the track log of a support session). [getLogPaths] lists the log files
 * that such a session uploads.
 */
object AppLogger {
    private var eventCallback: EventCallback? = null
    private val logPaths = mutableListOf<String>()

    /** The sink that receives the traffic, or null when none is set. */
    @JvmStatic
    fun logger(): EventCallback? = eventCallback

    @JvmStatic
    fun setEventCallback(callback: EventCallback?) {
        eventCallback = callback
    }

    @JvmStatic
    fun getLogPaths(): MutableList<String> = logPaths

    @JvmStatic
    fun log(tag: String, message: String) {
        Logger2.log(tag, message)
        eventCallback?.onEvent(tag, message)
    }

    @JvmStatic
    fun logRequest(config: RetrofitConfigEntity, request: Request) {
        val text = StringBuilder()
        text.append(request.method).append(' ').append(request.url).append('\n')
        text.append(request.headers.toString())
        val body = request.body
        if (body != null) {
            val buffer = Buffer()
            body.writeTo(buffer)
            text.append(formatBody(buffer.readUtf8()))
        }
        log(config.requestTag, text.toString())
    }

    @JvmStatic
    fun logBinaryRequest(config: RetrofitConfigEntity, request: Request) {
        val length = request.body?.contentLength() ?: 0
        log(config.requestTag, "${request.method} ${request.url}\n${request.headers}(binary body, $length bytes)")
    }

    /** JSON indented for reading; any other text as it is. */
    @JvmStatic
    fun formatBody(body: String): String {
        val trimmed = body.trim()
        return try {
            when {
                trimmed.startsWith("{") -> JSONObject(trimmed).toString(2)
                trimmed.startsWith("[") -> JSONArray(trimmed).toString(2)
                else -> body
            }
        } catch (e: Exception) {
            body
        }
    }

    @JvmStatic
    fun logResponse(config: RetrofitConfigEntity, tookMs: Long, message: String, code: Int, headers: String,
                    body: String, segments: List<String>, url: HttpUrl) {
        log(config.responseTag, "$code $message ${url} (${tookMs}ms) /${segments.joinToString("/")}\n$headers$body")
    }

    @JvmStatic
    fun logResponseWithoutBody(config: RetrofitConfigEntity, tookMs: Long, message: String, code: Int, headers: String,
                               segments: List<String>, url: HttpUrl) {
        log(config.responseTag, "$code $message ${url} (${tookMs}ms) /${segments.joinToString("/")}\n$headers")
    }
}
