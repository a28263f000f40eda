package com.ixsalia.opentable.common;

/**
 * Reports only whether an operation succeeded; implementations may throw OpenTableException.
 */
public interface StatusCallback {
    void onStatus(boolean success) throws OpenTableException;
}
