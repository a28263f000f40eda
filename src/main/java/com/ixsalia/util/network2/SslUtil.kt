/*
 * Builds OkHttp TLS settings that accept a server chain if either the platform trust store or one
 * X.509 certificate read from a raw resource validates it. createTrustManager combines the system
 * trust manager and one for the resource certificate in MergedTrustManager. Both public builders
 * put that merged manager into an SSLContext and wrap its socket factory in TlsSocketFactory. On
 * API 19 and below, the wrapper limits sockets to TLS protocols and sets SNI by reflection; on
 * newer levels sockets pass through unchanged. Any setup failure surfaces as a RuntimeException
 * that keeps the original cause.
 */
package com.ixsalia.util.network2

import android.content.Context
import android.os.Build
import com.ixsalia.util.AppGlobals
import com.ixsalia.util.R
import okhttp3.OkHttpClient
import java.net.InetAddress
import java.net.Socket
import java.security.KeyStore
import java.security.SecureRandom
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.ArrayList
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * SSL 证书工具类
 * 用于创建支持自定义证书的 OkHttpClient
 */
object SslUtil {

    /**
     * 应用默认证书（R.raw.isrgrootx1）到 Builder
     * @param context Android Context
     * @param builder OkHttpClient.Builder
     * @return 配置了 SSL 证书的 Builder
     */
    fun applyDefaultCert(context: Context, builder: OkHttpClient.Builder): OkHttpClient.Builder = applyCertificate(context, builder, R.raw.isrgrootx1)

    /**
     * 应用证书到 Builder
     * @param context Android Context
     * @param builder OkHttpClient.Builder
     * @param certResId 证书资源 ID（例如 R.raw.isrgrootx1）
     * @return 配置了 SSL 证书的 Builder
     */
    fun applyCertificate(context: Context, builder: OkHttpClient.Builder, certResId: Int): OkHttpClient.Builder {
        // Mutates and returns the caller's builder, so call it before build(); the builder's other
        // settings are kept.
        try {
            // 1. 读取资源文件中的证书
            val nativeTrustManager = createTrustManager(context, certResId)

            // 2. 创建使用该证书信任管理器的 SSLContext
            val sslContext = if (Build.VERSION.SDK_INT > 19) {
                // API 19 以上：使用通用的 TLS
                SSLContext.getInstance("TLS")
            } else {
                // API 19 及以下：明确指定 TLSv1.2
                try {
                    // On API 19 and below, TLSv1.2 is requested by name so the context can
                    // negotiate it.
                    SSLContext.getInstance("TLSv1.2")
                } catch (e: Exception) {
                    // 如果 TLSv1.2 不可用，降级到 TLS
                    android.util.Log.w("SSL_DEBUG", "TLSv1.2 不可用，尝试 TLS: ${e.message}")
                    // The fallback keeps setup working on providers without a TLSv1.2 context;
                    // enableTls12 still narrows each socket to the TLS versions the device
                    // supports.
                    SSLContext.getInstance("TLS")
                }
            }

            // Null key managers mean no client certificate is offered, and the merged manager is
            // the only trust manager, so every server chain goes through MergedTrustManager.
            sslContext.init(null, arrayOf<TrustManager>(nativeTrustManager), SecureRandom())

            // 3. 获取 SSLSocketFactory 并包装以启用 TLS 1.2
            val sslSocketFactory = sslContext.socketFactory
            // Wrapping happens after init, so sockets from this context get the protocol and SNI
            // adjustments.
            val wrappedSslSocketFactory = TlsSocketFactory(sslSocketFactory)

            // 4. 应用到 OkHttpClient.Builder
            builder.sslSocketFactory(wrappedSslSocketFactory, nativeTrustManager)
            return builder

        } catch (e: Exception) {
            // Checked failures such as CertificateException from createTrustManager become
            // unchecked, with the original kept as the cause.
            throw RuntimeException("SSL 初始化失败: ${e.message}", e)
        }
    }

    /**
     * 快速创建支持自定义证书的 OkHttpClient.Builder
     * @return 配置好的 OkHttpClient.Builder
     */
    fun createClientWithCustomCert(): OkHttpClient.Builder = createClientWithCert(
        AppGlobals.application!!,
        R.raw.isrgrootx1
    )

