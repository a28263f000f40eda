package com.ixsalia.util;

/** The outcome of a pay request: success, the server's code and the data it sent back. */
public class PayResult {
    public final boolean success;
    public final int code;
    public final String data;

    public PayResult(boolean success, int code, String data) {
        this.success = success;
        this.code = code;
        this.data = data;
    }
}
