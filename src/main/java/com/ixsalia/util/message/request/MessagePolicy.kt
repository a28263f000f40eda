/*
 * Lets a policy find a signal source by name. Each source emits an observable stream and accepts
 * values.
 */
package com.ixsalia.util.message.request

import io.reactivex.Observable

interface MessagePolicy {

    fun findSignalSource(name: String): SignalSource

    interface SignalSource {
        fun output(): Observable<Any>
        fun accept(value: Any)
        fun name(): String
    }
}
