/*
 * Every public logging call ends in write, which checks the switch, builds the tag from the prefix
 * and the caller's tag, formats the message, adds any stack trace and hands the line to logcat at
 * the chosen priority. init sets the switch and prefix for all later calls; until it runs, logging
 * is on with no prefix. The many method names differ only in priority and in whether a tag or
 * arguments are given.
 */
package com.ixsalia.util.log

import android.util.Log

/**
 * The app's debug log: writes to logcat under a tag ("Logger2" where none is given) while enabled.
 * A message with arguments is formatted with String.format. Called as Logger2.debug(..),
 * Logger2.INSTANCE.debug(..), Logger2.instance.log(..) and Logger2.logger.log(..) alike.
 */
class Logger2 private constructor() {

    companion object {
        /**
         * All three hold the companion itself, so they share its state and methods.
         */
        @JvmField val INSTANCE: Companion = this
        @JvmField val instance: Companion = this
        @JvmField val logger: Companion = this

        private const val DEFAULT_TAG = "Logger2"

        /**
         * Volatile, so a change made by init is seen by logging calls on other threads.
         */
        @Volatile
        private var enabled = true
        /**
         * Empty means the caller's tag is used bare.
         */
        private var prefix = ""

        /** Turns the log on or off; [tagPrefix] goes in front of every tag. */
        @JvmStatic
        fun init(enabled: Boolean, tagPrefix: String?) {
            this.enabled = enabled
            this.prefix = tagPrefix ?: ""
        }

        /** Whether the network layer logs its traffic: the same switch as this log. */
        @JvmStatic
        fun create(): Boolean = enabled

        /**
         * Returns the companion, the same object as the three fields.
         */
        @JvmStatic
        fun getLogger2(): Companion = this

        /**
         * With no arguments the message is returned as it is, so a '%' in it is never read as a
         * format. A format that does not fit its arguments falls back to plain joining: "a %d"
         * with "x" throws, and the line becomes "a %d x".
         */
        private fun text(message: Any?, args: Array<out Any?>): String {
            val s = message?.toString() ?: "null"
            if (args.isEmpty()) return s
            return try {
                String.format(s, *args)
            } catch (e: Exception) {
                s + " " + args.joinToString(", ")
            }
        }

        private fun write(priority: Int, tag: String?, message: Any?, args: Array<out Any?>, tr: Throwable? = null) {
            if (!enabled) return
            // Prefix "Pos" with no tag gives "Pos:Logger2"; an empty prefix with tag "Net" gives
            // "Net".
            val fullTag = prefix.let { if (it.isEmpty()) (tag ?: DEFAULT_TAG) else it + ":" + (tag ?: DEFAULT_TAG) }
            var msg = text(message, args)
            // The stack trace follows the message on a new line, in the same logcat entry.
            if (tr != null) msg += "\n" + Log.getStackTraceString(tr)
            Log.println(priority, fullTag, msg)
        }

        /**
         * The one-argument forms pass no arguments, so their message is never run through
         * String.format.
         */
        @JvmStatic fun log(message: Any?) = write(Log.DEBUG, null, message, emptyArray())
        @JvmStatic fun log(tag: String?, message: Any?, vararg args: Any?) = write(Log.DEBUG, tag, message, args)
        @JvmStatic fun debug(message: Any?) = write(Log.DEBUG, null, message, emptyArray())
        @JvmStatic fun debug(tag: String?, message: Any?, vararg args: Any?) = write(Log.DEBUG, tag, message, args)
        @JvmStatic fun d(message: Any?) = write(Log.DEBUG, null, message, emptyArray())
        @JvmStatic fun d(tag: String?, message: Any?, vararg args: Any?) = write(Log.DEBUG, tag, message, args)
        @JvmStatic fun print(tag: String?, message: Any?, vararg args: Any?) = write(Log.DEBUG, tag, message, args)
        @JvmStatic fun logMessage(tag: String?, message: Any?, vararg args: Any?) = write(Log.DEBUG, tag, message, args)
        @JvmStatic fun logObject(tag: String?, message: Any?, vararg args: Any?) = write(Log.DEBUG, tag, message, args)
        @JvmStatic fun logFormat(tag: String?, message: Any?, vararg args: Any?) = write(Log.DEBUG, tag, message, args)
        @JvmStatic fun logf(tag: String?, message: Any?, vararg args: Any?) = write(Log.DEBUG, tag, message, args)
        /**
         * The info forms write at INFO priority, otherwise the same as the debug ones.
         */
        @JvmStatic fun info(message: Any?) = write(Log.INFO, null, message, emptyArray())
        @JvmStatic fun info(tag: String?, message: Any?, vararg args: Any?) = write(Log.INFO, tag, message, args)
        @JvmStatic fun i(message: Any?) = write(Log.INFO, null, message, emptyArray())
        @JvmStatic fun i(tag: String?, message: Any?, vararg args: Any?) = write(Log.INFO, tag, message, args)
        @JvmStatic fun logInfo(tag: String?, message: Any?, vararg args: Any?) = write(Log.INFO, tag, message, args)
        /**
         * The warn forms write at WARN priority.
         */
        @JvmStatic fun warn(message: Any?) = write(Log.WARN, null, message, emptyArray())
        @JvmStatic fun warn(tag: String?, message: Any?, vararg args: Any?) = write(Log.WARN, tag, message, args)
        @JvmStatic fun w(tag: String?, message: Any?, vararg args: Any?) = write(Log.WARN, tag, message, args)
        /**
         * The error forms write at ERROR priority.
         */
        @JvmStatic fun error(message: Any?) = write(Log.ERROR, null, message, emptyArray())
        @JvmStatic fun error(tag: String?, message: Any?, vararg args: Any?) = write(Log.ERROR, tag, message, args)
        @JvmStatic fun e(message: Any?) = write(Log.ERROR, null, message, emptyArray())
        @JvmStatic fun e(tag: String?, message: Any?, vararg args: Any?) = write(Log.ERROR, tag, message, args)
        /**
         * A Throwable as third argument picks this overload over the vararg one, so it is logged
         * as a stack trace rather than used as a format argument.
         */
        @JvmStatic fun e(tag: String?, message: Any?, tr: Throwable?) = write(Log.ERROR, tag, message, emptyArray(), tr)

        /** The bytes as hex, 16 to a line. */
        @JvmStatic
        fun dumpBytes(tag: String?, bytes: ByteArray?) {
            // Null bytes log the word "null" instead of a dump.
            if (bytes == null) { write(Log.DEBUG, tag, "null", emptyArray()); return }
            val sb = StringBuilder()
            for (i in bytes.indices) {
                // A space separates bytes and a newline comes before every sixteenth, so 18 bytes
                // give a line of 16 and a line of 2.
                if (i > 0) sb.append(if (i % 16 == 0) '\n' else ' ')
                // A negative byte is printed unsigned: -1 gives "FF".
                sb.append(String.format("%02X", bytes[i]))
            }
            // The hex text is passed with no arguments, so it is not formatted again, and it is
            // still subject to the enabled switch.
            write(Log.DEBUG, tag, sb, emptyArray())
        }
    }
}
