package com.ixsalia.util.logger

import com.ixsalia.track.util.Log2
import com.ixsalia.util.log.Logger2

/** Debug lines, and events of sync and upload that also go to the track log and the log service. */
object LogUtil {
    @JvmField val instance = this

    enum class ResultStatus(val value: String) { FAILED("failed"), EXCEPTION("exception"), UNKNOWN("unknown") }

    enum class EventType(val value: String) {
        SINGLETON("singleton"), TAKE_OUT("take_out"), CRASH("crash"), MANUALSYNC("manualSync"),
        REALTIMESYNC("realtimeSync"), LOGOUT("logout"), LOGIN("login"), DOWNLOADTRANSACTION("downloadTransaction"),
        MEMBER("onlineMember"), TABLEORDER("tableorder"), NETWORK("network"), BLOCK("block"), PROMOTION("promotion")
    }

    @JvmStatic fun d(tag: String?, message: Any?) = Logger2.d(tag, message)
    @JvmStatic fun log(tag: String?, message: Any?) = Logger2.log(tag, message)
    @JvmStatic fun debug(tag: String?, message: Any?, vararg args: Any?) = Logger2.debug(tag, message, *args)

    /** The event in the track log and, off the calling thread, to the log service. */
    @JvmStatic
    fun log(entry: LogEvent, status: ResultStatus, type: EventType) {
        Log2.logInfo("$entry [${status.value}/${type.value}]")
        Thread {
            val log = AliLog.Builder().useDefaults().build()
            log.send(type.value, log.createFields(3, 0, "", "", entry.toString(), status.value))
        }.start()
    }
}
