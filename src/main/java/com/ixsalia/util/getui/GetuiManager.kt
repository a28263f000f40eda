package com.ixsalia.util.getui

/** Told the id of each server message that a push service delivered. */
fun interface GetuiManager {
    fun onServerMessage(messageId: Long)
}
