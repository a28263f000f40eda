/*
 * Serializes any request value to JSON bytes with fastjson and sends them with a JSON UTF-8
 * content type.
 */
package com.ixsalia.util.retrofit.crypto

import com.alibaba.fastjson.JSON
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import retrofit2.Converter

class JsonRequestBodyConverter<T>(
        @Suppress("UNUSED_PARAMETER") isEncrypt: Boolean,
        @Suppress("UNUSED_PARAMETER") encryptType: Int
) : Converter<T, RequestBody> {

    companion object {
        /**
         * Parsed once and shared by all instances.
         */
        private val MEDIA_TYPE = "application/json; charset=UTF-8".toMediaType()
    }

    override fun convert(value: T): RequestBody? {
        return RequestBody.create(MEDIA_TYPE, JSON.toJSONBytes(value))
    }
}
