package com.ixsalia.util.helpers

object GenderUtils {
    /** Member gender as stored: 0 (or unset) is male, a positive value female. */
    @JvmStatic
    fun isMale(gender: Int): Boolean = gender <= 0
}
