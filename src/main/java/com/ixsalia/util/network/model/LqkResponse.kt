/*
 * Models a request outcome as a success flag, error code and message, and converts it to and from
 * JSON with the keys result, msg_no and message.
 */
package com.ixsalia.util.network.model

import com.ixsalia.util.log.Logger2

import org.json.JSONObject

open class LqkResponse(
    isSuccess: Boolean,
    /**
     * 错误码
     */
    errorCode: Int,
    /**
     * 返回的错误信息
     */
    message: String
) : ApiResponse(isSuccess, errorCode, message) {

    override fun toString(): String {
        return "LqkResponse(isSuccess=$isSuccess, errorCode=$errorCode, message='$message')"
    }

    companion object Codec {
        /**
         * Logs the raw text first. Malformed JSON or a missing key makes JSONObject throw
         * JSONException, so {"result":true,"msg_no":0} fails on message.
         */
        fun fromJson(content: String): LqkResponse {
            Logger2.log("content", content)
            content.let {
                val json = JSONObject(it)
                val isSuccess = json.getBoolean("result")
                val errorCode = json.getInt("msg_no")
                val message = json.getString("message")
                return LqkResponse(isSuccess, errorCode, message)
            }
        }

        /**
         * Errors from put are only printed, so whatever JSON was built so far is still returned,
         * and the result is never null.
         */
        fun toJson(bean: LqkResponse): String? {
            val json = JSONObject()
            try {
                json.put("result", bean.isResult)
                json.put("msg_no", bean.errorCode)
                json.put("message", bean.message)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return json.toString()
        }
    }
}
