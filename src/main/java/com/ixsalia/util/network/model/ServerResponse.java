package com.ixsalia.util.network.model;

/** A server call's outcome as the member screens name it. */
public class ServerResponse extends ApiResponse {
    public ServerResponse(boolean isSuccess, int errorCode, String message) {
        super(isSuccess, errorCode, message);
    }
}
