/*
 * Maps the msg_id and msg fields of a JSON object into a Message2.
 */
package com.ixsalia.util.newmessage.entity

import org.json.JSONObject

class Message2 {
    var msgId: String = ""
    var msg: String = ""

    companion object {
        fun fromJson(jsonObject: JSONObject): Message2 {
            return Message2().apply {
                // optString turns missing fields into empty strings, so fromJson never returns
                // null.
                msgId = jsonObject.optString("msg_id")
                msg = jsonObject.optString("msg")
            }
        }
    }
}
