/*
 * Rx error handler that only prints the stack trace, swallowing errors.
 */
package com.ixsalia.member.setting.marketing

import io.reactivex.functions.Consumer

internal object ErrorConsumer : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        e.printStackTrace()
    }
}
