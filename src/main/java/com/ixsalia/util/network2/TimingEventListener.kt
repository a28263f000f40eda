/*
 * Records the phases of OkHttp calls. The factory creates one listener per call, with a rising id
 * and a start time. Each overridden event appends its detail and the seconds elapsed since that
 * start time to the listener's own buffer. On callEnd or callFailed, the whole buffer goes to the
 * shared callback. With no callback set, events only pass to the base listener and no text is
 * built, though failures are still logged through Log2. Objects in event details are rendered as
 * JSON via Gson.
 */
package com.ixsalia.util.network2

import androidx.annotation.Nullable
import com.google.gson.Gson
import com.ixsalia.track.util.Log2
import okhttp3.Call
import okhttp3.Connection
import okhttp3.EventListener
import okhttp3.Handshake
import okhttp3.HttpUrl
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.net.Inet4Address
import java.net.Inet6Address
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.util.Locale
import java.util.concurrent.atomic.AtomicLong

class TimingEventListener(private val callId: Long, url: HttpUrl, private val startNanos: Long) : EventListener() {
    /**
     * Per-call text that starts as "url id:". logEvent adds "detail 耗时 seconds;" for each event,
     * and the text is only read when the call ends or fails.
     */
    private val eventLog: StringBuilder

    init {
        this.eventLog = StringBuilder(url.toString())
        eventLog.append(" ").append(callId).append(":")
    }

    override fun callStart(call: Call) {
        super.callStart(call)
        // Each event checks the shared callback first, so no text or JSON is built while logging
        // is off. If a callback is set mid-call, the log lacks the earlier events.
        if (logCallback != null) {
            logEvent("callStart", "请求开始：" + System.currentTimeMillis())
        }
    }

    override fun requestBodyStart(call: Call) {
        super.requestBodyStart(call)
        if (logCallback != null) {
            logEvent("requestBodyStart", "开始发送请求体")
        }
    }

    override fun requestHeadersStart(call: Call) {
        super.requestHeadersStart(call)
        if (logCallback != null) {
            logEvent("requestHeadersStart", "开始发送请求头")
        }
    }

    override fun responseBodyStart(call: Call) {
        super.responseBodyStart(call)
        if (logCallback != null) {
            logEvent("responseBodyStart", "开始接收响应体")
        }
    }

    override fun responseHeadersStart(call: Call) {
        super.responseHeadersStart(call)
        if (logCallback != null) {
            logEvent("responseHeadersStart", "开始接收响应头")
        }
    }

    override fun secureConnectStart(call: Call) {
        super.secureConnectStart(call)
        if (logCallback != null) {
            logEvent("secureConnectStart", "开始TLS/SSL握手")
        }
    }

    private fun logEvent(eventName: String, detail: String) {
        // Elapsed time counts from listener creation in the factory, not from callStart. For
        // example, 2,345,000 ns becomes 0.002345 s and prints as "0.002" with three decimals.
        val elapsedNanos = System.nanoTime() - startNanos
        // Locale.CHINA fixes '.' as the decimal separator whatever the device locale is.
        eventLog.append(String.format(Locale.CHINA, "%s 耗时 %.3f", detail + " ", (elapsedNanos.toDouble()) / 1e9))
            .append(";")

        // Only the two terminal events send the buffer, and the names are compared
        // case-insensitively. Earlier events just accumulate.
        if (eventName.equals(
                "callEnd",
                ignoreCase = true
            ) || eventName.equals("callFailed", ignoreCase = true)
        ) {
            // The callback receives the fixed event name and the buffer, followed by the
            // wall-clock time of the send.
            logCallback?.onEvent("HttpEventListener", eventLog.toString() + "：" + System.currentTimeMillis())
        }
    }

    override fun connectionReleased(call: Call, connection: Connection) {
        super.connectionReleased(call, connection)
        if (logCallback != null) {
            logEvent("connectionReleased", "连接被释放回连接池 时触发（响应处理完成且连接可复用时）")
        }
    }

