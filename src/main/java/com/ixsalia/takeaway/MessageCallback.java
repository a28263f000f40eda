/*
 * Single-method callback that receives a text message.
 */
package com.ixsalia.takeaway;

public interface MessageCallback {
    void onMessage(String message);
}
