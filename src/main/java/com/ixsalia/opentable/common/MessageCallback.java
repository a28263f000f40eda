/*
 * Receives a success flag with a message; implementations may throw OpenTableException.
 */
package com.ixsalia.opentable.common;

public interface MessageCallback {
    /**
     * 根据不同的 success 返回不同的信息提示
     */
    void onMessage(boolean success, String message) throws OpenTableException;
}
