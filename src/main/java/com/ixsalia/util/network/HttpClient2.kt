/*
 * Wraps the network API from NetworkManager.getNetworkApi() in blocking helpers and reactive
 * helpers for GET requests and POST requests. The blocking methods call execute(), so the calling
 * thread waits for the reply. Most of them catch every exception and turn failures into empty
 * strings, status pairs or LqkResponse values. postOrThrow instead rethrows. A POST body goes
 * through ResponseParser.encrypt with the caller's encryptType, and the reply is decoded with the
 * same type through decrypt, parseResult or parseResultWithData. The async variants build an
 * Observable, apply NetworkUtils.callbackTransformer when asked, and report to a
 * TextRequestCallBack, using -1 as the error code. The object keeps no mutable state.
 */
package com.ixsalia.util.network

import android.annotation.SuppressLint
import com.ixsalia.track.TrackManager
import com.ixsalia.track.util.Log2
import com.ixsalia.util.AppGlobals
import com.ixsalia.util.device.DeviceIdProvider
import com.ixsalia.util.helpers.StringUtils
import com.ixsalia.util.network.model.LqkDataNullResponse
import com.ixsalia.util.network.model.LqkDataResponse
import com.ixsalia.util.network.model.LqkResponse
import com.ixsalia.util.network2.ErrorMessageMapper
import com.ixsalia.util.network2.NetworkUtils
import com.ixsalia.util.network2.ResponseParser
import com.ixsalia.util.network2.TextRequestCallBack
import com.ixsalia.util.response.NetworkResponse
import io.reactivex.Observable
import org.json.JSONException
import org.json.JSONObject
import java.net.UnknownHostException

/**
 * 网络请求客户端
 */
object HttpClient2 {
    @JvmField
    val instance = this

    /**
     * GET 请求，返回状态码和响应体；请求失败时返回状态码和错误描述，异常时状态码为 0。
     */
    fun getWithStatus(url: String): Pair<Int, String> {
        // A non-2xx reply keeps its real status code, paired with the mapped message; for example,
        // 404 gives (404, mapHttpStatus(404)). Any exception, including a null body, gives status
        // 0.
        return try {
            val response = NetworkManager.getNetworkApi().get(url).execute()
            if (!response.isSuccessful) {
                return response.code() to ErrorMessageMapper.mapHttpStatus(response.code())
            }

            // The !! throws when the body is null, and the catch below turns that into status 0.
            val result = response.body()!!.string()
            response.code() to result
        } catch (e: Exception) {
            Log2.logException(e)
            e.printStackTrace()
            0 to ErrorMessageMapper.mapHttpStatus(0)
        }
    }

    /**
     * 获取HTTP请求返回的body，失败或异常时返回空字符串。
     */
    operator fun get(url: String): String {
        // An empty string is returned both for a failure and for a genuinely empty body, so
        // callers cannot tell the two apart.
        return try {
            val response = NetworkManager.getNetworkApi().get(url).execute()
            return if (!response.isSuccessful) {
                ""
            } else response.body()!!
                .string()
        } catch (e: Exception) {
            Log2.logException(e)
            e.printStackTrace()
            ""
        }
    }

    /**
     * The params go through requestWithParams unchanged, so, as the note says, their values must
     * already be URL-encoded.
     */
    operator fun get(params: Map<String, String>, url: String): String {
        //注意*************************************************************
        //如果有参数，请把参数先转换为urlEncoded编码
        return try {
            val response = NetworkManager.getNetworkApi().requestWithParams(url, params).execute()
            return if (!response.isSuccessful) {
                ""
            } else response.body()!!
                .string()
        } catch (e: Exception) {
            Log2.logException(e)
            e.printStackTrace()
            ""
        }
    }

    /**
     * 请求服务器获得加密过的响应结果。
     */
    fun postEncryptedWrapped(content: String, url: String, encryptType: Int?) :LqkResponse {
        // On a non-2xx reply the result is unsuccessful and carries the real HTTP code and its
        // mapped text. On success, the body is parsed with the same encryptType that was used to
        // encrypt the request. Any exception gives code 0.
        try {
            val requestContent = ResponseParser.encrypt(content, encryptType) // 加密。
            val response = NetworkManager.getNetworkApi().post(url, requestContent).execute()
            if (!response.isSuccessful) {
                return LqkResponse(false, response.code(), ErrorMessageMapper.mapHttpStatus(response.code()))
            }
            return ResponseParser.parseResult(response.body()!!.string(), encryptType)
        } catch (e: Exception) {
            Log2.logException(e)
            e.printStackTrace()
            return LqkResponse(false, 0, ErrorMessageMapper.mapHttpStatus(0))
        }
    }

