/*
 * Holds the Retrofit instance set by AdvertNetworkClient.initRetrofit and creates service proxies
 * from it. createService throws IllegalArgumentException while that instance is null.
 */
package com.ixsalia.dualscreenadvert.network

import retrofit2.Retrofit

/**
 * Retrofit 获取单例
 */
object RetrofitHolder {
    var retrofit: Retrofit? = null

    fun <T> createService(clazz: Class<T>): T {
        retrofit?.let {
            return it.create(clazz)
        }
        throw IllegalArgumentException("Retrofit have not init yet," +
                "Please initialize in the Application")
    }
}
