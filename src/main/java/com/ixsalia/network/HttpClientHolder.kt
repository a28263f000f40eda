/*
 * Builds OkHttp clients. createClient makes the base client and stores it in client. The two
 * timeout variants derive from that stored client through newBuilder, so they throw a
 * NullPointerException if client is still null. createCachedClient stands alone and stores
 * nothing. Each client built from scratch resolves names through FallbackDns and gets its
 * certificate setup from SslUtil.applyDefaultCert.
 */
package com.ixsalia.network

import com.ixsalia.basic.RootApplication
import com.ixsalia.util.network2.SslUtil
import com.ixsalia.util.network2.TimingEventListener
import com.ixsalia.util.dns.FallbackDns
import okhttp3.Cache
import okhttp3.ConnectionPool
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager

/**
 * HTTP 客户端构造工具：统一创建 OkHttpClient 实例，并持有由 createClient 构建的客户端。
 */
object HttpClientHolder {
    /**
     * 当前已构建的 OkHttpClient 实例。
     */
    @JvmField
    var client: OkHttpClient? = null

    /**
     * 基于 [client] 创建两项超时为 10 秒的新客户端。
     *
     * @return 新的 [OkHttpClient]
     */
    @JvmStatic
    fun createShortTimeoutClient(): OkHttpClient {
        // newBuilder keeps the base client's interceptors, pool and event listener. Only connect
        // and read drop to 10 seconds; the write timeout is inherited, which is one minute when
        // createClient built the base.
        return client!!.newBuilder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build()
    }

    /**
     * 基于 [client] 创建三项超时均为 10 秒、并挂载 TimingEventListener 的新客户端。
     *
     * @return 新的 [OkHttpClient]
     */
    @JvmStatic
    fun createTimeoutClient(): OkHttpClient {
        return client!!.newBuilder()
            .eventListenerFactory(TimingEventListener.Companion.factory)
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .build()
    }

    /**
     * 创建超时为 60 秒的带缓存客户端，挂载 Dns、公共参数拦截器与日志拦截器，并应用默认证书配置。
     *
     * @param cache          缓存
     * @param logInterceptor 日志拦截器
     * @return 新建的 [OkHttpClient]
     */
    @JvmStatic
    fun createCachedClient(
        cache: Cache,
        commonParameterInterceptor: Interceptor,
        logInterceptor: Interceptor,
        getSSLSocketFactoryCompat: (X509TrustManager) -> SSLSocketFactory,
    ): OkHttpClient {
        // Interceptors run in the order they are added, so common parameters are attached before
        // the log interceptor sees the request.
        val builder = OkHttpClient.Builder()
            .dns(FallbackDns())
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .cache(cache)
            .addInterceptor(commonParameterInterceptor)
            .addInterceptor(logInterceptor)

        val application = RootApplication.getApplication()
        SslUtil.applyDefaultCert(application, builder)

        return builder.build()
    }

    /**
     * 构建挂载拦截器与 TimingEventListener 的客户端，并保存到 [client]。
     */
    @JvmStatic
    fun createClient(
        interceptor: Interceptor,
        loggingInterceptor: Interceptor,
    ): OkHttpClient {
        // Connection failures are not retried. The pool allows zero idle connections with a
        // one-second keep-alive, so idle connections are evicted rather than reused across calls.
        val builder = OkHttpClient.Builder()
            .dns(FallbackDns())
            .eventListenerFactory(TimingEventListener.Companion.factory)
            .retryOnConnectionFailure(false)
            .addInterceptor(interceptor)
            .addInterceptor(loggingInterceptor)
            .connectTimeout(1L, TimeUnit.MINUTES)
            .readTimeout(1L, TimeUnit.MINUTES)
            .writeTimeout(1L, TimeUnit.MINUTES)
            .connectionPool(ConnectionPool(0, 1, TimeUnit.SECONDS))

        val application = RootApplication.getApplication()
        SslUtil.applyDefaultCert(application, builder)

        // The client is stored before it is returned so the timeout variants can derive from it;
        // calling this again replaces the stored client.
        client = builder.build()
        return client!!
    }
}
