/*
 * One row of the SMS send-task list, requested from the server in pages of twenty.
 */
package com.ixsalia.member.setting.marketing.entity

import java.io.Serializable

data class SmsSendTaskListEntity(
        val createdAt: Long,
        val triggerTime: Long,
        val failed: Int,
        val id: Long,
        val smsContent: String,
        val smsType: String,
        val status: Int,
        val total: Int
) : Serializable
