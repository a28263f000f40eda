package com.ixsalia.util.remotelog.target.config

/**
 * The receivers (queue user ids) of the four kinds of remote log: crash, error, analytics and
 * business. Each can be set; until then it is the kind's own name.
 */
class LogTargetConfig private constructor() {
    var crashUserId: String = "crash"
    var errorUserId: String = "error"
    var analyticsUserId: String = "analytics"
    var businessUserId: String = "business"

    companion object {
        private val INSTANCE = LogTargetConfig()

        @JvmStatic
        fun getInstance(): LogTargetConfig = INSTANCE
    }
}
