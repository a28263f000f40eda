/*
 * Builds and holds the app's single Retrofit client and ApiService instance. init must run before
 * any request: it pre-resolves the given hosts, creates the config, builds an OkHttp client around
 * a logging interceptor made from that config and the response provider, then creates Retrofit and
 * the ApiService from that client. Both getters throw NullPointerException until init has
 * completed.
 */
package com.ixsalia.util.network

import android.content.Context
import com.ixsalia.util.AppGlobals
import com.ixsalia.util.network.api.ApiService
import com.ixsalia.util.dns.FallbackDns
import com.ixsalia.util.network.dns.HostPreResolver
import com.ixsalia.util.network2.ResponseProvider
import com.ixsalia.util.network2.SslUtil
import com.ixsalia.util.network2.TimingEventListener
import com.ixsalia.util.logging.NetworkLogInterceptor
import com.ixsalia.util.network.model.RetrofitConfigEntity
import com.ixsalia.util.retrofit.crypto.EncryptConverterFactory
import okhttp3.ConnectionPool
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import java.util.concurrent.TimeUnit

object NetworkManager {

    private var retrofit: Retrofit? = null

    private var networkApi: ApiService? = null

    /**
     * Throws until setupRetrofit has run during init.
     */
    private fun getRetrofit(): Retrofit = retrofit ?: throw NullPointerException("retrofit 为空")

    private fun createNetworkApi() {
        networkApi = getRetrofit().create(ApiService::class.java)
    }

    fun init(ctx: Context, preResolveHosts: ArrayList<String>, isDebug: Boolean, interceptCallBack: ResponseProvider) {
        HostPreResolver.preResolve(ctx, preResolveHosts)
        createConfig(isDebug)
        config ?: throw NullPointerException()
        // Order matters: config must be created before the interceptor that takes it, and the
        // client before Retrofit.
        setupRetrofit(buildClient(NetworkLogInterceptor(config!!, interceptCallBack)))
        createNetworkApi()
    }

    /**
     * Callers get an exception rather than null if init was never called.
     */
    fun getNetworkApi(): ApiService = networkApi ?: throw NullPointerException("networkApi 为空")

    private fun setupRetrofit(client: OkHttpClient) {
        val builder = Retrofit.Builder()
        builder.client(client)
        builder.baseUrl("http://api.example")
        builder.addConverterFactory(EncryptConverterFactory.create())
        // Makes service methods return RxJava 2 types.
        builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        retrofit = builder.build()
    }

    private fun buildClient(interceptor: Interceptor): OkHttpClient {
        val builder = OkHttpClient.Builder()
        builder.dns(FallbackDns())
        builder.eventListenerFactory(TimingEventListener.factory)
        // A failed connection is reported to the caller instead of being retried by OkHttp.
        builder.retryOnConnectionFailure(false)
        // 不保留空闲连接
        builder.connectionPool(ConnectionPool(0, 1L, TimeUnit.SECONDS))
        builder.connectTimeout(60L, TimeUnit.SECONDS)
        builder.readTimeout(60L, TimeUnit.SECONDS)
        builder.addInterceptor(interceptor)
        // The application must already be registered in AppGlobals, otherwise client construction
        // throws.
        val application = AppGlobals.instance.application ?: throw NullPointerException()
        SslUtil.applyDefaultCert(application, builder)
        return builder.build()
    }

    private var config: RetrofitConfigEntity? = null

    private fun createConfig(isDebug: Boolean) {
        config = RetrofitConfigEntity(isDebug = isDebug)
    }
}
