package com.ixsalia.util

import com.ixsalia.util.logger.AliLog

/** Sends one line of a given kind to the remote log service, off the calling thread. */
object AliLogUtil {
    enum class LogType { POS_SEND_MESSAGE_LOG }

    @JvmStatic
    fun upload(category: AliLog.Category, type: LogType, info: String) {
        Thread({
            val log = AliLog.Builder().useDefaults().build()
            log.send(info, log.createFields(3, 0, "", "", type.name, category.name))
        }, "ali-log").start()
    }
}
