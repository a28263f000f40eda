/*
 * Builds its value once from the first caller's argument using double-checked locking, then drops
 * creator so arguments passed later are ignored.
 */
package com.ixsalia.util.lazy

open class LazyValue<out T, in A>(creator: (A) -> T) {

    private var creator: ((A) -> T)? = creator
    @Volatile
    private var value: T? = null

    fun getValue(arg: A): T {
        return (value ?: synchronized(this) {
            value ?: creator!!.invoke(arg).also {
                value = it
                creator = null
            }
        })
    }
}
