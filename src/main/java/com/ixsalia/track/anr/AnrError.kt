package com.ixsalia.track.anr

import android.os.Looper

/**
 * The error that the watchdog reports when the main thread stops answering. Its stack trace is the
 * main thread's at that moment; other threads, when asked for, follow as causes.
 */
class AnrError private constructor(message: String, cause: Throwable?) : Error(message, cause) {

    /** One thread's stack, carried as a cause. */
    private class ThreadStack(name: String, trace: Array<StackTraceElement>, cause: Throwable?) : Throwable(name, cause) {
        init {
            stackTrace = trace
        }

        override fun fillInStackTrace(): Throwable = this
    }

    override fun fillInStackTrace(): Throwable {
        stackTrace = emptyArray()
        return this
    }

    companion object {
        /** Only the main thread. */
        @JvmStatic
        fun create(): AnrError {
            val main = Looper.getMainLooper().thread
            val error = AnrError("Application Not Responding", null)
            error.stackTrace = main.stackTrace
            return error
        }

        /**
         * The main thread, then every thread whose name starts with [prefix] (all threads for an
         * empty prefix). Threads without a stack are left out unless [logThreadsWithoutStackTrace].
         */
        @JvmStatic
        fun create(prefix: String, logThreadsWithoutStackTrace: Boolean): AnrError {
            val main = Looper.getMainLooper().thread
            val traces = Thread.getAllStackTraces().filterKeys { it != main && it.name.startsWith(prefix) }
            var cause: Throwable? = null
            for ((thread, trace) in traces.entries.sortedBy { it.key.name }) {
                if (trace.isNotEmpty() || logThreadsWithoutStackTrace) {
                    cause = ThreadStack(thread.name + " (state = " + thread.state + ")", trace, cause)
                }
            }
            val error = AnrError("Application Not Responding", cause)
            error.stackTrace = main.stackTrace
            return error
        }
    }
}
