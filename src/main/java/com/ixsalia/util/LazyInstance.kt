package com.ixsalia.util

/** Makes its value with [create] on the first get() and keeps it; set() replaces it. */
abstract class LazyInstance<T> {
    private var value: T? = null
    private var created = false

    protected abstract fun create(): T

    @Synchronized
    fun get(): T {
        if (!created) {
            value = create()
            created = true
        }
        @Suppress("UNCHECKED_CAST")
        return value as T
    }

    /** The value if one was made or set, else null (nothing is made). */
    @Synchronized
    fun peek(): T? = value

    @Synchronized
    fun set(value: T) {
        this.value = value
        created = true
    }
}
