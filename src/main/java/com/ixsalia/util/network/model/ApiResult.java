package com.ixsalia.util.network.model;

/** A server call's outcome as the refund pollers name it. */
public class ApiResult extends LqkResponse {
    public ApiResult(boolean isSuccess, int errorCode, String message) {
        super(isSuccess, errorCode, message);
    }
}
