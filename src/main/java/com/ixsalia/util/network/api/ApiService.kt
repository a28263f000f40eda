/*
 * Declares the Retrofit endpoints, and every method takes its full target from the @Url argument,
 * so one interface serves any path. Call methods hand back the raw ResponseBody, while Observable
 * methods emit the body as a String, which needs an RxJava call adapter and a String converter on
 * the Retrofit instance. The Rx GET/POST pairs differ only in their EncryptDecrypt values.
 */
package com.ixsalia.util.network.api

import com.ixsalia.util.network.annotation.EncryptDecrypt

import io.reactivex.Observable

import okhttp3.ResponseBody

import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Url

interface ApiService {
    @GET
    fun get(@Url url: String): retrofit2.Call<ResponseBody>

    /**
     * Form POSTs here send the whole payload as one field named ixsalia_encrypt.
     */
    @FormUrlEncoded
    @POST
    fun post(
        @Url url: String,
        @Field("ixsalia_encrypt") params: String
    ): retrofit2.Call<ResponseBody>

    @EncryptDecrypt(encryptDecrypt = false, encryptType = -1)
    @GET
    fun getRx(@Url url: String): Observable<String>

    @EncryptDecrypt(encryptDecrypt = false, encryptType = -1)
    @FormUrlEncoded
    @POST
    fun postRx(
        @Url url: String,
        @Field("ixsalia_encrypt") params: String
    ): Observable<String>

    @EncryptDecrypt(encryptDecrypt = true, encryptType = 0)
    @GET
    fun getRxEncryptType0(@Url url: String): Observable<String>

    @EncryptDecrypt(encryptDecrypt = true, encryptType = 0)
    @FormUrlEncoded
    @POST
    fun postRxEncryptType0(
        @Url url: String,
        @Field("ixsalia_encrypt") params: String
    ): Observable<String>

    @EncryptDecrypt(encryptDecrypt = true, encryptType = 1)
    @GET
    fun getRxEncryptType1(@Url url: String): Observable<String>

    @EncryptDecrypt(encryptDecrypt = true, encryptType = 1)
    @FormUrlEncoded
    @POST
    fun postRxEncryptType1(
        @Url url: String,
        @Field("ixsalia_encrypt") params: String
    ): Observable<String>

    /**
     * Each map entry becomes its own form field instead of the single ixsalia_encrypt field.
     */
    @FormUrlEncoded
    @POST
    fun requestWithParams(
        @Url url: String,
        @FieldMap params: Map<String, String>
    ): retrofit2.Call<ResponseBody>

    @FormUrlEncoded
    @POST
    fun requestRxWithParams(
        @Url url: String,
        @FieldMap params: Map<String, String>
    ): Observable<String>
}
