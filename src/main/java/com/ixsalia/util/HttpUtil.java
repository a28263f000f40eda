/*
 * Sends form posts over HttpURLConnection and hands back either a NetworkResponse or plain text.
 * postForm encodes the fields with buildQuery, writes them, reads the reply through read, and
 * turns any exception into a response with status 0. bodyOrMarker then maps status 0 to "-1" for
 * the String forms. Replies with status 400 or above keep their code but carry an empty body.
 */
package com.ixsalia.util;

import android.content.Context;

import com.ixsalia.util.log.Logger2;
import com.ixsalia.util.response.NetworkResponse;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Form posts to the app's server (application/x-www-form-urlencoded, UTF-8). The String forms
 * answer the body, "" for an empty or failed reply and "-1" when the server can't be reached.
 */
public final class HttpUtil {

    /**
     * Applied to both the connect and the read timeout, so each stage may wait up to 15 seconds.
     */
    private static final int DEFAULT_TIMEOUT = 15000;

    private HttpUtil() {
    }

    /** The fields as "a=1&b=x%20y", in the map's order; null values are left out. */
    public static String buildQuery(Map<String, ?> params) {
        StringBuilder query = new StringBuilder();
        if (params == null) return "";
        try {
            for (Map.Entry<String, ?> e : params.entrySet()) {
                // A null key or value is skipped, so {a=1, b=null, c=2} gives "a=1&c=2".
                if (e.getKey() == null || e.getValue() == null) continue;
                // The separator goes only between pairs, so the query never starts with '&'.
                if (query.length() > 0) query.append('&');
                query.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            // The UTF-8 charset is always present in Java, so this only wraps the checked
            // exception.
            throw new IllegalStateException(e);
        }
        return query.toString();
    }

    /** Posts the fields; the reply with its status and timing (status 0 when there was none). */
    public static NetworkResponse<String> postForm(String url, Map<String, ?> params) {
        return postForm(url, params, DEFAULT_TIMEOUT);
    }

    public static NetworkResponse<String> postForm(String url, Map<String, ?> params, int timeoutMs) {
        // The send time is taken before connecting, so the timing covers connecting, writing and
        // reading.
        long sentAt = System.currentTimeMillis();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            byte[] body = buildQuery(params).getBytes(StandardCharsets.UTF_8);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            int code = connection.getResponseCode();
            // Error replies are read from getErrorStream, which may be null; in that case the text
            // is "".
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            String text = in == null ? "" : read(in);
            // The first argument is the time the reply was read and the second the send time. A
            // reply of 400 or above keeps its code but loses its text, so the String forms give ""
            // for it rather than "-1".
            return new NetworkResponse<>(System.currentTimeMillis(), sentAt, code, code < 400 ? text : "");
        } catch (Exception e) {
            Logger2.e("HttpUtil", "post " + url + " failed: " + e);
            // Status 0 marks "no reply at all", and bodyOrMarker depends on it.
            return new NetworkResponse<>(0L, 0L, 0, "");
        } finally {
            // The connection is released on both success and failure.
            if (connection != null) connection.disconnect();
        }
    }

    public static NetworkResponse<String> post(String url, Map<String, ?> params) {
        return postForm(url, params);
    }

    private static String bodyOrMarker(NetworkResponse<String> response) {
        // For example, a timeout gives code 0 and so "-1", while a 500 reply gives "".
        if (response.getCode() == 0) return "-1";
        return response.getBody() == null ? "" : response.getBody();
    }

    public static String post(String url, Context context, Map<String, ?> params) {
        return bodyOrMarker(postForm(url, params));
    }

    /** Posts the form to the address baseUrl + path; the answer's text, "-1" when nothing answered. */
    public static String post(String baseUrl, String path, Map<String, ?> params) {
        return bodyOrMarker(postForm(baseUrl + path, params));
    }

    public static String request(String url, Context context, Map<String, ?> params) {
        return post(url, context, params);
    }

    public static String postParams(String url, Context context, Map<String, ?> params) {
        return post(url, context, params);
    }

    public static String postWithTimeout(String url, Context context, Map<String, ?> params, int timeoutMs) {
        return bodyOrMarker(postForm(url, params, timeoutMs));
    }

    private static String read(InputStream in) throws java.io.IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) > 0) out.write(buffer, 0, n);
            // The whole body is decoded as UTF-8, whatever charset the server declares.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
