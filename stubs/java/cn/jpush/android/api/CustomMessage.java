/*
 * Stand-in for the JPush SDK (cn.jpush.android), which no registry serves: a custom (pass-through)
 * message and its content type.
 */
package cn.jpush.android.api;

import java.io.Serializable;

public class CustomMessage implements Serializable {
    public String message;
    public String contentType;

    public CustomMessage(String message, String contentType) {
        this.message = message;
        this.contentType = contentType;
    }

    @Override
    public String toString() {
        return "CustomMessage{contentType=" + contentType + ", message=" + message + "}";
    }
}
