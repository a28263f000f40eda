/*
 * Collects byte arrays in order in one backing array that grows by at least double when full, and
 * hands out a trimmed copy of the bytes written so far.
 */
package com.ixsalia.print.util;

import java.util.Arrays;

/**
 * Growable byte buffer that printer commands are appended to.
 */
public class ByteArrayBuilder {
    private byte[] data;
    private int size;

    public ByteArrayBuilder(int capacity) {
        // A capacity below 16, including zero or a negative value, is raised to 16.
        data = new byte[Math.max(capacity, 16)];
    }

    /** A null array appends nothing. */
    public ByteArrayBuilder append(byte[] bytes) {
        if (bytes == null) {
            return this;
        }
        if (size + bytes.length > data.length) {
            // Grows to twice the current length or to exactly what is needed, whichever is larger;
            // e.g. 16 bytes holding 10, then appending 30, gives max(32, 40) = 40.
            data = Arrays.copyOf(data, Math.max(data.length * 2, size + bytes.length));
        }
        System.arraycopy(bytes, 0, data, size, bytes.length);
        size += bytes.length;
        return this;
    }

    public int size() {
        return size;
    }

    public byte[] toByteArray() {
        // Copies only the first size bytes, so later appends don't change the returned array.
        return Arrays.copyOf(data, size);
    }
}
