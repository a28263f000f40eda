/*
 * Sends tracking log messages to one lazily chosen logger named "Lqk_Log": a log4j 2 API logger on
 * SDK 25 and below, otherwise a log4j 1.x logger. Every logging method returns at once when
 * TrackManager.isEnabled() is false. Otherwise it checks the logger's runtime type and calls the
 * matching API. toLevel turns integer codes into the log4j 1.x Level type that LogConfig takes as
 * its root level.
 */
package com.ixsalia.track.util

import android.os.Build
import com.ixsalia.track.TrackManager
import java.io.PrintWriter
import java.io.StringWriter
import org.apache.log4j.Level
import org.apache.logging.log4j.LogManager
import org.apache.logging.log4j.Logger

object Log2 {

    /**
     * The logger is typed as Any because the two branches return unrelated logger classes, so each
     * caller must smart-cast with is before logging.
     */
    private val logger: Any by lazy {
        if (Build.VERSION.SDK_INT <= 25) {
            LogManager.getLogger("Lqk_Log")
        } else {
            org.apache.log4j.Logger.getLogger("Lqk_Log")
        }
    }

    /**
     * Codes 1 to 5 map from OFF down to INFO, 7 maps to TRACE and 8 to ALL. Code 6 and any other
     * value, including 0 or negatives, fall through to DEBUG.
     */
    fun toLevel(level: Int): Level {
        return when (level) {
            1 -> {
                Level.OFF
            }
            2 -> {
                Level.FATAL
            }
            3 -> {
                Level.ERROR
            }
            4 -> {
                Level.WARN
            }
            5 -> {
                Level.INFO
            }
            7 -> {
                Level.TRACE
            }
            8 -> {
                Level.ALL
            }
            else -> {
                Level.DEBUG
            }
        }
    }

    fun logInfo(info: String) {
        if (!TrackManager.isEnabled()) return
        logger.apply {
            when (this) {
                is Logger -> {
                    info(info)
                }
                is org.apache.log4j.Logger -> {
                    info(info)
                }
            }
        }
    }

    /**
     * 打印错误日志
     */
    fun logInfo(message: Any, t: Throwable) {
        // The message and throwable are logged at info level, not error.
        if (!TrackManager.isEnabled()) return
        logger.apply {
            when (this) {
                is Logger -> {
                    info(message, t)
                }
                is org.apache.log4j.Logger -> {
                    info(message, t)
                }
            }
        }
    }

    /**
     * 打印错误日志
     */
    fun logException(e: Throwable) {
        if (!TrackManager.isEnabled()) return
        var sw: StringWriter? = null
        var pw: PrintWriter? = null
        // The full stack trace, causes included, is rendered into a string through a PrintWriter
        // over a StringWriter and logged at error level after a fixed prefix.
        try {
            sw = StringWriter()
            pw = PrintWriter(sw, true)
            e.printStackTrace(pw)
            pw.flush()
            sw.flush()
            val exceptionInfo = sw.toString()
            logger.apply {
                when (this) {
                    is Logger -> {
                        error("错误日志 \n$exceptionInfo")
                    }
                    is org.apache.log4j.Logger -> {
                        error("错误日志 \n$exceptionInfo")
                    }
                }
            }
        } catch (mE: Exception) {
            try {
                // Fallback if rendering or logging fails: the text is built from toString() and
                // this throwable's own frames only, without causes, and is logged at info level.
                val stacks = e.stackTrace
                val sb = StringBuilder()
                sb.append("$e\n")
                var i = 0
                val length = stacks.size
                while (i < length) {
                    sb.append("${stacks[i].toString()}\n")
                    i++
                }
                val exceptionInfo = sb.toString()
                logger.apply {
                    when (this) {
                        is Logger -> {
                            info("错误日志 \n$exceptionInfo")
                        }
                        is org.apache.log4j.Logger -> {
                            info("错误日志 \n$exceptionInfo")
                        }
                    }
                }
            } catch (e1: Exception) {
                e1.printStackTrace()
            }
        } finally {
            pw?.close()
            sw?.close()
        }
    }
}
