/*
 * One failed SMS delivery in a task: recipient phone, time and reason.
 */
package com.ixsalia.member.setting.marketing.entity

import java.io.Serializable

data class SmsSendTaskFailListEntity(
        val createdAt: Long,
        val phone: String,
        val id: Int,
        val reason: String
) : Serializable
