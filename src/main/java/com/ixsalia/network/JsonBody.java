/*
 * Holds JSON text as UTF-8 bytes encoded once in the constructor, so contentLength and writeTo
 * always agree on the same bytes, sent with the application/json utf-8 type.
 */
package com.ixsalia.network;

import androidx.annotation.NonNull;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** A request body of JSON text (UTF-8), as ApiService.request posts it. */
public class JsonBody extends RequestBody {

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private final byte[] bytes;

    public JsonBody(String json) {
        // A null json becomes an empty body whose contentLength is 0.
        bytes = (json == null ? "" : json).getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public MediaType contentType() {
        return JSON;
    }

    @Override
    public long contentLength() {
        return bytes.length;
    }

    @Override
    public void writeTo(@NonNull BufferedSink sink) throws IOException {
        sink.write(bytes);
    }
}
