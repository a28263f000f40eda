package com.ixsalia.network

import com.ixsalia.basic.RootApplication
import com.ixsalia.util.network2.SslUtil
import com.ixsalia.util.network2.TimingEventListener
import com.ixsalia.util.dns.FallbackDns
import k.c
import k.j_2
import k.u_2
import k.x
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager

/**
 * HTTP 客户端构造工具：统一创建 x 实例，并持有由 createClient 构建的客户端。
 */
object HttpClientHolder {
    /**
     * 当前已构建的 x 实例。
     */
    @JvmField
    var client: x? = null

    /**
     * 基于 [client] 创建两项超时为 10 秒的新客户端。
     *
     * @return 新的 [x]
     */
    @JvmStatic
    fun createShortTimeoutClient(): x {
        // Throws NullPointerException if createClient has not run yet, because client is still
        // null.
        return client!!.r()
            .a(10, TimeUnit.SECONDS)
            .c(10, TimeUnit.SECONDS)
            .a()
    }

    /**
     * 基于 [client] 创建三项超时均为 10 秒、并挂载 TimingEventListener 的新客户端。
     *
     * @return 新的 [x]
     */
    @JvmStatic
    fun createTimeoutClient(): x {
        // Same precondition as createShortTimeoutClient. This one also adds the timing listener
        // and sets all three timeouts.
        return client!!.r()
            .a(TimingEventListener.Companion.factory)
            .a(10, TimeUnit.SECONDS)
            .c(10, TimeUnit.SECONDS)
            .d(10, TimeUnit.SECONDS)
            .a()
    }

    /**
     * 创建超时为 60 秒的带缓存客户端，挂载 Dns、公共参数拦截器与日志拦截器，并应用默认证书配置。
     *
     * @param cache          缓存
     * @param logInterceptor 日志拦截器
     * @return 新建的 [x]
     */
    @JvmStatic
    fun createCachedClient(
        cache: c,
        commonParameterInterceptor: u_2,
        logInterceptor: u_2,
        getSSLSocketFactoryCompat: (X509TrustManager) -> SSLSocketFactory,
    ): x {
        // Built from a fresh builder, not from client, so it works before createClient has been
        // called.
        val builder = x.b()
            .a(FallbackDns())
            .a(60, TimeUnit.SECONDS)
            .c(60, TimeUnit.SECONDS)
            .d(60, TimeUnit.SECONDS)
            .a(cache)
            .a(commonParameterInterceptor)
            .a(logInterceptor)

        val application = RootApplication.getApplication()
        SslUtil.applyDefaultCert(application, builder)

        return builder.a()
    }

    /**
     * 构建挂载拦截器与 TimingEventListener 的客户端，并保存到 [client]。
     */
    @JvmStatic
    fun createClient(
        interceptor: u_2,
        loggingInterceptor: u_2,
    ): x {
        // Each call overwrites client. Clients derived from it afterwards pick up these settings.
        val builder = x.b()
            .a(FallbackDns())
            .a(TimingEventListener.Companion.factory)
            .c(false)
            .a(interceptor)
            .a(loggingInterceptor)
            .a(1L, TimeUnit.MINUTES)
            .c(1L, TimeUnit.MINUTES)
            .d(1L, TimeUnit.MINUTES)
            .a(j_2(0, 1, TimeUnit.SECONDS))

        val application = RootApplication.getApplication()
        // Certificates are applied to the builder before build, so the stored client includes
        // them.
        SslUtil.applyDefaultCert(application, builder)

        client = builder.a()
        return client!!
    }
}
