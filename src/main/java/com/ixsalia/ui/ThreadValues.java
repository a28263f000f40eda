package com.ixsalia.ui;

import java.util.HashMap;
import java.util.Map;

/**
 * Values kept for one thread, by key.
 */
class ThreadValues {
    private final Map<Object, Object> values = new HashMap<>();

    Object get(Object key) {
        return values.get(key);
    }

    void put(Object key, Object value) {
        values.put(key, value);
    }
}
