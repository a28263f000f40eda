package com.ixsalia.util.network2

/**
 * Receives each call's accumulated timing log, tagged "HttpEventListener" by TimingEventListener.
 */
interface EventCallback {
    fun onEvent(event: String, msg: String)
}
