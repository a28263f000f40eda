/*
 * An error handler that prints the throwable's stack trace and does nothing else.
 */
package com.ixsalia.print.dualscreen

import io.reactivex.functions.Consumer

internal object ErrorLogConsumer: Consumer<Throwable>{
    override fun accept(e: Throwable) {
        e.printStackTrace()
    }
}
