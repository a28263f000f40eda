/*
 * Builds the signed headers for the current request and returns them with the request URL as a
 * RetrofitInterceptorEntity. The headers are the shop id, a seconds timestamp, a signature
 * computed from encoded forms of both, and the client version and brand.
 */
package com.ixsalia.network

import com.ixsalia.basic.LQKVersion
import com.ixsalia.util.CommonUtil
import com.ixsalia.util.base64.Encryptor
import com.ixsalia.util.network.model.RetrofitInterceptorEntity
import okhttp3.Headers
import okhttp3.Interceptor
import java.net.URL

/**
 * 构造带签名信息的请求头，并与请求 URL 一起返回。
 */
object SignedRequestFactory {

    /**
     * 构建签名请求。
     *
     * @param chain 拦截器链，用于读取当前请求的 URL。
     * @param domainList 域名列表。
     * @param shopId 店铺 ID，写入请求头并参与签名。
     * @return 请求 URL 与请求头；生成时间戳失败时 URL 为空字符串。
     */
    fun buildSignedRequest(
        chain: Interceptor.Chain,
        domainList: ArrayList<String>,
        shopId: String,
    ): RetrofitInterceptorEntity {
        // A malformed URL makes the URL constructor below throw outside any catch, so that
        // exception leaves this method.
        val originalUrl = chain.request().url.toString()

        /**
         * 仅校验 URL 合法性。
         */
        URL(originalUrl)

        val headersBuilder = Headers.Builder()
        var url: String
        try {
            // The timestamp is in whole seconds, e.g. 1234567 ms gives "1234". This same string is
            // sent in the time header and is signed.
            val time = (System.currentTimeMillis() / 1000).toString()
            try {
                headersBuilder.set("id", shopId)
                headersBuilder.set("time", time)
                headersBuilder.set("sb-encrypt", Encryptor.SignatureHelper.encrypt(CommonUtil.encodeTime(time), CommonUtil.encodeShopId(shopId)))
                headersBuilder.set("client-version", LQKVersion.getClientVersion())
                headersBuilder.set("client-brand", LQKVersion.getClientBrand())
                headersBuilder.build()
            } catch (e: Exception) {
                // A failing header is only printed. Headers set before it stay, the later ones are
                // absent, and the original URL is still returned.
                e.printStackTrace()
            }
            url = originalUrl
        } catch (e: Exception) {
            url = ""
            e.printStackTrace()
        }
        val headers = headersBuilder.build()
        return RetrofitInterceptorEntity(url, headers)
    }
}
