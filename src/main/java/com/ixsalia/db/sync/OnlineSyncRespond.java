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
     * Throws JSONException if the text is not a JSON object. Missing keys fall back to false, 0
     * and an empty message. The server field "msg_no" becomes errorCode.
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
     * Moshi adapter that uses the same keys as parse: "result", "msg_no" and "message".
     */
    public static class OnlineSyncResponseJsonAdapter {
        @ToJson
        public void toJson(JsonWriter writer, OnlineSyncRespond onlineSyncRespond) throws IOException {
            writer.b();

            writer.a("result").c(onlineSyncRespond.result);
            writer.a("msg_no").a(onlineSyncRespond.errorCode);
            writer.a("message").e(onlineSyncRespond.message);

            writer.e();
        }

        @FromJson
        OnlineSyncRespond fromJson(JsonReader reader) throws IOException {

            // These defaults match parse, so an absent key reads as false, 0 and an empty message.
            boolean result = false;
            int errorCode = 0;
            String message = "";

            reader.b();

            while (reader.f()) {
                if (reader.K() == JsonReader.Token.BEGIN_OBJECT) {
                    reader.b();
                    continue;
                } else if (reader.K() == JsonReader.Token.END_OBJECT) {
                    reader.d();
                    continue;
                } else if (reader.K() == JsonReader.Token.END_DOCUMENT) {
                    reader.O();
                    continue;
                }

                switch (reader.H()) {
                    case "result":
                        // Only the exact text "TRUE" counts as true. Any other case or value
                        // yields false.
                        result = reader.J().equals("TRUE");
                        break;
                    case "msg_no":
                        errorCode = reader.F();
                        break;
                    case "message":
                        message = reader.J();
                        break;
                    // Other keys leave the defaults untouched.
                    default:
                        break;
                }
            }

            reader.d();

            return new OnlineSyncRespond(result, errorCode, message);
        }
    }

}
