package com.ixsalia.socket

import android.os.Handler
import android.os.Looper
import android.util.Base64
import com.ixsalia.print.util.PrintDataDumper
import com.ixsalia.socket.entity.SerialDeviceEntity
import com.ixsalia.socket.entity.SocketInfoEntity
import com.ixsalia.util.StringUtils
import com.ixsalia.util.base64.Encryptor
import com.ixsalia.util.network.model.LqkResponse
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

object SocketClient {

    /**
     * Null when there is no link. The listener compares against it so that events from a replaced
     * socket are ignored. It is set in connectTo before the handshake finishes, so isConnected is
     * true from that moment.
     */
    @Volatile
    private var socket: WebSocket? = null

    private val mainHandler = Handler(Looper.getMainLooper())

    @Volatile
    private var socketCallback: SocketCallback? = null

    @Volatile
    private var currentHost: String? = null

    @Volatile
    private var currentPort: Int = 3000

    /**
     * Requests awaiting a reply, keyed by requestId. A request leaves the map when it completes,
     * times out, fails to send or is failed in bulk; after that, later replies no longer reach it.
     */
    private val pendingRequests = ConcurrentHashMap<String, PendingRequest>()

    /**
     * A pingInterval of 0 turns off OkHttp's automatic keep-alive pings on the WebSocket.
     */
    private val client: OkHttpClient by lazy {
            OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .pingInterval(0, TimeUnit.MILLISECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build()
        }

    private val webSocketListener = object : WebSocketListener() {
        // socket was already assigned in connectTo, so opening only notifies the callback.
        override fun onOpen(webSocket: WebSocket, response: Response) {
            runOnMain { socketCallback?.onConnected() }
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            // Runs on OkHttp's reader thread, and this is where waiting sendRequest callers are
            // released.
            handleMessage(Encryptor.SignatureHelper.decrypt(text))
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            // Events from a socket that connectTo has since replaced are ignored. When socket is
            // already null after disconnect, the cleanup below still runs.
            val current = socket
            if (current != null && current !== webSocket) return
            socket = null
            // Waiting sendRequest callers are released with completed false rather than sitting
            // out their timeout.
            failPendingRequests()
            runOnMain {
                socketCallback?.onSent("连接已关闭: $reason")
            }
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            val current = socket
            if (current != null && current !== webSocket) return
            socket = null
            failPendingRequests()
            runOnMain {
                socketCallback?.onError("连接异常: ${t.message}")
                socketCallback?.onSent("连接失败: ${t.message}")
            }
        }
    }

    /**
     * The new socket replaces any earlier one in socket without closing it, and the listener's
     * identity checks then drop the old socket's events. The URL is reported through onMessage
     * before the handshake completes.
     */
    fun connectTo(host: String, port: Int, listener: SocketCallback) {
        currentHost = host
        currentPort = port
        socketCallback = listener
        val url = "ws://$host:$port/ws"
        val request = Request.Builder()
            .url(url)
            .build()
        socket = client.newWebSocket(request, webSocketListener)
        runOnMain { listener.onMessage(url) }
    }

    /**
     * socket is cleared before close, so this socket's later onClosing sees null, passes the check
     * and fails pending requests. 1000 is the WebSocket normal-closure code.
     */
    fun disconnect() {
        val current = socket
        socket = null
        current?.close(1000, "client close")
    }

    /**
     * Does nothing without a callback or while a socket exists. A host remembered from an earlier
     * connectTo, with its port, takes priority, so socketEntity is only used before any connectTo.
     */
    fun connect(socketEntity: SocketInfoEntity) {
        if (socketCallback == null) {
            return
        }
        if (isConnected()) {
            return
        }
        val host = currentHost
        if (host != null) {
            val callback = socketCallback
            if (callback != null) {
                disconnect()
                connectTo(host, currentPort, callback)
            }
            return
        }
        connectTo(socketEntity.ip, socketEntity.port, socketCallback!!)
    }

    /**
     * Blocks until the reply arrives. A timeout, a missing socket or a reply without a devices
     * array all give an empty list.
     */
    fun getAllConnectedDevices(functionType: Int): List<SerialDeviceEntity> {
        val json = JSONObject().apply {
            put("event", "get_all_connected_devices")
            put("functionType", functionType)
        }
        val response = sendRequest(json, "all_connected_devices_result")
        return response?.response as? List<SerialDeviceEntity> ?: emptyList()

    }

    /**
     * The bytes travel as Base64 without line breaks, and delay and sendBulkSize are passed on as
     * sleepMillis and sendBulkSize. Returns true only if a send_lqk_print_data reply with success
     * true arrives within 15 seconds.
     */
    fun sendPrintData(
        toByteArray: ByteArray,
        contentLengthArray: IntArray,
        device: String,
        delay: Long,
        sendBulkSize: Int,
    ): Boolean {
        PrintDataDumper.dump(toByteArray)


        val json = JSONObject().apply {
            put("event", "send_lqk_print_data")
            put("data", Base64.encodeToString(toByteArray, Base64.NO_WRAP))
            put("contentLengthArray", JSONArray(contentLengthArray.toList()))
            put("device", device)
            put("sleepMillis", delay)
            put("sendBulkSize", sendBulkSize)
        }
        val response = sendRequest(json, "send_lqk_print_data")

        return response?.completed == true
    }

    fun checkDeviceConnectState(device: String): LqkResponse {
        val json = JSONObject().apply {
            put("event", "check_device_connect_state")
            put("device", device)
        }
        val response = sendRequest(json, "check_device_connect_state")
        // Only the success flag comes from the reply; the code is fixed at 0 and the message is
        // empty.
        return LqkResponse(response?.completed == true, 0, "")
    }

    fun readDeviceData(device: String): LqkResponse {
        val json = JSONObject().apply {
            put("event", "read_device_data")
            put("device", device)
        }
        val response = sendRequest(json, "read_device_data")
        // The message is the reply's hexData, which getHexData sets as response, or empty on
        // timeout or no socket.
        return LqkResponse(response?.completed == true, 0, response?.response as? String ?: "")

    }

    /**
     * With currentHost and socketCallback cleared, connect returns at once until connectTo is
     * called again.
     */
    fun release() {
        disconnect()
        currentHost = null
        socketCallback = null
    }

    /**
     * Keeps the input order and uses alias unless StringUtils.isEmpty reports it empty, in which
     * case it uses address.
     */
    fun toStringArray(connectDevice: List<SerialDeviceEntity>): Array<String> {
        return connectDevice
            .map { if (StringUtils.isEmpty(it.alias)) it.address else it.alias }
            .toTypedArray()
    }

    private fun sendRequest(
        json: JSONObject,
        responseType: String,
        timeoutMillis: Long = 15000,
    ): PendingRequest? {

        // With no socket it reports the error and returns null without waiting.
        val currentSocket = socket ?: run {
            runOnMain { socketCallback?.onError("未连接服务器") }
            return null
        }

        // The id is written into the outgoing JSON so the server can echo it. The request is
        // registered before send so that a fast reply already finds it.
        val requestId = UUID.randomUUID().toString()
        json.put("requestId", requestId)
        val request = PendingRequest(requestId, responseType)
        pendingRequests[requestId] = request
        // OkHttp's send returns false when the socket is closing or closed or its outgoing queue
        // is full, and the request is then withdrawn.
        if (!currentSocket.send(Encryptor.SignatureHelper.encrypt(json.toString() ))) {
            pendingRequests.remove(requestId)
            runOnMain { socketCallback?.onError("消息发送失败，连接可能已断开") }
            return null
        }
        // Blocks the calling thread for up to timeoutMillis, 15000 by default. The request is
        // returned even when completed is false, as after a failure reply or failPendingRequests.
        if (!request.latch.await(timeoutMillis, TimeUnit.MILLISECONDS)) {
            pendingRequests.remove(requestId)
            runOnMain { socketCallback?.onError("等待服务器回包(${responseType})超时") }
            return null
        }
        return request
    }

    /**
     * Most types both notify the callback and complete a waiting request, but welcome, serial_data
     * and unknown types only notify. A parse error is reported and leaves pending requests to time
     * out.
     */
    private fun handleMessage(message: String) {
        try {
            val json = JSONObject(message)
            when (json.optString("type")) {
                "welcome" -> runOnMain {
                    socketCallback?.onMessageCode(
                        json.optString("message"),
                        json.optInt("server_port")
                    )
                }

                "available_ports" -> {
                    // available_ports replies always complete their request as successful,
                    // whatever their success field says.
                    val devices = parseDevices(json)
                    runOnMain { socketCallback?.onDevicesFound(devices) }
                    completeRequest(json, "available_ports", true, response = devices)
                }

                "all_connected_devices_result" -> {
                    val devices = parseDevices(json)
                    runOnMain { socketCallback?.onDevicesFound(devices) }
                    completeRequest(
                        json,
                        "all_connected_devices_result",
                        json.optBoolean("success"),
                        response = devices
                    )
                }

                "config_ack" -> {
                    val success = json.optBoolean("success")
                    // When message is missing or empty, optString yields an empty string, and
                    // ifEmpty falls back to the error field.
                    runOnMain {
                        socketCallback?.onStopResult(
                            success,
                            json.optString("message").ifEmpty { json.optString("error") }
                        )
                    }
                    completeRequest(json, "config_ack", success)
                }

                "connect_result" -> {
                    val success = json.optBoolean("success")
                    runOnMain {
                        socketCallback?.onStartResult(
                            success,
                            json.optString("message").ifEmpty { json.optString("error") }
                        )
                    }
                    completeRequest(json, "connect_result", success)
                }

                "disconnect_result" -> {
                    val success = json.optBoolean("success")
                    runOnMain { socketCallback?.onSwitchResult(success, json.optString("message")) }
                    completeRequest(json, "disconnect_result", success)
                }

                "serial_data" -> runOnMain {
                    socketCallback?.onDeviceMessage(
                        json.optString("data"),
                        json.optString("hexData"),
                        json.optInt("length")
                    )
                }

                "send_result" -> {
                    val success = json.optBoolean("success")
                    runOnMain {
                        socketCallback?.onCloseResult(
                            success,
                            json.optString("message").ifEmpty { json.optString("error") }
                        )
                    }
                    completeRequest(json, "send_result", success)
                }

                "send_lqk_print_data" -> {
                    val success = json.optBoolean("success")
                    runOnMain {
                        socketCallback?.onCloseResult(
                            success,
                            json.optString("message").ifEmpty { json.optString("error") }
                        )
                    }
                    completeRequest(json, "send_lqk_print_data", success)
                }

                "check_device_connect_state" -> {
                    val success = json.optBoolean("success")
                    runOnMain {
                        socketCallback?.onCloseResult(
                            success,
                            json.optString("message").ifEmpty { json.optString("error") }
                        )
                    }
                    completeRequest(json, "check_device_connect_state", success)
                }

                "read_device_data" -> {
                    val success = json.optBoolean("success")
                    // hexData becomes the request's response, which readDeviceData returns as its
                    // message.
                    val hexData = getHexData(json)
                    runOnMain {
                        socketCallback?.onCloseResult(
                            success,
                            json.optString("message").ifEmpty { json.optString("error") }
                        )
                    }
                    completeRequest(json, "read_device_data", success, hexData)
                }

                "error" -> {
                    runOnMain { socketCallback?.onError(json.optString("message")) }
                    // An error reply fails every pending request, not only the one it answers.
                    failPendingRequests()
                }

                else -> runOnMain { socketCallback?.onError("未知消息类型: ${json.optString("type")}") }
            }
        } catch (e: Exception) {
            runOnMain { socketCallback?.onError("消息解析失败: ${e.message}") }
        }
    }

    private fun getHexData(json: JSONObject): String {
        if (json.has("hexData")) {
            return json.optString("hexData")
        }
        return ""
    }

    private fun parseDevices(json: JSONObject): List<SerialDeviceEntity> {
        val devices = ArrayList<SerialDeviceEntity>()
        // A missing or non-array devices field yields an empty list. Otherwise the array is
        // reserialized and parsed by SerialDeviceEntity.parseList.
        val array = json.optJSONArray("devices")
        if (array != null) {
            return SerialDeviceEntity.parseList(array.toString())
        }
        return devices
    }

    private fun completeRequest(
        json: JSONObject,
        responseType: String,
        success: Boolean,
        response: Any? = null,
    ) {
        // optString gives an empty string when requestId is absent. A reply whose id is no longer
        // in the map, because its request timed out, completes nothing. For example, two id-less
        // read_device_data waits stamped 100 and 200 are answered in that order, so the first
        // reply completes the one stamped 100.
        val requestId = json.optString("requestId")
        // Without a request id, the oldest pending request of the same response type is completed
        val pending = if (requestId.isNotEmpty()) pendingRequests.remove(requestId) else pendingRequests.values
                .filter { it.responseType == responseType }
                .minByOrNull { it.timestamp }
                ?.also { pendingRequests.remove(it.requestId) }
        // completed and response are written before countDown, so the thread returning from await
        // sees them.
        pending?.let {
            it.completed = success
            it.response = response
            it.latch.countDown()
        }
    }

    private fun failPendingRequests() {
        // The snapshot is taken and the map cleared first, so later replies find nothing to
        // complete. response keeps whatever it held.
        val requests = pendingRequests.values.toList()
        pendingRequests.clear()
        requests.forEach {
            it.completed = false
            it.latch.countDown()
        }
    }

    /**
     * Code already on the main thread runs inline, and anything else is posted. From OkHttp
     * threads the callback may therefore run after the latch release that follows it in
     * handleMessage.
     */
    private fun runOnMain(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block()
        } else {
            mainHandler.post(block)
        }
    }

    fun isConnected(): Boolean = socket != null

    /**
     * timestamp from nanoTime orders same-type requests for the id-less fallback in
     * completeRequest. The latch count of one means a single countDown releases sendRequest.
     */
    private class PendingRequest(val requestId: String, val responseType: String) {
        val latch = CountDownLatch(1)
        val timestamp = System.nanoTime()
        @Volatile
        var completed = false
        @Volatile
        var response: Any? = null
    }
}
