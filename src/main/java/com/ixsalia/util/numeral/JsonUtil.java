/*
 * Converts JSON text into Java collections and reads the server's result envelope. The org.json
 * helpers turn one object into a flat map, with raw values or with every value as a string, and
 * the array helpers reparse each element through those map helpers; failures come back as an empty
 * map or null instead of an exception. handleResult takes "message" from a successful reply and
 * shows a toast for known error codes, while parseList uses Gson to bind each array element to a
 * given class.
 */
package com.ixsalia.util.numeral;

import android.content.Context;

import com.ixsalia.infrastructure.R;
import com.ixsalia.util.helpers.ToastUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    /**
     * 去除字符串开头的BOM
     */
    public static String stripBom(String jsonString) {
        // Only one leading U+FEFF is removed; null passes through unchanged.
        if (jsonString != null && jsonString.startsWith("\uFEFF")) {
            return jsonString.substring(1);
        }
        return jsonString;
    }

    /**
     * 字符串解析为map
     *
     * @param jsonString
     * @return
     */
    public static HashMap<String, Object> jsonToMap(String jsonString) {
        try {
            // Nested objects and arrays stay as org.json values and JSON null stays
            // JSONObject.NULL; only the top level is flattened.
            JSONObject jsonObject = new JSONObject(JsonUtil.stripBom(jsonString));
            Iterator<String> keyIter = jsonObject.keys();
            String key;
            Object value;
            HashMap<String, Object> valueMap = new HashMap<>();
            while (keyIter.hasNext()) {
                key = keyIter.next();
                value = jsonObject.get(key);
                valueMap.put(key, value);
            }
            return valueMap;
        } catch (JSONException e) {
            // Any failure, e.g. malformed text, gives an empty map, whereas jsonToStringMap
            // returns null.
            return new HashMap<>();
        } catch (Exception e) {
            return new HashMap<>();
        }
    }

    /**
     * 字符串解析为map
     *
     * @param jsonString
     * @return
     */
    public static HashMap<String, String> jsonToStringMap(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(JsonUtil.stripBom(jsonString));
            Iterator<String> keyIter = jsonObject.keys();
            String key;
            String value;
            HashMap<String, String> valueMap = new HashMap<>();
            while (keyIter.hasNext()) {
                key = keyIter.next();
                // optString turns each value into text, e.g. the number 5 becomes "5" and a nested
                // object its JSON text.
                value = jsonObject.optString(key);
                valueMap.put(key, value);
            }
            return valueMap;

        } catch (Exception e) {
            // Null on any failure, so callers must check before use.
            return null;
        }
    }

    /**
     * 解析CursorJSON 方法
     *
     * @param jsonString
     * @return
     */
    public static ArrayList<HashMap<String, Object>> jsonArrayToObjectMaps(Object jsonString) {
        try {
            ArrayList<HashMap<String, Object>> kids = new ArrayList<>();
            // toString() lets the argument be a JSONArray or a String; null input throws and ends
            // in the generic catch, returning null.
            JSONArray jsonarray = new JSONArray(jsonString.toString());
            HashMap<String, Object> jsondata = new HashMap<>();
            for (int i = 0; i < jsonarray.length(); i++) {
                // Each element is turned into text and reparsed as an object; an element that is
                // not a JSON object throws and the whole call returns null.
                JSONObject jsonobjectdata = new JSONObject((jsonarray.get(i)).toString());
                jsondata = jsonToMap(jsonobjectdata.toString());
                kids.add(jsondata);
            }
            return kids;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 解析CursorJSON 方法
     *
     * @param jsonString
     * @return
     */
    public static ArrayList<HashMap<String, String>> jsonArrayToStringMaps(Object jsonString) {
        try {
            ArrayList<HashMap<String, String>> kids = new ArrayList<>();
            JSONArray jsonarray = new JSONArray(jsonString.toString());
            HashMap<String, String> jsondata = new HashMap<>();
            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jsonobjectdata = new JSONObject((jsonarray.get(i)).toString());
                // Each element gets its own map from jsonToStringMap, so list entries share no
                // state.
                jsondata = jsonToStringMap(jsonobjectdata.toString());
                kids.add(jsondata);
            }
            return kids;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 解析接口返回结果
     *
     * @param strResult
     * @return
     */

    public static String handleResult(String strResult, Context context) {
        try {
            JSONObject jsonObj = new JSONObject(strResult);
            // getString throws when "result" is missing, which lands in a catch and returns null.
            // Matching is case-sensitive: only exact "TRUE" or "FALSE" are recognised.
            String strResultFlag = jsonObj.getString("result");
            if (strResultFlag.equals("TRUE")) {
                return jsonObj.getString("message");
            } else if (strResultFlag.equals("FALSE")) {
                // msg_no is read as text and parsed, e.g. "-2" shows the wrong-password string; a
                // non-numeric code is swallowed by the catch.
                int errno = Integer.parseInt(jsonObj.getString("msg_no"));
                switch (errno) {
                    case -1:
                        ToastUtils.instance.showResource(R.string.noexist);
                        break;
                    case -2:
                        ToastUtils.instance.showResource(R.string.wrongpassword);
                        break;
                    case -3:
                        ToastUtils.instance.showResource(R.string.storenumbernotexist);
                        break;
                    default:
                        break;
                }
            }
        } catch (JSONException e) {
        } catch (NumberFormatException e) {
        } catch (Exception e) {
        }
        // Reached for FALSE, for any other flag and for every failure, so null means there is no
        // message.
        return null;
    }

    /**
     * 解析CursorJSON 方法
     */
    public static ArrayList<Map<String, String>> jsonArrayToMapList(Object jsonString) {
        // Same steps as jsonArrayToStringMaps, but the list is typed with the Map interface.
        try {
            ArrayList<Map<String, String>> kids = new ArrayList<>();
            JSONArray jsonarray = new JSONArray(jsonString.toString());
            HashMap<String, String> jsondata = new HashMap<>();
            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jsonobjectdata = new JSONObject((jsonarray.get(i)).toString());
                jsondata = jsonToStringMap(jsonobjectdata.toString());
                kids.add(jsondata);
            }
            return kids;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 解析json数组
     */
    public static <T> ArrayList<T> parseList(String json, Class<T> cls) {
        // The anonymous TypeToken subclass keeps the generic type ArrayList<JsonObject> at runtime
        // for Gson.
        Type listType = new TypeToken<ArrayList<JsonObject>>() {
        }.getType();
        ArrayList<JsonObject> objs = new Gson().fromJson(json, listType);
        ArrayList<T> entities = new ArrayList<T>();
        Gson gson = new Gson();
        // Binding element by element lets the class be chosen at runtime; a TypeToken for
        // ArrayList<T> could not capture T, which is erased.
        for (JsonObject obj : objs) {
            T entity = gson.fromJson(obj, cls);
            entities.add(entity);
        }
        return entities;
    }


}
