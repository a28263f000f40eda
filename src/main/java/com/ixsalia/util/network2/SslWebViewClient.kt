package com.ixsalia.util.network2

import android.os.Build
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import k.a0
import k.c0
import k.e_2
import k.f_2
import k.x
import java.io.IOException

open class SslWebViewClient : WebViewClient() {
    private val client: x = SslUtil.createClientWithCustomCert().a()
    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        // Android 8.0+ 直接取消
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // Android 8.0+
            handler?.cancel()
            return
        }
        if (error == null || error.primaryError != SslError.SSL_UNTRUSTED) {
            handler?.cancel(); return
        }
        val url = error.url
        if (url == null) {
            handler?.cancel(); return
        }
        // 用支持自定义证书的客户端请求该地址，能拿到响应则继续加载
        val request = a0.a()
                .b(url)
                .d()
                .a()
        client.a(request).a(SslErrorCallback(handler))
    }

    /**
     * SSL 错误回调
     */
    class SslErrorCallback(private val handler: SslErrorHandler?) : f_2 {

        override fun a(call: e_2, e: IOException) {
            handler?.cancel()
        }

        @Throws(IOException::class)
        override fun a(call: e_2, response: c0) {
            response.close()
            handler?.proceed()
        }
    }
}
