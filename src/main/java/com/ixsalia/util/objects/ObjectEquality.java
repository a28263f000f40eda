/*
 * Compares values where either may be null: two nulls are equal, one null is not, otherwise the
 * first argument's equals decides; hash combines values by position.
 */
package com.ixsalia.util.objects;

import java.util.Arrays;

/** Null-safe equality and hashing of values. */
public final class ObjectEquality {
    private ObjectEquality() {
    }

    public static boolean isEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean areEqual(Object a, Object b) {
        return isEqual(a, b);
    }

    public static boolean equal(Object a, Object b) {
        return isEqual(a, b);
    }

    public static int hash(Object... values) {
        return Arrays.hashCode(values);
    }
}