    /**
     * 使用指定证书创建新的 OkHttpClient.Builder
     */
    fun createClientWithCert(context: Context, certResId: Int): OkHttpClient.Builder {
        // Unlike applyCertificate, this starts a fresh builder and has no TLS fallback.
        try {
            // 1. 读取资源文件中的证书
            val trustManager = createTrustManager(context, certResId)

            // 2. 创建使用该证书信任管理器的 SSLContext
            val protocol = if (Build.VERSION.SDK_INT > 19) {
                // API 19 以上：使用通用的 TLS
                "TLS"
            } else {
                // API 19 及以下：明确指定 TLSv1.2，由 TlsSocketFactory 启用协议
                "TLSv1.2"
            }
            // On API 19 and below, a provider without TLSv1.2 makes getInstance throw, and the
            // exception is rethrown below as a RuntimeException.
            val sslContext = SSLContext.getInstance(protocol)
            sslContext.init(null, arrayOf<TrustManager>(trustManager), SecureRandom())

            // 3. 获取 SSLSocketFactory 并包装以启用 TLS 1.2
            val sslSocketFactory = sslContext.socketFactory
            val wrappedSslSocketFactory = TlsSocketFactory(sslSocketFactory)

            // 4. 应用到 OkHttpClient.Builder
            val builder = OkHttpClient.Builder()
            // OkHttp is given the same merged trust manager used by the context, so both use the
            // same trust decision.
            return builder.sslSocketFactory(wrappedSslSocketFactory, trustManager)

        } catch (e: Exception) {
            throw RuntimeException("SSL 初始化失败: ${e.message}", e)
        }
    }

    /**
     * 创建信任管理器（同时信任系统根证书和自定义证书）
     */
    private fun createTrustManager(context: Context, certResId: Int): X509TrustManager {
        val certificateFactory = CertificateFactory.getInstance("X.509")

        val ca: X509Certificate = try {
            // use closes the resource stream even if parsing fails; a missing resource or a
            // non-certificate file both end as CertificateException carrying the cause.
            context.resources.openRawResource(certResId).use { inputStream ->
                certificateFactory.generateCertificate(inputStream) as X509Certificate
            }
        } catch (e: Exception) {
            throw CertificateException("无法加载证书文件,请确认 R.raw.isrgrootx1 存在", e)
        }

        // 创建包含自定义证书的 KeyStore
        val keyStore = KeyStore.getInstance(KeyStore.getDefaultType()).apply {
            // load(null, null) initializes an empty in-memory store; an uninitialized KeyStore
            // rejects setCertificateEntry.
            load(null, null)
            // The store holds only this certificate, so customTrustManager accepts only chains
            // anchored at it, whichever certResId was loaded.
            setCertificateEntry("isrgrootx1", ca)
        }

        // 自定义证书的 TrustManager
        val customTmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        customTmf.init(keyStore)
        // The cast throws ClassCastException if the first manager is not X.509, which the public
        // builders rethrow as RuntimeException.
        val customTrustManager = customTmf.trustManagers[0] as X509TrustManager

        // 系统默认证书的 TrustManager
        val systemTmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        // A null KeyStore makes the factory use the platform's default trusted CAs.
        systemTmf.init(null as KeyStore?)
        val systemTrustManager = systemTmf.trustManagers[0] as X509TrustManager

        // 合并两个 TrustManager（优先使用系统证书）
        return MergedTrustManager(systemTrustManager, customTrustManager)
    }

    /**
     * 合并信任管理器
     */
    private class MergedTrustManager(
        private val systemTm: X509TrustManager,
        private val customTm: X509TrustManager
    ) : X509TrustManager {

        /**
         * Client chains are checked against system roots only; the custom certificate is not used
         * here.
         */
        @Throws(CertificateException::class)
        override fun checkClientTrusted(chain: Array<out X509Certificate>, authType: String) {
            systemTm.checkClientTrusted(chain, authType)
        }

        @Throws(CertificateException::class)
        override fun checkServerTrusted(chain: Array<out X509Certificate>, authType: String) {
            try {
                // The system check runs first, and only a CertificateException falls through. A
                // chain therefore passes if either manager accepts it; if both reject it, the
                // custom manager's exception propagates and the system one is dropped.
                systemTm.checkServerTrusted(chain, authType)
            } catch (e: CertificateException) {
                // 如果系统证书验证失败，尝试自定义证书
                customTm.checkServerTrusted(chain, authType)
            }
        }

        override fun getAcceptedIssuers(): Array<X509Certificate> {
            // Concatenates both lists, system issuers first, without deduplication, so a
            // certificate present in both appears twice.
            return systemTm.acceptedIssuers.toMutableList().apply {
                addAll(customTm.acceptedIssuers)
            }.toTypedArray()
        }
    }

    /**
     * Every overload delegates creation and then applies enableTls12 and SNI. The cast to
     * SSLSocket throws ClassCastException if the delegate ever returns another socket type.
     */
    private class TlsSocketFactory(private val delegate: SSLSocketFactory) : SSLSocketFactory() {

        override fun createSocket(host: String?, port: Int): Socket {
            val socket = delegate.createSocket(host, port) as SSLSocket
            enableTls12(socket)
            setSniHostname(socket, host)
            return socket
        }

