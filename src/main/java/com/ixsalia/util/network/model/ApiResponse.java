package com.ixsalia.util.network.model;

/** The outcome of a call to the server: success, the server's code and its message. */
public class ApiResponse {
    private final boolean isSuccess;
    private final int errorCode;
    private final String message;
    private String json;

    public ApiResponse(boolean isSuccess, int errorCode, String message) {
        this.isSuccess = isSuccess;
        this.errorCode = errorCode;
        this.message = message == null ? "" : message;
    }

    /** A reply kept as the JSON the server sent (the version service's replies, ApiService.ReplyConverterFactory). */
    public ApiResponse(String json) {
        this(true, 0, null);
        this.json = json;
    }

    public String getJson() {
        return json;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    /** The same as isSuccess, under the server's field name "result". */
    public boolean isResult() {
        return isSuccess;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
