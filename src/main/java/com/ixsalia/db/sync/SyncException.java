/*
 * Checked exception for data sync failures, with constructors for no message, a message, or a
 * message plus its cause.
 */
package com.ixsalia.db.sync;

/**
 * 数据同步统一异常处理
 *
 */

public class SyncException extends Exception {
    public SyncException() {
    }

    public SyncException(String detailMessage) {
        super(detailMessage);
    }

    public SyncException(String message, Throwable cause) {
        super(message, cause);
    }
}
