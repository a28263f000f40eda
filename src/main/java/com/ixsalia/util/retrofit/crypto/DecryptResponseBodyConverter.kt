/*
 * Converts a Retrofit response body into the requested type, optionally decrypting it through
 * ResponseParser with the given encryptType and then parsing with fastjson. The body is read fully
 * as UTF-8 and closed before any conversion.
 */
package com.ixsalia.util.retrofit.crypto

import com.alibaba.fastjson.JSON
import com.ixsalia.util.network2.ResponseParser
import java.lang.reflect.Type
import okhttp3.ResponseBody
import retrofit2.Converter

class DecryptResponseBodyConverter<T>(
        private val type: Type,
        private val decrypt: Boolean,
        private val encryptType: Int
) : Converter<ResponseBody, T> {

    override fun convert(value: ResponseBody): T {
        val source = value.source()
        val tempStr = source.readUtf8()
        var response: Any? = tempStr
        source.close()
        if (decrypt) {
            // String targets get the decrypted text. For other types a parse failure returns the
            // decrypted string, so the result is then a String, not a parsed object.
            response = if (type == String::class.java) {
                ResponseParser.decrypt(tempStr, encryptType)
            } else {
                try {
                    JSON.parseObject<Any>(ResponseParser.decrypt(tempStr, encryptType), type)
                } catch (e: Exception) {
                    ResponseParser.decrypt(tempStr, encryptType)
                }
            }
        } else {
            response = if (type == String::class.java) {
                response
            } else {
                // Falls back to the raw text when the body is not valid JSON for the type
                try {
                    JSON.parseObject<Any>(tempStr, type)
                } catch (e: Exception) {
                    response
                }
            }
        }
        @Suppress("UNCHECKED_CAST")
        return response as T
    }
}
