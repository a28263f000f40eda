package com.ixsalia.message.redis;

import org.json.JSONObject;

import java.util.Map;

/** The parameters of a message-system request, as the JSON text the request carries. */
public final class RedisParams {
    private RedisParams() {
    }

    public static String toJson(Map<?, ?> params) {
        return new JSONObject(params).toString();
    }
}
