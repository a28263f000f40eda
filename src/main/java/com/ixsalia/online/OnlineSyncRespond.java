/*
 * Holds a sync server reply made of a success flag, a numeric code and a message. There are two
 * ways to read one. parse uses org.json, and a Moshi adapter both reads and writes the keys
 * result, msg_no and message. The two readers treat result differently: optBoolean accepts the
 * strings "true" and "false" in any case, while the adapter accepts only the exact text "TRUE".
 */
package com.ixsalia.online;

import com.squareup.moshi.FromJson;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.ToJson;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineSyncRespond{
    public final boolean result;
    public final int errorCode;
    public final String message;

    public OnlineSyncRespond(boolean result, int errorCode, String message) {
        this.result = result;
        this.errorCode = errorCode;
        this.message = message;
    }

    /**
     * Throws JSONException if res is not a JSON object. Missing keys fall back to false, 0 and "".
     */
    public static OnlineSyncRespond parse(String res) throws JSONException {
        final JSONObject responseJSON = new JSONObject(res);

        return new OnlineSyncRespond(
                responseJSON.optBoolean("result"),
                responseJSON.optInt("msg_no"),
                responseJSON.optString("message")
        );
    }

    @Override
    public String toString() {
        // The message is wrapped in single quotes, so an empty message shows as ''.
        return "OnlineSyncRespond{" +
                "result=" + result +
                ", errorCode=" + errorCode +
                ", message='" + message + '\'' +
                '}';
    }

    public static class OnlineSyncResponseJsonAdapter {
        @FromJson
        OnlineSyncRespond fromJson(JsonReader reader) throws IOException {
            // These defaults are kept for any key the reply does not contain. For example, the
            // input {} yields false, 0 and "".
            boolean result = false;
            int errorCode = 0;
            String message = "";

            reader.beginObject();
            while (reader.hasNext()) {
                if (reader.peek() == JsonReader.Token.BEGIN_OBJECT) {
                    reader.beginObject();
                } else if (reader.peek() == JsonReader.Token.END_OBJECT) {
                    reader.endObject();
                } else if (reader.peek() == JsonReader.Token.END_DOCUMENT) {
                    reader.skipValue();
                } else {
                    // Each key is read by name, so the order of keys does not matter. Values under
                    // unknown keys are skipped whole, including nested objects.
                    final String name = reader.nextName();
                    switch (name) {
                        case "result":
                            // Only the exact string "TRUE" counts as success, so "true" gives
                            // false. A bare JSON boolean, as toJson writes it, is read as is.
                            if (reader.peek() == JsonReader.Token.BOOLEAN) {
                                result = reader.nextBoolean();
                            } else {
                                result = reader.nextString().equals("TRUE");
                            }
                            break;
                        case "msg_no":
                            // Moshi's nextInt also accepts a quoted integer, so "5" reads as 5,
                            // but a fractional value such as 1.5 throws.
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
            }
            // Consumes the closing brace, so the reader must have started at an object, and it
            // ends just past that object.
            reader.endObject();

            return new OnlineSyncRespond(result, errorCode, message);
        }

        @ToJson
        public void toJson(JsonWriter writer, OnlineSyncRespond value) throws IOException {
            writer.beginObject();

            writer.name("result").value(value.result);
            writer.name("msg_no").value(value.errorCode);
            writer.name("message").value(value.message);
            writer.endObject();
        }
    }
}
