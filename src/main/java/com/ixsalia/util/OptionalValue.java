/*
 * Holds one value or none, with a null inside marking absence: of refuses null, empty hands back
 * one shared instance, and get throws when nothing is held.
 */
package com.ixsalia.util;

import java.util.NoSuchElementException;

/** A value that may be absent. */
public final class OptionalValue<T> {
    /**
     * Every empty() call returns this one instance; the unchecked cast in empty() holds because a
     * null value has no type to clash with.
     */
    private static final OptionalValue<?> EMPTY = new OptionalValue<>(null);
    private final T value;

    private OptionalValue(T value) {
        this.value = value;
    }

    public static <T> OptionalValue<T> of(T value) {
        if (value == null) throw new NullPointerException("value");
        return new OptionalValue<>(value);
    }

    @SuppressWarnings("unchecked")
    public static <T> OptionalValue<T> empty() {
        return (OptionalValue<T>) EMPTY;
    }

    public boolean isEmpty() {
        return value == null;
    }

    public T get() {
        if (value == null) throw new NoSuchElementException("no value");
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof OptionalValue && (value == null ? ((OptionalValue<?>) o).value == null : value.equals(((OptionalValue<?>) o).value));
    }

    @Override
    public int hashCode() {
        // Empty hashes to 0, in line with equals treating all empties as one.
        return value == null ? 0 : value.hashCode();
    }

    @Override
    public String toString() {
        return value == null ? "OptionalValue.empty" : "OptionalValue[" + value + "]";
    }
}