    override fun responseBodyEnd(call: Call, byteCount: Long) {
        super.responseBodyEnd(call, byteCount)
        if (logCallback != null) {
            logEvent(
                "responseBodyEnd",
                "响应体接收完成：$byteCount "
            )
        }
    }

    override fun dnsStart(call: Call, domainName: String) {
        super.dnsStart(call, domainName)
        if (logCallback != null) {
            logEvent("dnsStart", "DNS解析前：" + domainName)
        }
    }

    override fun dnsEnd(call: Call, domainName: String, inetAddressList: List<InetAddress>) {
        if (logCallback != null) {
            // Addresses are described only when a callback is set, since describeAddresses may do
            // reverse DNS lookups for host names.
            val result = describeAddresses(inetAddressList)
            super.dnsEnd(call, domainName, inetAddressList)
            logEvent("dnsEnd", "DNS解析完成：$domainName $result")
        } else {
            super.dnsEnd(call, domainName, inetAddressList)
        }
    }

    override fun connectStart(call: Call, address: InetSocketAddress, proxy: Proxy) {
        if (logCallback != null) {
            val addressText = toJsonOrDefault(address, "inetSocketAddress")
            val proxyText = toJsonOrDefault(proxy, "proxy")
            super.connectStart(call, address, proxy)
            logEvent(
                "connectStart",
                "开始建立连接：" + addressText + " " + proxyText + " "
            )
        } else {
            super.connectStart(call, address, proxy)
        }
    }


    /**
     * A null input, a null Gson result or a thrown Exception all give defaultValue. The Exception
     * case is also logged through Log2, so serialization problems do not interrupt an event
     * callback.
     */
    fun toJsonOrDefault(obj: Any?, defaultValue: String): String {
        try {
            if (obj != null) {
                val result = Gson().toJson(obj)
                if (result != null) {
                    return result
                } else {
                    return defaultValue
                }
            } else {
                return defaultValue
            }
        } catch (e: Exception) {
            Log2.logException(e
            )
            return defaultValue
        }
    }

    override fun secureConnectEnd(call: Call, @Nullable handshake: Handshake?) {
        if (logCallback != null) {
            val hand = toJsonOrDefault(handshake, "proxy")
            super.secureConnectEnd(call, handshake)
            logEvent("secureConnectEnd", "TLS/SSL握手完成：$hand")
        } else {
            super.secureConnectEnd(call, handshake)
        }
    }

    override fun connectEnd(call: Call, address: InetSocketAddress, proxy: Proxy, @Nullable protocol: Protocol?) {
        if (logCallback != null) {
            val addressText = toJsonOrDefault(address, "inetSocketAddress")
            val proxyText = toJsonOrDefault(proxy, "proxy")
            super.connectEnd(call, address, proxy, protocol)
            logEvent("connectEnd", "连接建立完成时（包括TCP和TLS）：" + addressText + " " + proxyText) }
        else {
            super.connectEnd(call, address, proxy, protocol)
        }
    }

    override fun connectFailed(call: Call, address: InetSocketAddress, proxy: Proxy, @Nullable protocol: Protocol?, ioe: IOException) {
        // The failure is logged through Log2 whether or not a callback is set.
        Log2.logException(ioe ?: Throwable("connectFailed 异常信息为空"))
        if (logCallback != null) {
            val addressText = toJsonOrDefault(address, "inetSocketAddress")
            val proxyText = toJsonOrDefault(proxy, "proxy")
            super.connectFailed(call, address, proxy, protocol, ioe)
            logEvent(
                "connectFailed",
                "尝试建立连接失败（例如网络不可达、服务器拒绝连接、超时等）：" + addressText + " " + proxyText + " "
            )
        } else {
            super.connectFailed(call, address, proxy, protocol, ioe)
        }
    }

    override fun connectionAcquired(call: Call, connection: Connection) {
        super.connectionAcquired(call, connection)
        if (logCallback != null) {
            logEvent("connectionAcquired", "OkHttp 从连接池中获取到一个可用连接，或 新建连接成功")
        }
    }

