/*
 * Immutable data class holding four values of independent types, with Java-style getters that
 * return the same properties and a custom tuple-like toString.
 */
package com.ixsalia.util.numeral

data class Quadruple<out A, out B, out C, out D>(
        val first: A, val second: B, val third: C, val fourth: D) {
    fun getFirstValue(): A {
        return first;
    }

    fun getSecondValue(): B {
        return second;
    }

    fun getThirdValue(): C {
        return third;
    }

    fun getFourthValue(): D {
        return fourth;
    }

    override fun toString(): String = "($first, $second, $third,$fourth)"
}