    /**
     * Mirrors postEncryptedWrapped, but parseResultWithData also extracts a data string. Both
     * failure paths use "" as the data.
     */
    fun postEncryptedForData(content: String, url: String, encryptType: Int?): LqkDataResponse<String> {
        try {
            val requestContent = ResponseParser.encrypt(content, encryptType) // 加密。
            val response = NetworkManager.getNetworkApi().post(url, requestContent).execute()
            if (!response.isSuccessful) {
                return LqkDataResponse(
                    LqkResponse(false, response.code(), ErrorMessageMapper.mapHttpStatus(response.code())),
                    ""
                )
            }
            return ResponseParser.parseResultWithData(response.body()!!.string(), encryptType)
        } catch (e: Exception) {
            Log2.logException(e)
            e.printStackTrace()
            return LqkDataResponse(LqkResponse(false, 0, ErrorMessageMapper.mapHttpStatus(0)), "")
        }
    }

    /**
     * 请求服务器，加密请求内容并解密返回结果。
     * 失败或异常时返回空字符串。
     */
    fun postDecrypted(content: String, url: String, encryptType: Int?): String {
        // Encrypts the body, posts it and decrypts the reply with the same encryptType. Any
        // failure collapses to "".
        try {
            val requestContent =
                ResponseParser.encrypt(content, encryptType) // 用户传进来的是未加密的JSON，这里加密就OK
            val response = NetworkManager.getNetworkApi().post(url, requestContent).execute()
            if (!response.isSuccessful) {
                return ""
            }
            return ResponseParser.decrypt(
                response.body()!!
                    .string(), encryptType // 这里拿到的是加密的，解密
            )
        } catch (e: Exception) {
            Log2.logException(e)
            e.printStackTrace()
            return ""
        }
    }

    /**
     * 请求 [url] 并返回结果...发生异常会抛出 [Exception].
     */
    fun postOrThrow(content: String, url: String, encryptType: Int?): String {
        // The non-2xx throw happens inside this try, so the catch below wraps it as well. Its
        // message then becomes describeError applied to the mapped-status exception, and that
        // exception is kept as the cause.
        try {
            val requestContent = ResponseParser.encrypt(content, encryptType) // 用户传进来的是未加密的JSON，这里加密就OK
            return ResponseParser.decrypt(
                NetworkManager.getNetworkApi().post(url, requestContent).execute().run {
                    if (isSuccessful) body()!!.string() // 这里拿到的是加密的，解密
                    else throw Exception(ErrorMessageMapper.mapHttpStatus(code()))
                },
                encryptType
            )
        } catch (e: Exception) {
            Log2.logException(e)
            // Every failure is rethrown wrapped, including errors from encrypt and decrypt, so
            // callers must handle Exception.
            throw Exception(ErrorMessageMapper.describeError(e), e)
        }
    }

    /**
     * 获得请求状态码和解密后的请求结果；失败或异常时返回 0 和空字符串。
     */
    fun postWithCode(content: String, url : String, encryptType: Int?) : Pair<Int, String> {
        return try {
            val requestContent = ResponseParser.encrypt(content, encryptType) // 用户传进来的是未加密的JSON，这里加密就OK
            val response = NetworkManager.getNetworkApi().post(url, requestContent).execute()
            // The return inside run is a non-local return from the whole function. A non-2xx reply
            // therefore yields 0 to "" and discards the real status code.
            val result = response.run {
                if (isSuccessful) body()!!.string() // 这里拿到的是加密的，解密
                else return 0 to ""
            }
            val decryptedResult = ResponseParser.decrypt(result, encryptType)
            // Only this path carries a non-zero code, so a code of 0 marks any failure.
            response.code() to decryptedResult
        } catch (e: Exception) {
            Log2.logException(e)
            e.printStackTrace()
            0 to ""
        }
    }

