/*
 * Immutable holder pairing a string name with a long time value.
 */
package com.ixsalia.meituan.util;

public class StringLongPair {
    public final String name;
    public final long time;

    public StringLongPair(String name, long time) {
        this.name = name;
        this.time = time;
    }
}
