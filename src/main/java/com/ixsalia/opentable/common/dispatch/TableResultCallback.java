package com.ixsalia.opentable.common.dispatch;

/**
 * Declares no methods, so nothing can be called through this type alone.
 */
public interface TableResultCallback {
}
