package com.ixsalia.network;

import com.ixsalia.util.network.model.LqkResponse;

import java.util.Map;

/**
 * Builds shop request content (see NetworkClient.buildParams) and posts it encrypted, answering
 * the server's result, error code and message.
 */
public class OkHttpUtil {

    /** The encryption type of the shop server's API. */
    public static final int ENCRYPT_YII = 1;

    private final NetworkClient client = new NetworkClient();

    public OkHttpUtil() {
    }

    public String buildContent(Map<String, ?> params) {
        return client.buildParams(params);
    }

    public String buildBody(Map<String, ?> params) {
        return client.buildParams(params);
    }

    public String encryptParams(Map<String, ?> params) {
        return client.buildParams(params);
    }

    public LqkResponse postRequest(String content, String url, int encryptType) {
        return client.post(content, url, encryptType);
    }
}
