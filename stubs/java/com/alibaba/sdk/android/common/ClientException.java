/*
 * Stand-in for the Aliyun MNS Android SDK (com.alibaba.sdk.android.mns), which no registry serves:
 * a request that did not reach the queue service (no network, bad address).
 */
package com.alibaba.sdk.android.common;

public class ClientException extends Exception {
    public ClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
