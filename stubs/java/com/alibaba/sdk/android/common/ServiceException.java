/*
 * Stand-in for the Aliyun MNS Android SDK (com.alibaba.sdk.android.mns), which no registry serves:
 * the queue service answered with an error status.
 */
package com.alibaba.sdk.android.common;

public class ServiceException extends Exception {
    private final int statusCode;

    public ServiceException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
