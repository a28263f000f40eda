/*
 * Sends log4j events to Android logcat, using the logger name as the tag and the layout's text,
 * followed by any stack trace, as the message.
 */
package com.ixsalia.track.util

import android.util.Log
import org.apache.log4j.AppenderSkeleton
import org.apache.log4j.Layout
import org.apache.log4j.Level
import org.apache.log4j.spi.LoggingEvent

/** A log4j appender that writes each event to logcat at the matching priority. */
class LogcatAppender(layout: Layout) : AppenderSkeleton() {
    init {
        this.layout = layout
    }

    override fun append(event: LoggingEvent) {
        // FATAL goes out as ERROR like ERROR itself; TRACE and any other level fall to VERBOSE.
        val priority = when (event.getLevel().toInt()) {
            Level.FATAL_INT, Level.ERROR_INT -> Log.ERROR
            Level.WARN_INT -> Log.WARN
            Level.INFO_INT -> Log.INFO
            Level.DEBUG_INT -> Log.DEBUG
            else -> Log.VERBOSE
        }
        // Falls back to the tag "Track" when the event has no logger name.
        val tag = event.loggerName ?: "Track"
        var message = layout?.format(event) ?: event.renderedMessage
        val thrown = event.throwableInformation?.throwable
        if (thrown != null) message += "\n" + Log.getStackTraceString(thrown)
        Log.println(priority, tag, message)
    }

    override fun close() {}

    override fun requiresLayout(): Boolean = true
}
