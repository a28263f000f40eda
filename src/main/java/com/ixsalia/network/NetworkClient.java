package com.ixsalia.network;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixsalia.db.cursor.DatabaseHelper;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.util.AppGlobals;
import com.ixsalia.util.network.HttpClient2;
import com.ixsalia.util.network.model.LqkResponse;
import com.ixsalia.util.network2.ResponseParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

/**
 * Posts shop requests to the app's server. The builders turn a parameter map into the request
 * content: the signed-in shop's id, login name and password, the protocol version, then the caller's
 * parameters (which win on a clash). The senders encrypt the content with the given encryption
 * type through HttpClient2 and decode the reply.
 */
public class NetworkClient {

    public NetworkClient() {
    }

    /** Whether the app's database holds a table of this name. */
    public static boolean tableExists(String table) {
        SQLiteDatabase db = DatabaseHelper.getInstance(AppGlobals.getApplication()).getReadableDatabase();
        try (Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?",
                new String[]{table})) {
            return cursor.moveToFirst();
        }
    }

    public String buildParams(Map<String, ?> params) {
        JSONObject json = new JSONObject();
        try {
            PreferenceManager2 preferences = new PreferenceManager2(AppGlobals.getApplication());
            json.put("shop_id", preferences.getShopId());
            json.put("user_name", preferences.getUserName());
            json.put("password", preferences.getPassword());
            json.put("version", "1");
            if (params != null) {
                for (Map.Entry<String, ?> entry : params.entrySet()) {
                    json.put(entry.getKey(), entry.getValue() == null ? JSONObject.NULL : entry.getValue());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public String buildContent(Map<String, ?> params) {
        return buildParams(params);
    }

    public String buildRequest(Map<String, ?> params) {
        return buildParams(params);
    }

    public String buildRequestBody(Map<String, ?> params) {
        return buildParams(params);
    }

    public String encodeParams(Map<String, ?> params) {
        return buildParams(params);
    }

    public String toJson(Map<String, ?> params) {
        return buildParams(params);
    }

    public String toRequestBody(Map<String, ?> params) {
        return buildParams(params);
    }

    public String encode(Map<String, ?> params) {
        return buildParams(params);
    }

    /** The caller's JSON with the shop's credentials added where it lacks them. */
    public String encode(JSONObject params) {
        try {
            JSONObject base = new JSONObject(buildParams(null));
            for (java.util.Iterator<String> keys = base.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (!params.has(key)) {
                    params.put(key, base.get(key));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params.toString();
    }

    /** Fetches the URL and returns the raw reply; "" when it fails. */
    public String encode(String url) {
        try {
            return HttpClient2.INSTANCE.get(url);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /** Decrypts a raw reply of the given encryption type. */
    public String post(String rawReply, int encryptType) throws Exception {
        return ResponseParser.INSTANCE.decrypt(rawReply, encryptType);
    }

    /**
     * The server's reply as a result, error code and message (its "result", "msg_no" and "message").
     * Declares the IOException its callers in the pending-order task catch.
     */
    public LqkResponse request(String content, String url, int encryptType) throws IOException {
        return HttpClient2.INSTANCE.postEncryptedWrapped(content, url, encryptType);
    }

    public LqkResponse request(Map<String, ?> params, String url, int encryptType) {
        return HttpClient2.INSTANCE.postEncryptedWrapped(buildParams(params), url, encryptType);
    }

    public LqkResponse post(String content, String url, int encryptType) {
        return HttpClient2.INSTANCE.postEncryptedWrapped(content, url, encryptType);
    }

    public LqkResponse send(String content, String url, int encryptType) {
        return HttpClient2.INSTANCE.postEncryptedWrapped(content, url, encryptType);
    }

    /** The decrypted reply text; "" when the request fails. */
    public String postRequest(String content, String url, int encryptType) {
        return HttpClient2.INSTANCE.postDecrypted(content, url, encryptType);
    }

    public String postString(String content, String url, int encryptType) {
        return postRequest(content, url, encryptType);
    }

    public String post(Map<String, ?> params, String url, int encryptType) {
        return postRequest(buildParams(params), url, encryptType);
    }

    public String postForm(Map<String, ?> params, String url, int encryptType) {
        return post(params, url, encryptType);
    }
}
