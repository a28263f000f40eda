package com.ixsalia.dualscreenadvert.cache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * LRU cache backed by an access-ordered {@link LinkedHashMap}, with optional per-entry expiration.
 */
public class LruCache<K,V> implements Cache<K,V> {

    /**
     * Access-ordered, so get() moves an entry to the tail and iteration starts at the least
     * recently used entry.
     */
    private final LinkedHashMap<K, V> map;

    /** 已经存储的缓存数量 */
    private int size;

    /** 最大缓存数量 */
    private final int maxSize;

    /** put的数量 */
    private int putCount;

    /** 回收的数量 */
    private int evictionCount;

    /** 命中的数量 */
    private int hitCount;

    /** 丢失的数量 */
    private int missCount;

    /**
     * maxSize is measured in sizeOf units; with the default sizeOf of 1 it is an entry count.
     */
    public LruCache(int maxSize) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("Max size must be positive.");
        }
        this.maxSize = maxSize;
        // Arguments: initial capacity 0, load factor 0.75, accessOrder true.
        this.map = new LinkedHashMap<K, V>(0, 0.75f, true);
    }

    /**
     * Returns null both for an absent key and for an expired one; an expired entry is removed and
     * counted as a miss.
     */
    public V get(K key){
        if (key == null){
            throw new NullPointerException("key == null");
        }
        V mapValue;
        synchronized (this) {
            // 如果有缓存的值
            mapValue = map.get(key);
            if (mapValue != null) {
                // 判断是否过期
                if(expirationOf(mapValue) < System.currentTimeMillis() ){
                    // 缓存过期的话，清理缓存
                    remove(key);
                } else {
                    hitCount++;
                    return mapValue;
                }
            }

            missCount++;
        }

        return null;
    }

    /**
     * Override to attach a per-value expiry time in epoch milliseconds.
     */
    protected  Long expirationOf(V value){
        return Long.MAX_VALUE;
    }

    public final V remove(K key) {
        if (key == null) {
            throw new NullPointerException("key == null");
        }

        V previous;
        synchronized (this) {
            previous = map.remove(key);
            if (previous != null) {
                size -= safeSizeOf(key, previous);
            }
        }

        if (previous != null) {
            entryRemoved(false, key, previous, null);
        }

        return previous;
    }

    /**
     * sizeOf must never be negative; a negative result aborts the operation.
     */
    private int safeSizeOf(K key, V value) {
        int result = sizeOf(key, value);
        if (result < 0) {
            throw new IllegalStateException("Negative size: " + key + "=" + value);
        }
        return result;
    }

    /**
     * Default weight of one unit per entry.
     */
    protected int sizeOf(K key, V value) {
        return 1;
    }

    public void put(K key, V value){
        if(key == null || value == null ){
            throw new NullPointerException("key == null || value == null");
        }

        synchronized (this) {
            putCount++;
            // Size is added before the put; on replacement one unit is taken back, so with the
            // default sizeOf replacing a key leaves size unchanged.
            size += safeSizeOf(key, value);
            V previous = map.put(key, value);
            if (previous != null) {
                size -= safeSizeOf(key, value);
            }
        }

        // Trimming runs outside the lock, re-locking on each eviction step.
        trimToSize(maxSize);
    }

    /**
     * Evicts from the head (least recently accessed) until size is at most maxSize; evictions here
     * do not call entryRemoved.
     */
    private void trimToSize(int maxSize) {
        while (true) {
            K key;
            V value;
            synchronized (this) {
                // size must stay non-negative and be zero whenever the map is empty.
                if (size < 0 || (map.isEmpty() && size != 0)) {
                    throw new IllegalStateException(
                            getClass().getName() + ".sizeOf() is reporting inconsistent results!");
                }

                if (size <= maxSize || map.isEmpty()) {
                    break;
                }

                Map.Entry<K, V> toEvict = map.entrySet().iterator().next();
                key = toEvict.getKey();
                value = toEvict.getValue();
                map.remove(key);
                size -= safeSizeOf(key, value);
                evictionCount++;
            }
        }
    }

    /**
     * Called for entries that have been removed by a call to {@link #remove}.
     * The default implementation does nothing.
     *
     * <p>The method is called without synchronization: other threads may
     * access the cache while this method is executing.
     *
     * @param evicted whether the entry was evicted to make space; {@link #remove} passes false.
     * @param newValue the new value for {@code key}; {@link #remove} passes null.
     */
    protected void entryRemoved(boolean evicted, K key, V oldValue, V newValue) {}
}
