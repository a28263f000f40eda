/*
 * Builds the Retrofit instance that the advert module's services are created from. initRetrofit
 * combines a Moshi parser, an OkHttp client with a response cache, a header interceptor and a
 * logging interceptor, then stores the result in RetrofitHolder, where createService reads it
 * later. Every request sent through that client passes HeaderInterceptor, which adds device,
 * account and app version headers. The dual-screen toggle is read once, at build time, and decides
 * both the base URL and whether bodies are logged.
 */
package com.ixsalia.dualscreenadvert.network

import com.ixsalia.dualscreenadvert.AdvertManage
import com.ixsalia.dualscreenadvert.utils.DeviceInfo
import com.ixsalia.dualscreenadvert.utils.HttpCache
import com.ixsalia.json.ArrayListJsonAdapter
import com.ixsalia.network.HttpClientHolder
import com.ixsalia.util.log.Logger2
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import javax.net.ssl.X509TrustManager

import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * 广告模块网络栈初始化。
 *
 * 该类负责组装 OkHttp + Moshi + Retrofit 的创建流程，并注入公共请求头。
 */
class AdvertNetworkClient {
    private val logTag = "advert_network"

    /** 构建带缓存的 OkHttpClient，并注入统一请求头。 */
    private fun createHttpClient(): OkHttpClient {
        val logger = HttpLoggingInterceptor.Logger { message -> Logger2.log(logTag, message) }
        val httpLoggingInterceptor = HttpLoggingInterceptor(logger)
        // Full request and response bodies are logged through Logger2 only while dual screen is
        // enabled; otherwise the interceptor logs nothing.
        httpLoggingInterceptor.setLevel(
            if (AdvertManage.getInstance().isDualScreenEnabled()) HttpLoggingInterceptor.Level.BODY
            else HttpLoggingInterceptor.Level.NONE
        )
        // The trust manager argument is a function, so HttpClientHolder passes in the platform
        // X509TrustManager and receives it wrapped in TrustManagerWrapper.
        return HttpClientHolder.createCachedClient(
                createCache(),
                HeaderInterceptor(),
                httpLoggingInterceptor,
                { tm: X509TrustManager -> TrustManagerWrapper(tm) })
    }

    /** 创建网络请求响应缓存 */
    private fun createCache(): Cache {
        // 50 * 1024 * 1024L is 52,428,800 bytes; the L suffix makes the product a Long.
        return Cache(HttpCache.getHttpCacheFile(), 50 * 1024 * 1024L)
    }

    /** 创建 Moshi 序列化器 */
    private fun createMoshi(): Moshi {
        val builder = Moshi.Builder()
        builder.add(ArrayListJsonAdapter.FACTORY)
        builder.add(KotlinJsonAdapterFactory())
        return builder.build()
    }

    /** 注册 Retrofit */
    fun initRetrofit() {
        val retrofitBuilder = Retrofit.Builder()
        // The base URL is resolved only here, so a later change to the system property or the
        // toggle has no effect until initRetrofit runs again.
        retrofitBuilder.baseUrl(AdvertServerUrl.resolveBaseUrl())
        // Retrofit tries converters in the order they were added, so the scalars converter handles
        // String and primitive bodies before Moshi sees them.
        retrofitBuilder.addConverterFactory(ScalarsConverterFactory.create())
        retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        retrofitBuilder.addConverterFactory(MoshiConverterFactory.create(createMoshi()))
        retrofitBuilder.client(createHttpClient())
        // Must run before any RetrofitHolder.createService call, or that call throws.
        RetrofitHolder.retrofit = retrofitBuilder.build()
    }

    /**
     * 请求头拦截器
     */
    private class HeaderInterceptor : Interceptor {

        override fun intercept(chain: Interceptor.Chain): Response {
            var request = chain.request()
            val builder = request.newBuilder()
            // addHeader appends rather than replaces, so a header of the same name already on the
            // request is kept next to this one; the values are read again for each request.
            builder.addHeader("clientUniqueNumber", DeviceInfo.getDeviceId())
            builder.addHeader("clientAccount", AdvertManage.getInstance().bossPhone)
            builder.addHeader("appVersion", DeviceInfo.getAppVersionName(AdvertManage.getInstance().requireContext()))
            request = builder.build()
            return chain.proceed(request)
        }
    }
}
