/*
 * Tests an Int's lowest bit to tell even from odd, negatives included.
 */
package com.ixsalia.util.helpers

object ParityChecker {
    @JvmField
    val instance = this

    fun isEven(i: Int): Boolean {
        return (i and 1) == 0
    }

    fun isOdd(i: Int): Boolean {
        return (i and 1) != 0
    }
}
