package com.ixsalia.util.getui

/** Receives the payload of a server message that a push service delivered (the push client id). */
fun interface GetuiManager {
    fun onServerMessage(payload: String?)
}
