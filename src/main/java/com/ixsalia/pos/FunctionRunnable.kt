/*
 * Wraps a Kotlin lambda as a Runnable and discards its return value.
 */
package com.ixsalia.pos

class FunctionRunnable(private val action: () -> Any?) : Runnable {
    override fun run() {
        action.invoke()
    }
}
