/*
 * Keeps one global current login attempt and writes its events to login_log in order. startAttempt
 * resets the shared state and clears the table. Each logging call builds its row on the caller's
 * thread, then queues the insert on a single background thread, so rows are written in call order.
 * Both the entry points and the queued tasks check that the id is still current, so events from a
 * stale session are dropped; a success or failure result clears the current id once it is written.
 */
package com.ixsalia.db.loginlog

import android.os.SystemClock
import com.ixsalia.db.retrylog.DbRetryLogManager
import com.ixsalia.db.util.TrackLogger
import io.reactivex.Flowable
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference

object LoginLogTracker {

    private val executor = Executors.newSingleThreadExecutor()
    /**
     * This is null when no attempt is active or after a result has been recorded.
     */
    private val currentAttemptId = AtomicReference<String?>()
    private val currentStage = AtomicReference<String>("")
    private val eventSequence = AtomicInteger(0)
    private val startElapsedMs = AtomicLong(0L)

    @JvmStatic
    fun elapsedMsFor(attemptId: String?): Long {
        if (!isCurrentAttempt(attemptId)) {
            return 0L
        }
        return (SystemClock.elapsedRealtime() - startElapsedMs.get()).coerceAtLeast(0L)
    }

    @JvmStatic
    fun isCurrentAttempt(attemptId: String?): Boolean {
        return !attemptId.isNullOrBlank() && currentAttemptId.get() == attemptId
    }

    // Keeps only the leading and trailing characters of the value visible.
    @JvmStatic
    fun maskValue(value: String?): String {
        // Traced examples: "abcd" becomes "a**d", the 11-character "12345678901" becomes
        // "123****8901", and "abcdef" becomes "ab****ef"; any other length of 5 or more keeps two
        // characters at each end.
        val text = value?.trim().orEmpty()
        return when {
            text.isEmpty() -> "--"
            text.length <= 4 -> text.first() + "**" + text.last()
            text.length == 11 -> text.substring(0, 3) + "****" + text.substring(7)
            else -> text.substring(0, minOf(2, text.length)) + "****" + text.substring(text.length - minOf(2, text.length - minOf(2, text.length)), text.length)
        }
    }

    // Collapses whitespace, hides credentials and phone numbers, and limits the length.
    @JvmStatic
    fun sanitize(value: String?): String {
        if (value.isNullOrBlank()) {
            return "--"
        }
        // For example, "token=abc123\n next" becomes "token=*** next". An 11-digit run starting
        // with 1 keeps its first 3 and last 4 digits, and text longer than 200 characters is cut
        // and given an ellipsis.
        return value
            .replace(Regex("[\\r\\n\\t]+"), " ")
            .replace(Regex("\\s{2,}"), " ")
            .trim()
            .replace(Regex("(?i)\\bBearer\\s+[A-Za-z0-9._~+/=-]+"), "Bearer ***")
            .replace(Regex("(?i)([\"']?(?:password|passwd|pwd|token|access_token|refresh_token|authorization|secret|session_key)[\"']?\\s*[:=]\\s*)([\"'][^\"']*[\"']|[^,;\\s}]+)"), SecretMaskReplacer)
            .replace(Regex("(?<!\\d)(1\\d{2})\\d{4}(\\d{4})(?!\\d)"), "$1****$2")
            .let { sanitized ->
                if (sanitized.length > 200) sanitized.substring(0, 200) + "…" else sanitized
            }
            .ifBlank { "--" }
    }

    @JvmStatic
    fun startAttempt(content: String): String {
        val attemptId = UUID.randomUUID().toString()
        currentAttemptId.set(attemptId)
        // The stage, sequence and clock are reset before the start row is built, so that row gets
        // sequence 0 and an elapsed time near 0.
        currentStage.set("LOGIN_START")
        eventSequence.set(0)
        startElapsedMs.set(SystemClock.elapsedRealtime())
        val startEntry = toEntity(
            attemptId = attemptId,
            stage = "LOGIN_START",
            eventType = "START",
            status = LoginLogEntity.STATUS_NORMAL,
            content = content,
            durationMs = null
        )
        executor.execute {
            // A newer startAttempt may have run before this task does; its own task clears the
            // table instead.
            if (currentAttemptId.get() != attemptId) {
                return@execute
            }
            try {
                // A new attempt replaces the entries of the previous one.
                DbRetryLogManager.getDatabase().runInTransaction {
                    val dao = DbRetryLogManager.getDatabase().loginLogDao()
                    // Because the delete and the insert share one transaction, they are committed
                    // together.
                    dao.deleteAll()
                    dao.insert(startEntry)
                }
            } catch (e: Exception) {
                TrackLogger.reportError(e)
            }
        }
        return attemptId
    }

