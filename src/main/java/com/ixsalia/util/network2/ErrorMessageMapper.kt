/*
 * Turns network and parsing failures into short Chinese messages for the user, matching the
 * throwable's type in branch order.
 */
package com.ixsalia.util.network2

import com.squareup.moshi.JsonDataException
import org.apache.http.conn.ConnectTimeoutException
import org.json.JSONException
import retrofit2.HttpException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.text.ParseException
import javax.net.ssl.SSLHandshakeException

object ErrorMessageMapper {
    /**
     * The first matching branch wins, so a subclass of a listed type gets that type's message. A
     * plain IOException matches no branch and falls to else, giving "未知错误" (unknown error).
     */
    fun describeError(e: Throwable): String {
        return when (e) {
            is UnknownHostException, is HttpException 
                -> "服务器连接异常"

            is JsonDataException, is JSONException, is ParseException 
                -> "解析错误"

            is ConnectException 
                -> "连接失败"

            is SSLHandshakeException 
                -> "证书验证失败"

            is ConnectTimeoutException, is SocketTimeoutException 
                -> "连接超时"

            else 
                -> "未知错误"
        }
    }

    fun mapHttpStatus(status: Int): String {
        return when (status) {
            401, 408, 500, 403, 404 
                -> "-1"
            else 
                -> "-1"
        }
    }

}
