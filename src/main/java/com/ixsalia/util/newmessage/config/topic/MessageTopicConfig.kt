package com.ixsalia.util.newmessage.config.topic

import com.ixsalia.util.newmessage.mns.config.MnsConfigHolder

/** Where data-sync messages to the shop's other devices are sent: the configured queue. */
class MessageTopicConfig private constructor() {

    fun getDestTopic(): String = MnsConfigHolder.config?.queueName ?: ""

    companion object {
        private val INSTANCE = MessageTopicConfig()

        @JvmStatic
        fun getInstance(): MessageTopicConfig = INSTANCE
    }
}