        override fun createSocket(host: String?, port: Int, localHost: InetAddress?, localPort: Int): Socket {
            val socket = delegate.createSocket(host, port, localHost, localPort) as SSLSocket
            enableTls12(socket)
            setSniHostname(socket, host)
            return socket
        }

        override fun createSocket(host: InetAddress?, port: Int): Socket {
            val socket = delegate.createSocket(host, port) as SSLSocket
            enableTls12(socket)
            // 尝试从 InetAddress 获取主机名（可能为 null）
            val hostname = host?.hostName
            if (hostname != null && hostname != host?.hostAddress) {
                setSniHostname(socket, hostname)
            } else {
                android.util.Log.w("SSL_DEBUG", "⚠️ InetAddress 没有有效的主机名，跳过 SNI 设置")
            }
            return socket
        }

        /**
         * Same rule as the single-address overload; the local address and port only bind the
         * socket.
         */
        override fun createSocket(address: InetAddress?, port: Int, localAddress: InetAddress?, localPort: Int): Socket {
            val socket = delegate.createSocket(address, port, localAddress, localPort) as SSLSocket
            enableTls12(socket)
            // 尝试从 InetAddress 获取主机名（可能为 null）
            val hostname = address?.hostName
            if (hostname != null && hostname != address?.hostAddress) {
                setSniHostname(socket, hostname)
            } else {
                android.util.Log.w("SSL_DEBUG", "⚠️ InetAddress 没有有效的主机名，跳过 SNI 设置")
            }
            return socket
        }

        /**
         * This layering overload wraps an existing connected socket and receives the logical host
         * directly, so SNI uses it without any lookup.
         */
        override fun createSocket(s: Socket?, host: String?, port: Int, autoClose: Boolean): Socket {
            val socket = delegate.createSocket(s, host, port, autoClose) as SSLSocket
            enableTls12(socket)
            setSniHostname(socket, host)
            return socket
        }

        private fun enableTls12(socket: SSLSocket): SSLSocket {
            // Example on API 19: supported [SSLv3, TLSv1, TLSv1.1, TLSv1.2] gives enabled
            // [TLSv1.2, TLSv1.1, TLSv1], so SSLv3 is disabled.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                try {
                    // A null or empty supported list leaves the socket's defaults untouched.
                    val supportedProtocols = socket.supportedProtocols ?: return socket
                    if (supportedProtocols.isEmpty()) return socket

                    // 只启用设备支持的 TLSv1.2、TLSv1.1 和 TLSv1
                    val protocols = ArrayList<String>()
                    if (supportedProtocols.contains("TLSv1.2")) protocols.add("TLSv1.2")
                    if (supportedProtocols.contains("TLSv1.1")) protocols.add("TLSv1.1")
                    if (supportedProtocols.contains("TLSv1")) protocols.add("TLSv1")

                    // If none of the three TLS versions is supported, the enabled protocols stay
                    // as the platform set them.
                    if (protocols.isNotEmpty()) {
                        socket.enabledProtocols = protocols.toTypedArray()
                        
                        // 验证 TLSv1.2 是否已启用
                        val enabledProtocols = socket.enabledProtocols
                        // The read-back check only logs; the socket is returned either way.
                        if (enabledProtocols != null && !enabledProtocols.contains("TLSv1.2")) {
                            android.util.Log.w("SSL_DEBUG", "⚠️ 警告: TLSv1.2 未成功启用！")
                        }
                    }
                } catch (e: Exception) {
                    // Exceptions are printed and swallowed, so the caller still gets the socket
                    // with whatever protocols it already had.
                    e.printStackTrace()
                }
            }
            return socket
        }

        /**
         * 设置 SNI 主机名（仅在合适的 API 级别）
         */
        private fun setSniHostname(socket: SSLSocket, hostname: String?) {
            // Looks up setHostname(String) on the socket's runtime class. If it is absent or the
            // call throws, the failure is logged and the handshake proceeds without SNI.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT && hostname != null) {
                try {
                    val setHostnameMethod = socket.javaClass.getMethod("setHostname", String::class.java)
                    setHostnameMethod.invoke(socket, hostname)
                } catch (e: Exception) {
                    android.util.Log.w("SSL_DEBUG", "⚠️ 设置 SNI 失败: ${e.message}")
                }
            }
        }

        /**
         * Cipher suite lists come straight from the delegate; the wrapper changes only protocols
         * and SNI.
         */
        override fun getDefaultCipherSuites(): Array<String> = delegate.defaultCipherSuites
        override fun getSupportedCipherSuites(): Array<String> = delegate.supportedCipherSuites
    }
}
