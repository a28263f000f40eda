/*
 * Cancels WebView certificate errors on Android 8.0 and above. On older levels, an
 * untrusted-certificate error is rechecked by fetching the same URL with an OkHttp client that
 * also trusts the bundled certificate. The load resumes asynchronously only if that request gets a
 * response.
 */
package com.ixsalia.util.network2

import android.os.Build
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

open class SslWebViewClient : WebViewClient() {
    /**
     * Built once per instance; the !! throws at construction if AppGlobals.application is still
     * null.
     */
    private val client: OkHttpClient = SslUtil.createClientWithCustomCert().build()
    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        // Android 8.0+ 直接取消
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // Android 8.0+
            handler?.cancel()
            return
        }
        // Only an untrusted-certificate error is rechecked; expired, mismatched or other errors
        // cancel immediately.
        if (error == null || error.primaryError != android.net.http.SslError.SSL_UNTRUSTED) {
            handler?.cancel(); return
        }
        val url = error.url
        if (url == null) {
            handler?.cancel(); return
        }
        // 用支持自定义证书的客户端请求该地址，能拿到响应则继续加载
        val request = Request.Builder()
                .url(url)
                .get()
                .build()
        client.newCall(request).enqueue(SslErrorCallback(handler))
    }

    /**
     * SSL 错误回调
     */
    class SslErrorCallback(private val handler: SslErrorHandler?) : Callback {

        override fun onFailure(call: Call, e: IOException) {
            handler?.cancel()
        }

        @Throws(IOException::class)
        override fun onResponse(call: Call, response: Response) {
            response.close()
            // Any response, whatever its status code, counts as success, since reaching it means
            // the TLS handshake passed with the merged trust manager.
            handler?.proceed()
        }
    }
}
