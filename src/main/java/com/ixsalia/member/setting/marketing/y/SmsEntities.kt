package com.ixsalia.member.setting.marketing.y

import com.ixsalia.member.setting.marketing.entity.SmsSendConditionEntity
import com.ixsalia.member.setting.marketing.entity.SmsSendDetailEntity
import com.ixsalia.member.setting.marketing.entity.SmsSendTaskFailListEntity
import com.ixsalia.member.setting.marketing.entity.SmsSendTaskListEntity
import com.ixsalia.member.setting.marketing.entity.SmsTaskListEvent

// The SMS marketing screens name the entities of the entity package under these names.

/** A send condition: who gets the SMS or when it goes out. */
typealias SmsSendCondition = SmsSendConditionEntity

/** One SMS campaign as the server keeps it. */
typealias SmsSendDetail = SmsSendDetailEntity

/** A recipient a campaign's SMS failed to reach. */
typealias SmsSendFailure = SmsSendTaskFailListEntity

/** A campaign's send task with its counts. */
typealias SmsSendTask = SmsSendTaskListEntity

/** A change to a send task that the task list passes on. */
typealias SmsTaskEvent = SmsTaskListEvent
