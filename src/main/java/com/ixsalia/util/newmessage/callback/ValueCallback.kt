/*
 * Supplies a string value on demand; NewMessageInitEntity carries one as its callback.
 */
package com.ixsalia.util.newmessage.callback

interface ValueCallback {
    fun getValue(): String
}
