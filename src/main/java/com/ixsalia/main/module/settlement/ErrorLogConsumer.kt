/*
 * An RxJava error consumer that passes every received throwable to TrackLogger for logging.
 */
package com.ixsalia.main.module.settlement

import app.jaldevia.TrackLogger
import io.reactivex.functions.Consumer

internal object ErrorLogConsumer : Consumer<Throwable> {
	override fun accept(throwable: Throwable) {
		TrackLogger.logThrowable(throwable)
	}
}