    override fun requestHeadersEnd(call: Call, request: Request) {
        if (logCallback != null) {
            // Request and response objects are serialized whole through Gson, and the resulting
            // JSON goes into the buffer.
            val reqText = toJsonOrDefault(request, "request")
            super.requestHeadersEnd(call, request)
            logEvent("requestHeadersEnd", "请求头发送完成：" + reqText + " ")
        } else {
            super.requestHeadersEnd(call, request)
        }
    }

    override fun requestBodyEnd(call: Call, byteCount: Long) {
        super.requestBodyEnd(call, byteCount)
        if (logCallback != null) {
            logEvent("requestBodyEnd", "请求体发送完成：" + byteCount + " ")
        }
    }

    override fun responseHeadersEnd(call: Call, response: Response) {
        if (logCallback != null) {
            val respText = toJsonOrDefault(response, "response")
            super.responseHeadersEnd(call, response)
            logEvent("responseHeadersEnd", "响应头接收完成：" + respText + " ")
        } else {
            super.responseHeadersEnd(call, response)
        }

    }

    override fun callEnd(call: Call) {
        super.callEnd(call)
        if (logCallback != null) {
            // callEnd is one of the two events that send the accumulated log to the callback.
            logEvent("callEnd", "请求完全结束（成功或失败）")
        }
    }

    override fun callFailed(call: Call, ioe: IOException) {
        // As in connectFailed, the exception is logged regardless of the callback. logEvent then
        // sends the buffer because the event is callFailed.
        Log2.logException(ioe ?: Throwable("callFailed 异常信息为空"))
        super.callFailed(call, ioe)
        if (logCallback != null) {
            logEvent("callFailed", "请求失败时（如超时、连接中断）")
        }
    }

    /**
     * Builds a multi-line block for each address with its IP, IPv4/IPv6 type, host name and
     * canonical name, joined by dashed separator lines. A null list gives "No IP addresses found",
     * null entries are dropped, and an empty list gives an empty string.
     */
    fun describeAddresses(addresses: List<InetAddress?>?): String {
        if (addresses != null) {
            val addressInfos = addresses.map { addr ->
                addr?.let {
                    val ipAddress = it.hostAddress ?: "Unknown"
                    val addressType = when (it) {
                        is Inet4Address -> "IPv4"
                        is Inet6Address -> "IPv6"
                        else -> "Unknown"
                    }

                    // hostName and canonicalHostName may trigger reverse lookups. On failure the
                    // block shows "Unresolved" with the first 20 characters of the error message.
                    val hostName = runCatching { it.hostName }.getOrElse { e ->
                        "Unresolved (${e.message?.take(20)}...)"
                    }

                    val canonicalHostName = runCatching { it.canonicalHostName }.getOrElse { e ->
                        "Unresolved (${e.message?.take(20)}...)"
                    }

                    """
                IP: $ipAddress
                Type: $addressType
                Hostname: $hostName
                Canonical: $canonicalHostName
                """.trimIndent()
                }
            }.mapNotNull { it }

            return addressInfos.joinToString("\n---------------------\n")
        } else {
            return "No IP addresses found"
        }
    }


    companion object {
        /**
         * Shared by the listeners of every call. Null turns event text off, and setCallback also
         * changes it for calls already in progress.
         */
        private var logCallback: EventCallback? = null

        val factory: EventListener.Factory = object : EventListener.Factory {
            // Atomic so that concurrently created calls get distinct ids; the first call gets 1.
            private val nextCallId: AtomicLong = AtomicLong(1L)

            override fun create(call: Call): EventListener {
                val callId = nextCallId.getAndIncrement()
                // startNanos is taken here, so the timings include any delay between listener
                // creation and callStart.
                return TimingEventListener(callId, call.request().url, System.nanoTime())
            }
        }

        fun setCallback(callback: EventCallback?) {
            logCallback = callback
        }
    }
}