    /**
     * The timestamps come from the underlying OkHttp response and are passed to NetworkResponse
     * with the received time first. An exception yields all zeros, so a duration computed as
     * received minus sent is 0 for any failure.
     */
    fun getWithTiming(params: Map<String, String>, url: String): NetworkResponse<String> {
        //注意*************************************************************
        //如果有参数，请把参数先转换为urlEncoded编码
        return try {
            val response = NetworkManager.getNetworkApi().requestWithParams(url, params).execute()
            val receivedAt = response.raw().receivedResponseAtMillis
            val sendAt = response.raw().sentRequestAtMillis
            val statusCode = response.code()
            if (!response.isSuccessful) {
                return NetworkResponse(receivedAt, sendAt, statusCode, "")
            }
            NetworkResponse(
                receivedAt, sendAt, statusCode,
                response.body()!!.string()
            )
        } catch (e: Exception) {
            Log2.logException(e)
            e.printStackTrace()
            NetworkResponse(0, 0, 0, "")
        }
    }

    /**
     * Decryption is switched on, and postWithFlag also sends the "CodeLqkResponse" tracking event.
     */
    fun postEncrypted(content: String, url: String, encryptType: Int?): LqkResponse {
        return postWithFlag(content, url, encryptType, true)
    }


    /**
     * Passes a null encryptType, so the request uses plain getRx, and the callback transformer is
     * applied.
     */
    fun getAsync(url: String, requestCallBack: TextRequestCallBack) {
        subscribeGet(url, null, requestCallBack, true)
    }

    /**
     * Only 0 and 1 have their own endpoints. null and any other value, for example 2, fall back to
     * getRx.
     */
    fun getObservable(url: String, encryptType: Int?): Observable<String> {
        return when (encryptType) {
            null -> NetworkManager.getNetworkApi().getRx(url)
            0 -> NetworkManager.getNetworkApi().getRxEncryptType0(url)
            1 -> NetworkManager.getNetworkApi().getRxEncryptType1(url)
            else -> NetworkManager.getNetworkApi().getRx(url)
        }
    }

    /**
     * The Disposable returned by subscribe is dropped, hence the suppressed CheckResult, so
     * callers cannot cancel the request. Errors reach onError with code -1.
     */
    @SuppressLint("CheckResult")
    private fun subscribeGet(
        url: String,
        encryptType: Int?,
        callBack: TextRequestCallBack,
        isReturnToMainThread: Boolean
    ) {
        val observable = getObservable(url, encryptType)
            .run {
                // When the flag is false, the observable is subscribed exactly as returned, with
                // no transformer.
                if (isReturnToMainThread) compose(NetworkUtils.callbackTransformer(callBack))
                else this
            }
        observable.subscribe(
            { callBack.onData(it) },
            { callBack.onError(-1, ErrorMessageMapper.describeError(it), it) }
        )
    }

    /**
     * 返回 HTTP 状态和解析后的加密结果。
     */
    fun postEncryptedWithStatus(content: String, url: String, encryptType: Int?): LqkDataResponse<LqkResponse> {
        // The first LqkResponse describes the HTTP status, and the second holds the parsed body. A
        // non-2xx reply leaves the message empty. An exception puts code 0 and the mapped message
        // in the first part.
        try {
            val requestContent = ResponseParser.encrypt(content, encryptType) // 加密。
            val response = NetworkManager.getNetworkApi().post(url, requestContent).execute()
            if (!response.isSuccessful) {
                return LqkDataResponse(
                    LqkResponse(false, response.code(), ""),
                    LqkResponse(false, 0, "")
                )
            }
            val status = LqkResponse(true, response.code(), "")
            return LqkDataResponse(
                status,
                ResponseParser.parseResult(response.body()!!.string(), encryptType)
            )
        } catch (e: Exception) {
            Log2.logException(e)
            e.printStackTrace()
            return LqkDataResponse(
                LqkResponse(false, 0, ErrorMessageMapper.mapHttpStatus(0)),
                LqkResponse(false, 0, "")
            )
        }
    }

    /**
     * A non-null encryptType is required here, and it is passed on to the Int? parameter.
     */
    fun postAsync(content: String, url: String, encryptType: Int, requestCallBack: TextRequestCallBack) {
        subscribePost(content, url, encryptType, requestCallBack, true)
    }

