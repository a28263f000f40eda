/*
 * Represents a sync server reply as a success flag, an error code and a message, carried in JSON
 * under the keys "result", "msg_no" and "message". parse builds it from a string with org.json,
 * while the nested adapter converts it to and from JSON through Moshi's @ToJson and @FromJson
 * hooks. Both read paths map the "msg_no" key to errorCode, and a key that is absent leaves false,
 * 0 or an empty message.
 */
package com.ixsalia.db.sync;

import com.squareup.moshi.FromJson;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.ToJson;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineSyncRespond {
    // 返回结果
    public final boolean result;
    // 错误编码
    public final int errorCode;
    // 错误信息
    public final String message;

    public OnlineSyncRespond(boolean result, int errorCode, String message) {
        this.result = result;
        this.errorCode = errorCode;
        this.message = message;
    }

    /**
     * Throws JSONException only when the text is not a JSON object; inside a valid object the opt
     * lookups do not throw, so an absent field falls back to false, 0 or an empty string.
     */
    public static OnlineSyncRespond parse(String jsonStr) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonStr);

        boolean result = jsonObject.optBoolean("result");
        int errorCode = jsonObject.optInt("msg_no");
        String message = jsonObject.optString("message");

        return new OnlineSyncRespond(result, errorCode, message);
    }

    @Override
    public String toString() {
        return "OnlineSyncRespond{" +
                "result=" + result +
                ", errorCode=" + errorCode +
                ", message='" + message + '\'' +
                '}';
    }

    /**
     * Its methods take effect only once this adapter is added to a Moshi builder; both directions
     * use the same key names as parse.
     */
    public static class OnlineSyncResponseJsonAdapter {
        @ToJson
        public void toJson(JsonWriter writer, OnlineSyncRespond onlineSyncRespond) throws IOException {
            writer.beginObject();

            writer.name("result").value(onlineSyncRespond.result);
            writer.name("msg_no").value(onlineSyncRespond.errorCode);
            writer.name("message").value(onlineSyncRespond.message);

            writer.endObject();
        }

        @FromJson
        OnlineSyncRespond fromJson(JsonReader reader) throws IOException {

            // These defaults match what parse yields for absent keys, so both read paths agree on
            // a reply that lacks a field.
            boolean result = false;
            int errorCode = 0;
            String message = "";

            reader.beginObject();

            while (reader.hasNext()) {
                if (reader.peek() == JsonReader.Token.BEGIN_OBJECT) {
                    reader.beginObject();
                    continue;
                } else if (reader.peek() == JsonReader.Token.END_OBJECT) {
                    reader.endObject();
                    continue;
                } else if (reader.peek() == JsonReader.Token.END_DOCUMENT) {
                    reader.skipValue();
                    continue;
                }

                // Each name is followed by reading or skipping exactly one value, which keeps the
                // reader positioned on the next name; unknown keys are dropped through skipValue.
                switch (reader.nextName()) {
                    case "result":
                        // A JSON boolean is read as is. As text, only the exact "TRUE" counts as
                        // true; any other case or value yields false.
                        result = reader.peek() == JsonReader.Token.BOOLEAN
                                ? reader.nextBoolean()
                                : reader.nextString().equals("TRUE");
                        break;
                    case "msg_no":
                        // nextInt throws if the value is not a whole number, so 2.5 fails rather
                        // than being truncated to 2.
                        errorCode = reader.nextInt();
                        break;
                    case "message":
                        message = reader.nextString();
                        break;
                    default:
                        reader.skipValue();
                        break;
                }
            }

            // Consumes the closing brace of the object opened above; the loop ends when hasNext
            // reports false at that brace.
            reader.endObject();

            return new OnlineSyncRespond(result, errorCode, message);
        }
    }

}
