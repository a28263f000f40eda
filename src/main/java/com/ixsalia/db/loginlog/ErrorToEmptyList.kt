/*
 * Reports the throwable and swaps it for an empty list, serving as a shared RxJava error fallback
 * for the login log stream.
 */
package com.ixsalia.db.loginlog

import com.ixsalia.db.util.TrackLogger
import io.reactivex.functions.Function

internal class ErrorToEmptyList private constructor() : Function<Throwable, List<LoginLogEntity>> {
    companion object {
        val INSTANCE = ErrorToEmptyList()
    }

    override fun apply(throwable: Throwable): List<LoginLogEntity> {
        TrackLogger.reportError(throwable)
        return emptyList()
    }
}
