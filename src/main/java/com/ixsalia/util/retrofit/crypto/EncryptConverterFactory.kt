/*
 * Builds Retrofit converters from each service method's EncryptDecrypt annotation. Responses go to
 * DecryptResponseBodyConverter and request bodies to JsonRequestBodyConverter, each carrying the
 * flag and encryption type found.
 */
package com.ixsalia.util.retrofit.crypto

import com.ixsalia.util.network.annotation.EncryptDecrypt
import java.lang.reflect.Type
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

class EncryptConverterFactory : Converter.Factory() {

    companion object {
        fun create() = EncryptConverterFactory()
    }

    override fun responseBodyConverter(
            type: Type,
            annotations: Array<out Annotation>,
            retrofit: Retrofit
    ): Converter<ResponseBody, *>? {
        // Without the annotation the defaults are no decryption and type -1. A converter is
        // returned for every type, so Retrofit never consults factories registered after this one.
        var isEncrypt = false
        var encryptType = -1
        // The first @EncryptDecrypt annotation decides how the body is decoded
        for (annotation in annotations) {
            if (annotation is EncryptDecrypt) {
                isEncrypt = annotation.encryptDecrypt
                encryptType = annotation.encryptType
                break
            }
        }
        return DecryptResponseBodyConverter<Any>(type, isEncrypt, encryptType)
    }

    override fun requestBodyConverter(
            type: Type,
            parameterAnnotations: Array<out Annotation>,
            methodAnnotations: Array<out Annotation>,
            retrofit: Retrofit
    ): Converter<*, RequestBody>? {
        var isEncrypt = false
        var encryptType = -1
        // Only method annotations are searched here, not the parameter's own.
        for (annotation in methodAnnotations) {
            if (annotation is EncryptDecrypt) {
                isEncrypt = annotation.encryptDecrypt
                encryptType = annotation.encryptType
                break
            }
        }
        return JsonRequestBodyConverter<Any>(isEncrypt, encryptType)
    }
}