    @SuppressLint("CheckResult")
    private fun subscribePost(
        content: String,
        url: String,
        encryptType: Int?,
        callBack: TextRequestCallBack,
        isReturnToMainThread: Boolean
    ) {
        // postObservable encrypts when it is called, so this step runs on the caller's thread
        // before the subscription.
        val observable = postObservable(content, url, encryptType)
            .run {
                if (isReturnToMainThread) compose(NetworkUtils.callbackTransformer(callBack))
                else this
            }
        observable.subscribe(
            { callBack.onData(it) },
            { callBack.onError(-1, ErrorMessageMapper.describeError(it), it) }
        )
    }

    /**
     * The encryption runs eagerly, so an error from encrypt is thrown to the caller rather than
     * delivered through the Observable. The endpoint choice follows the same rule as
     * getObservable.
     */
    fun postObservable(content: String, url: String, encryptType: Int?): Observable<String> {
        val encryptedContent = ResponseParser.encrypt(content, encryptType)
        return when (encryptType) {
            null -> NetworkManager.getNetworkApi().postRx(url, encryptedContent)
            0 -> NetworkManager.getNetworkApi().postRxEncryptType0(url, encryptedContent)
            1 -> NetworkManager.getNetworkApi().postRxEncryptType1(url, encryptedContent)
            else -> NetworkManager.getNetworkApi().postRx(url, encryptedContent)
        }
    }

    /**
     * The params are sent unencrypted through requestRxWithParams, and the reply is emitted
     * unchanged.
     */
    fun getMapObservable(params: Map<String, String>, url: String): Observable<String> {
        return NetworkManager.getNetworkApi().requestRxWithParams(url, params)
    }

    /**
     * Applies the callback transformer by default.
     */
    fun getMapAsync(params: Map<String, String>, url: String, requestCallBack: TextRequestCallBack) {
        getMapAsync(params, url, requestCallBack, true)
    }

    fun getMapAsync(
        params: Map<String, String>,
        url: String,
        requestCallBack: TextRequestCallBack,
        isReturnToMainThread: Boolean
    ) {
        // Follows the same pattern as subscribeGet: the transformer is optional, the Disposable is
        // ignored, and errors are reported with code -1.
        val observable = getMapObservable(params, url)
            .run {
                if (isReturnToMainThread) compose(NetworkUtils.callbackTransformer(requestCallBack))
                else this
            }
        observable.subscribe(
            { requestCallBack.onData(it) },
            { requestCallBack.onError(-1, ErrorMessageMapper.describeError(it), it) }
        )
    }

    /**
     * Delegates to postDecrypted with a null encryptType, so any failure also yields "".
     */
    fun postPlain(content: String, url: String): String {
        return postDecrypted(content, url, null)
    }

    /**
     * The map is sent through the same requestWithParams call as get(params, url). encryptType is
     * used only to decrypt the reply. An unresolvable host gives 600, any other exception gives
     * -1, and both carry the exception message.
     */
    fun postMapForResult(content: Map<String, String>, url: String, encryptType: Int?): LqkResponse {
        try {
            val response = NetworkManager.getNetworkApi().requestWithParams(url, content).execute()
            if (!response.isSuccessful) {
                return LqkResponse(false, response.code(), "")
            } else {
                return LqkResponse(
                    true, response.code(), ResponseParser.decrypt(
                        response.body()!!.string(),
                        encryptType
                    )
                ) // 这里拿到的是加密的，解密。
            }
        } catch (e: java.lang.Exception) {
            Log2.logException(e)
            e.printStackTrace()
            // UnknownHostException marks a host name that could not be resolved, and it is
            // reported separately as 600.
            if (e is UnknownHostException) {
                return LqkResponse(false, 600, e.message ?: "")
            }
            return LqkResponse(false, -1, e.message ?: "")
        }
    }