    @JvmStatic
    @JvmOverloads
    fun logEvent(
        attemptId: String?,
        stage: String,
        eventType: String,
        status: Int,
        content: String,
        durationMs: Long? = null
    ) {
        // Blank content and stale or missing ids are dropped silently, and the stage changes only
        // for accepted events.
        if (attemptId.isNullOrBlank() || content.isBlank() || currentAttemptId.get() != attemptId) {
            return
        }
        currentStage.set(stage)
        // The row is built here rather than in the task, so its sequence and eventTime follow call
        // order.
        val entry = toEntity(attemptId, stage, eventType, status, content, durationMs)
        executor.execute {
            if (currentAttemptId.get() != attemptId) {
                return@execute
            }
            try {
                DbRetryLogManager.getDatabase().loginLogDao().insert(entry)
            } catch (e: Exception) {
                TrackLogger.reportError(e)
            }
        }
    }

    /**
     * Sequence comes from getAndIncrement, so one attempt's rows are numbered 0, 1, 2 and so on;
     * elapsedMs counts from the startAttempt reading and is floored at 0.
     */
    private fun toEntity(
        attemptId: String,
        stage: String,
        eventType: String,
        status: Int,
        content: String,
        durationMs: Long?
    ) = LoginLogEntity(
        attemptId = attemptId,
        sequence = eventSequence.getAndIncrement(),
        eventTime = System.currentTimeMillis(),
        elapsedMs = (SystemClock.elapsedRealtime() - startElapsedMs.get()).coerceAtLeast(0L),
        durationMs = durationMs,
        stage = stage,
        eventType = eventType,
        status = status,
        content = content
    )

    @JvmStatic
    fun logSuccess(attemptId: String?, content: String) {
        recordEvent(attemptId, "LOGIN_SUCCESS", "RESULT", LoginLogEntity.STATUS_SUCCESS, content)
    }

    @JvmStatic
    fun logFailure(attemptId: String?, stage: String, content: String) {
        recordEvent(attemptId, stage, "RESULT", LoginLogEntity.STATUS_ERROR, content)
    }

    private fun recordEvent(attemptId: String?, stage: String, eventType: String, status: Int, content: String) {
        if (attemptId.isNullOrBlank() || currentAttemptId.get() != attemptId) {
            return
        }
        currentStage.set(stage)
        val entry = toEntity(attemptId, stage, eventType, status, content, null)
        executor.execute {
            if (currentAttemptId.get() != attemptId) {
                return@execute
            }
            // Whatever the insert does, the finally clears the id only if it is still this
            // attempt. Any event queued behind this task for the same id then fails its check and
            // is not written.
            try {
                DbRetryLogManager.getDatabase().loginLogDao().insert(entry)
            } catch (e: Exception) {
                TrackLogger.reportError(e)
            } finally {
                // The result event ends the attempt.
                currentAttemptId.compareAndSet(attemptId, null)
            }
        }
    }

    @JvmStatic
    fun getCurrentStage(attemptId: String?): String {
        // A stale or missing id gets an empty string rather than another attempt's stage.
        return if (isCurrentAttempt(attemptId)) currentStage.get() else ""
    }

    @JvmStatic
    fun loadAllEntries(): Flowable<List<LoginLogEntity>> {
        // Room re-emits as the table changes; if the query fails, the error is reported and one
        // empty list is emitted before the stream completes.
        return DbRetryLogManager.getDatabase()
            .loginLogDao()
            .loadAll()
            .onErrorReturn(ErrorToEmptyList.INSTANCE)
    }
}
