/*
 * Marker interface for key-value caches; it declares no methods.
 */
package com.ixsalia.dualscreenadvert.cache;

public interface Cache<K,V> {
}
