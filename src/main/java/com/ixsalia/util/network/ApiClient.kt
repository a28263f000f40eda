/*
 * Forwards each server call unchanged to the HttpClient2 object and returns its result, so the two
 * objects behave alike; nothing is kept here, and any encoding, retry or error handling is
 * whatever HttpClient2 does.
 */
package com.ixsalia.util.network

import com.ixsalia.util.network.model.LqkDataNullResponse
import com.ixsalia.util.network.model.LqkResponse
import com.ixsalia.util.network2.TextRequestCallBack
import org.json.JSONObject

/**
 * The client of the app's server under the name most screens use: the same calls as
 * [com.ixsalia.util.network.HttpClient2], some under other names (getBody is get,
 * postEncryptedResponse is postEncryptedWrapped). `ApiClient.HttpClient2` is this same object.
 */
object ApiClient {
    @JvmField val instance = this
    /**
     * Points back at ApiClient itself, not at the object of the same name, so Java code that
     * writes ApiClient.HttpClient2.getBody still goes through the forwarding methods below.
     */
    @JvmField val HttpClient2 = this

    /**
     * The full package name is needed because, inside this object, the field above shadows the
     * simple name HttpClient2.
     */
    private val client get() = com.ixsalia.util.network.HttpClient2

    @JvmStatic fun getWithStatus(url: String): Pair<Int, String> = client.getWithStatus(url)
    /**
     * getBody maps to get and gives only the body; getWithStatus also gives the Int that comes
     * first in its pair.
     */
    @JvmStatic fun getBody(url: String): String = client.get(url)
    @JvmStatic fun getAsync(url: String, callBack: TextRequestCallBack) = client.getAsync(url, callBack)
    @JvmStatic fun postAsync(content: String, url: String, encryptType: Int, callBack: TextRequestCallBack) =
        client.postAsync(content, url, encryptType, callBack)
    @JvmStatic fun postDecrypted(content: String, url: String, encryptType: Int?): String = client.postDecrypted(content, url, encryptType)
    @JvmStatic fun postEncrypted(content: String, url: String, encryptType: Int?): LqkResponse = client.postEncrypted(content, url, encryptType)
    /**
     * The only post sent under another name: it calls postEncryptedWrapped, not postEncrypted, so
     * the two names here lead to different calls.
     */
    @JvmStatic fun postEncryptedResponse(content: String, url: String, encryptType: Int?): LqkResponse =
        client.postEncryptedWrapped(content, url, encryptType)
    @JvmStatic fun postPlain(content: String, url: String): String = client.postPlain(content, url)
    @JvmStatic fun postMapForResult(content: Map<String, String>, url: String, encryptType: Int?): LqkResponse =
        client.postMapForResult(content, url, encryptType)
    @JvmStatic fun postWithFlag(content: String, url: String, encryptType: Int?, isNeedDecrypt: Boolean): LqkResponse =
        client.postWithFlag(content, url, encryptType, isNeedDecrypt)
    @JvmStatic fun postJson(jsonObject: JSONObject, url: String): LqkDataNullResponse<String> = client.postJson(jsonObject, url)
    @JvmStatic fun parseJsonResponse(jsonObject: JSONObject, url: String, dataKey: String): LqkDataNullResponse<String> =
        client.parseJsonResponse(jsonObject, url, dataKey)
    @JvmStatic fun buildBaseParams(): JSONObject = client.buildBaseParams()
}
