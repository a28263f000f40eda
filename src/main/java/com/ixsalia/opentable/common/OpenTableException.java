package com.ixsalia.opentable.common;

/**
 * A failed open-table operation: a hint to show the user and the detail to log.
 */
public class OpenTableException extends Exception {

    private final String exceptionHint;
    private final String exceptionContent;

    public OpenTableException(String exceptionHint, String exceptionContent) {
        super(exceptionHint);
        this.exceptionHint = exceptionHint;
        this.exceptionContent = exceptionContent;
    }

    public String getExceptionHint() {
        return exceptionHint;
    }

    public String getExceptionContent() {
        return exceptionContent;
    }
}
