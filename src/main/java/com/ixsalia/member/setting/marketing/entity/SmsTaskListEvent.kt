/*
 * Pairs a task-list row with a type string.
 */
package com.ixsalia.member.setting.marketing.entity

data class SmsTaskListEvent(val entity: SmsSendTaskListEntity, val type: String)
