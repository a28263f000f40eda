/*
 * Provides an SSLSocketFactory whose SSLContext uses the platform's default trust managers, plus
 * the default HTTPS hostname verifier.
 */
package com.ixsalia.network

import java.security.KeyStore
import java.security.SecureRandom
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory

/**
 * 基于系统默认证书校验的 SSL 工具。
 */
object TrustAllSslHelper {
    /**
     * 系统默认的信任管理器数组，供 createSslSocketFactory() 构造 SSLContext 使用。
     */
    private val trustAllManagers: Array<TrustManager> by lazy {
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        // A null KeyStore loads the system's default trusted certificates. Because the property is
        // lazy, this runs once, on the first createSslSocketFactory call.
        factory.init(null as KeyStore?)
        factory.trustManagers
    }

    /**
     * 主机名验证器：使用系统默认的主机名校验。
     */
    val hostnameVerifier: HostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier()

    /**
     * 创建使用系统默认信任管理器的 [SSLSocketFactory]。
     * 失败时包装为 RuntimeException 抛出。
     *
     * @return 按系统默认规则校验证书的 [SSLSocketFactory]
     */
    fun createSslSocketFactory(): SSLSocketFactory {
        return try {
            val ctx = SSLContext.getInstance("SSL")
            ctx.init(null, trustAllManagers, SecureRandom())
            ctx.socketFactory
        } catch (e: Exception) {
            // The wrapping also covers failures of the lazy trust-manager setup, since that setup
            // first runs inside this try.
            throw RuntimeException(e)
        }
    }
}
