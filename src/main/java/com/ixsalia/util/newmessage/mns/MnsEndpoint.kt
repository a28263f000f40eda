package com.ixsalia.util.newmessage.mns

import com.ixsalia.util.newmessage.mns.config.MnsConfig
import com.ixsalia.util.newmessage.mns.config.MnsConfigHolder

/** The queue service address of the settings held by [MnsConfigHolder]. */
class MnsEndpoint private constructor(private val config: MnsConfig) {

    fun getEndpoint(): String = config.mnsEndpoint ?: ""

    companion object {
        /** Null until the application has set the queue settings. */
        @JvmStatic
        fun getInstance(): MnsEndpoint? = MnsConfigHolder.config?.let { MnsEndpoint(it) }
    }
}
