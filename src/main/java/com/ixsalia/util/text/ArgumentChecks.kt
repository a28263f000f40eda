package com.ixsalia.util.text

/** Checks of arguments that may not be missing. */
object ArgumentChecks {
    /** Throws NullPointerException when [value] is null; gives it back otherwise. */
    @JvmStatic
    fun <T> ensure(value: T?): T = value ?: throw NullPointerException("argument is null")
}
