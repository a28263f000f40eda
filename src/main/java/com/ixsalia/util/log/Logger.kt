package com.ixsalia.util.log

/**
 * The short debug log that screens call as Logger.d(tag, msg), Logger.debug(msg) and
 * Logger.INSTANCE.log(tag, msg, args): the same log as [Logger2], under its switch and tags.
 */
object Logger {
    @JvmField
    val instance = this

    @JvmStatic fun d(tag: String?, message: Any?, vararg args: Any?) = Logger2.d(tag, message, *args)
    @JvmStatic fun log(tag: String?, message: Any?, vararg args: Any?) = Logger2.log(tag, message, *args)
    @JvmStatic fun logFormat(tag: String?, message: Any?, vararg args: Any?) = Logger2.logFormat(tag, message, *args)
    @JvmStatic fun debug(message: Any?) = Logger2.debug(message)
    @JvmStatic fun debug(tag: String?, message: Any?, vararg args: Any?) = Logger2.debug(tag, message, *args)
}
