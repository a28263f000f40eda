package com.ixsalia.util.mail

import java.io.Serializable
import org.json.JSONObject

/**
 * 发送邮件的账号
 * @property account String
 * @property password String
 * @property protocol String
 * @property host String
 * @property port String
 * @property auth String
 * @property version Int
 * @property otherParameter JSONObject
 * @constructor
 */
data class SendMailEntity (
    val account: String,
    val password: String,
    val protocol: String,
    val host: String,
    val port: String,
    val auth: String,
    val version:Int = 3, // 默认3
    val otherParameter: JSONObject?) :Serializable {
}
