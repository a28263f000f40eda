/*
 * Decodes server replies. The version picks a decryption routine, and the plain text is then
 * parsed as JSON into an LqkResponse, optionally with a data string. Encrypt and decrypt choose
 * their routines the same way, and both parse methods return a failure response instead of
 * throwing.
 */
package com.ixsalia.util.network2

import com.ixsalia.util.network.model.LqkDataResponse
import com.ixsalia.util.network.model.LqkResponse
import org.json.JSONException
import org.json.JSONObject

 object ResponseParser {
    /**
     * 根据版本号选择加密算法，版本号为空时原样返回
     * @param encrypt 要处理的字符串
     * @param version 版本号
     * @return 处理后的字符串
     */
    @Throws(Exception::class)
    fun encrypt(encrypt: String, version: Int?): String {
        if (version == null) {
            return encrypt
        }
        // Version 0, and every version other than 1, uses the default routine; for example, 7
        // behaves like 0.
        return when (version) {
            0 -> com.ixsalia.util.base64.Encryptor.SignatureHelper.encrypt(encrypt)
            1 -> com.ixsalia.util.base64.Encryptor.SignatureHelper.encryptAlt(encrypt)
            else -> com.ixsalia.util.base64.Encryptor.SignatureHelper.encrypt(encrypt)
        }
    }

    /**
     * 根据版本号选择解密算法，版本号为空时原样返回
     * @param unencrypt 要处理的字符串
     * @param version 版本号
     * @return 处理后的字符串
     */
    @Throws(Exception::class)
    fun decrypt(unencrypt: String, version: Int?): String {
        if (version == null) {
            return unencrypt
        }
        // Same mapping as encrypt: 1 picks the alternate routine, and any other non-null version
        // picks the default.
        return when (version) {
            0 -> com.ixsalia.util.base64.Encryptor.SignatureHelper.decrypt(unencrypt)
            1 -> com.ixsalia.util.base64.Encryptor.SignatureHelper.decryptAlt(unencrypt)
            else -> com.ixsalia.util.base64.Encryptor.SignatureHelper.decrypt(unencrypt)
        }
    }

    /**
     * Null, empty, undecryptable or malformed input all return LqkResponse(false, 0, ""). That
     * result looks the same as a genuine reply with result false, msg_no 0 and an empty message.
     */
    fun parseResult(result: String?, encryptVersion: Int?): LqkResponse {
        if (result != null) {
            if (result != "") {
            } else {
                System.err.println("Okhttp parse isSuccess failed. the isSuccess is:$result")
                return LqkResponse(false, 0, "")
            }
        } else {
            System.err.println("Okhttp parse isSuccess failed. the isSuccess is:$result")
            return LqkResponse(false, 0, "")
        }


        try {
            // A null version leaves the text unchanged, so plain JSON replies parse directly.
            val decryptResult = decrypt(result, encryptVersion)

            println("unencryptedResult value is:$decryptResult")
            // The decrypted text must be a JSON object with result, msg_no and message readable as
            // boolean, int and string. A missing or unreadable key throws JSONException and falls
            // through to the default. msg_no ends up in the response's errorCode.
            val json = JSONObject(decryptResult)
            val isSuccess = json.getBoolean("result")
            val msgNo = json.getInt("msg_no")
            val message = json.getString("message")
            return LqkResponse(isSuccess, msgNo, message)
        } catch (e: JSONException) {
            System.err.println("Okhttp parse isSuccess failed. the isSuccess is:$result")
            e.printStackTrace()
        } catch (e: Exception) {
            System.err.println("Okhttp parse isSuccess failed. the isSuccess is:$result")
            e.printStackTrace()
        }
        return LqkResponse(false, 0, "")
    }

    /**
     * Same steps as parseResult, but a data key is also required. If it is absent, the whole
     * reply, even one with result true, becomes the failure default with empty data.
     */
    fun parseResultWithData(result: String?, encryptVersion: Int?): LqkDataResponse<String> {
        if (result == null || result == "") {
            System.err.println("Okhttp parse isSuccess failed. the isSuccess is:$result")
            return LqkDataResponse<String>(LqkResponse(isSuccess = false, errorCode = 0, message = ""), "")
        }

        try {
            val decryptResult = decrypt(result, encryptVersion)

            println("unencryptedResult value is:$decryptResult")
            val json = JSONObject(decryptResult)
            val isSuccess = json.getBoolean("result")
            val msgNo = json.getInt("msg_no")
            val message = json.getString("message")
            val lqkResponse = LqkResponse(isSuccess, msgNo, message)

            val data = json.getString("data")

            return LqkDataResponse<String>(lqkResponse, data)
        } catch (e: JSONException) {
            System.err.println("Okhttp parse isSuccess failed. the isSuccess is:$result")
            e.printStackTrace()
        } catch (e: Exception) {
            System.err.println("Okhttp parse isSuccess failed. the isSuccess is:$result")
            e.printStackTrace()
        }

        return LqkDataResponse<String>(LqkResponse(isSuccess = false, errorCode = 0, message = ""), "")
    }
}
