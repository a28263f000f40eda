package com.ixsalia.util;

/** A value made on first use by {@link #create()}, once, and kept. */
public abstract class LazyHolder<T> {
    private volatile T value;

    protected abstract T create();

    public T get() {
        T v = value;
        if (v == null) {
            synchronized (this) {
                v = value;
                if (v == null) {
                    v = create();
                    value = v;
                }
            }
        }
        return v;
    }
}
