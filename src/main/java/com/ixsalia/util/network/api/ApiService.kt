package com.ixsalia.util.network.api

import com.ixsalia.util.network.annotation.EncryptDecrypt

import h.b.l_2

import k.d0

import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Url

interface ApiService {
    @GET
    fun getRaw(@Url url: String): retrofit2.b<d0>

    @FormUrlEncoded
    @POST
    fun postRaw(
        @Url url: String,
        @Field("ixsalia_encrypt") params: String
    ): retrofit2.b<d0>

    @EncryptDecrypt(encryptDecrypt = false, encryptType = -1)
    @GET
    fun getPlain(@Url url: String): l_2<String>

    @EncryptDecrypt(encryptDecrypt = false, encryptType = -1)
    @FormUrlEncoded
    @POST
    fun postPlain(
        @Url url: String,
        @Field("ixsalia_encrypt") params: String
    ): l_2<String>

    @EncryptDecrypt(encryptDecrypt = true, encryptType = 0)
    @GET
    fun getEncrypted(@Url url: String): l_2<String>

    @EncryptDecrypt(encryptDecrypt = true, encryptType = 0)
    @FormUrlEncoded
    @POST
    fun postEncrypted(
        @Url url: String,
        @Field("ixsalia_encrypt") params: String
    ): l_2<String>

    @EncryptDecrypt(encryptDecrypt = true, encryptType = 1)
    @GET
    fun getEncryptedV2(@Url url: String): l_2<String>

    @EncryptDecrypt(encryptDecrypt = true, encryptType = 1)
    @FormUrlEncoded
    @POST
    fun postEncryptedV2(
        @Url url: String,
        @Field("ixsalia_encrypt") params: String
    ): l_2<String>

    @FormUrlEncoded
    @POST
    fun postFormData(
        @Url url: String,
        @FieldMap params: Map<String, String>
    ): retrofit2.b<d0>

    @FormUrlEncoded
    @POST
    fun postFormFields(
        @Url url: String,
        @FieldMap params: Map<String, String>
    ): l_2<String>
}