    /**
     * 加密发送请求并上报响应；[isNeedDecrypt] 为 true 时解密响应内容。
     * 域名无法解析时状态码为 600，其它异常为 -1。
     */
    fun postWithFlag(content: String, url: String, encryptType: Int?, isNeedDecrypt: Boolean) : LqkResponse {
        // Both branches send a "CodeLqkResponse" tracking event. That event holds the plain
        // content before encryption and the URL, plus the status code on failure or the raw body
        // on success. A JSONException thrown while building the event is caught and reported as
        // -1.
        try {
            val requestContent = ResponseParser.encrypt(content, encryptType) // 用户传进来的是未加密的JSON，这里加密就OK
            return NetworkManager.getNetworkApi().post(url, requestContent).execute().run {
                if (!isSuccessful) {
                    val json = JSONObject()
                    json.put("content", content)
                    json.put("url", url)
                    json.put("code", code())
                    TrackManager.track("CodeLqkResponse", json)
                    LqkResponse(false, code(), "")
                } else {
                    // The body is read once and then reused for tracking and decryption, because
                    // an OkHttp response body can only be consumed once.
                    val resutStr = body()!!.string()
                    val json = JSONObject()
                    json.put("content", content)
                    json.put("url", url)
                    json.put("body", resutStr)
                    TrackManager.track("CodeLqkResponse", json)
                    // When isNeedDecrypt is false, the raw, still-encrypted body is returned as
                    // is.
                    if (isNeedDecrypt) {
                        LqkResponse(
                            true,
                            code(),
                            ResponseParser.decrypt(resutStr, encryptType)
                        ) // 这里拿到的是加密的，解密。
                    } else LqkResponse(true, code(), resutStr)
                }
            }
        } catch (e: Exception) {
            Log2.logException(e)
            e.printStackTrace()
            if (e is UnknownHostException) {
                return LqkResponse(false, 600, e.message ?: "")
            }
            return LqkResponse(false, -1, e.message ?: "")
        }
    }

    /**
     * 发送JSON并解析结果，数据取自 "data" 字段。
     */
    fun postJson(
        jsonObject: JSONObject,
        url: String
    ): LqkDataNullResponse<String> {
        return parseJsonResponse(jsonObject, url, "data")
    }

    /**
     * 发起请求并且解析如下格式的结果：
     * ```
     * {
     *     "result": true/false,
     *     "msg_no": 1,
     *     "message": "info",
     *     "data": "我们自己解析"
     *     ...
     * }
     * ```
     */
    fun parseJsonResponse(
        jsonObject: JSONObject,
        url: String,
        dataKey: String//注意此处是哪个参数对应服务器的返回值
    ): LqkDataNullResponse<String> {
        // Always posts with encryptType 1 through postOrThrow. Any exception, whether from the
        // network, from an unparsable reply or from a missing "result", becomes result false with
        // code 0, the exception message or "未知异常", and data "" rather than null.
        return try {


            val result =
                postOrThrow(jsonObject.toString(), url, 1 )
            val resultJSONObject = JSONObject(result)
            // The status key is "msg_no" if present, otherwise "code", otherwise none, in which
            // case msgNo is taken from "1". For example, {"result":true,"code":"5"} gives a msgNo
            // taken from "5".
            val msgNoKey = if (resultJSONObject.has("msg_no")) {
                "msg_no"
            } else if (resultJSONObject.has("code")) "code" else null
            // getBoolean throws when "result" is absent, which sends the request to the catch
            // below.
            val resultBoolean = resultJSONObject.getBoolean("result")
            val message = resultJSONObject.run {
                // optString returns "" for a missing key. When result is false and "message" is
                // absent, "info" is used instead; for example, {"result":false,"info":"x"} gives
                // "x".
                var e = optString("message")
                if (!resultBoolean && !has("message")) {
                    try {
                        e = optString("info")
                    } catch (ignore: java.lang.Exception) {
                        ignore.printStackTrace()
                    }
                }
                e
            }
            val msgNo =
                StringUtils.toInt(if (msgNoKey != null) resultJSONObject.getString(msgNoKey) else "1")

            var data: String?
            when {
                // Data is null only when the key is absent. getString turns a number or nested
                // object into its text form.
                resultJSONObject.has(dataKey) -> {
                    data = resultJSONObject.getString(dataKey)
                }
                else -> {
                    data = null
                }
            }
            return LqkDataNullResponse(
                LqkResponse(resultBoolean, msgNo, message),
                data
            )
        } catch (e: java.lang.Exception) {
            LqkDataNullResponse(LqkResponse(false, 0, e.message ?: "未知异常"), "")
        }
    }

    @Throws(JSONException::class)
    fun buildBaseParams(): JSONObject {
        // Falls back to "" when no Application is available, so the "deviceID" field is always
        // present.
        val deviceId =
            AppGlobals.getApplication()?.let { DeviceIdProvider.getDeviceId(it) } ?: ""

        return JSONObject().apply {
            put("version", 1)
            put("platform", "app")
            put("shop_id", AppGlobals.getShopId())
            put("deviceID", deviceId)
        }
    }
}
