/*
 * Holds three values of any types; toString prints them as (first, second, third).
 */
package com.ixsalia.ui

data class TripleHolder<A, B, C>(val first: A, val second: B, val third: C) {
    override fun toString(): String {
        return "($first, $second, $third)"
    }
}
