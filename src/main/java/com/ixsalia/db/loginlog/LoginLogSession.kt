/*
 * Wraps one attempt id so callers can log events and time steps without passing the id around.
 * Timers live in a per-session map under a caller-chosen key. A start stores the clock reading,
 * and an end removes it and logs the measured duration. Every call is forwarded to
 * LoginLogTracker, which ignores the session once a newer attempt has started or a result has been
 * logged.
 */
package com.ixsalia.db.loginlog

import android.os.SystemClock
import java.util.concurrent.ConcurrentHashMap

class LoginLogSession private constructor(private val attemptId: String) {

    private val stageTimers = ConcurrentHashMap<String, Long>()

    val currentStage: String
        get() = LoginLogTracker.getCurrentStage(attemptId)

    val elapsedMs: Long
        get() = LoginLogTracker.elapsedMsFor(attemptId)

    fun log(stage: String, eventType: String, status: Int, content: String) {
        LoginLogTracker.logEvent(attemptId, stage, eventType, status, content)
    }

    fun startTimer(timerKey: String, stage: String, eventType: String, status: Int, content: String) {
        if (!isEnabled()) {
            return
        }
        // The monotonic clock keeps wall-clock changes out of durations; for example, a start at
        // 1000 and an end at 1450 give durationMs 450.
        stageTimers[timerKey] = SystemClock.elapsedRealtime()
        log(stage, eventType, status, content)
    }

    fun startStage(stage: String, eventType: String, status: Int, content: String) {
        startTimer(stage, stage, eventType, status, content)
    }

    fun endTimer(timerKey: String, stage: String, eventType: String, status: Int, content: String) {
        val startElapsedMs = stageTimers.remove(timerKey)
        // An end with no matching start still logs, with durationMs left null.
        val durationMs = startElapsedMs?.let {
            (SystemClock.elapsedRealtime() - it).coerceAtLeast(0L)
        }
        LoginLogTracker.logEvent(attemptId, stage, eventType, status, content, durationMs)
    }

    fun endStage(stage: String, eventType: String, status: Int, content: String) {
        endTimer(stage, stage, eventType, status, content)
    }

    fun isEnabled(): Boolean = LoginLogTracker.isCurrentAttempt(attemptId)

    fun hasTimer(timerKey: String): Boolean = stageTimers.containsKey(timerKey)

    fun finishSuccess(content: String) {
        // Clearing first makes hasTimer return false for every key once a result is logged.
        stageTimers.clear()
        LoginLogTracker.logSuccess(attemptId, content)
    }

    fun finishFailure(stage: String, content: String) {
        stageTimers.clear()
        LoginLogTracker.logFailure(attemptId, stage, content)
    }

    companion object {
        @JvmStatic
        fun startSession(content: String): LoginLogSession {
            return LoginLogSession(LoginLogTracker.startAttempt(content))
        }
    }
}
