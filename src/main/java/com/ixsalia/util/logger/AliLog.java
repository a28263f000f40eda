package com.ixsalia.util.logger;

import com.ixsalia.track.util.Log2;
import com.ixsalia.util.HttpUtil;
import com.ixsalia.util.log.Logger2;
import com.ixsalia.util.response.NetworkResponse;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A line of the remote log service: who sends it (client type, platform) and its fields. {@link
 * #send} writes it to the track log and, where the app has set {@link #endpoint}, posts it to the
 * log service as form fields ("content" and the fields).
 */
public class AliLog {

    /** The address of the log service; null keeps the log on the device. */
    public static volatile String endpoint;

    public enum Source {ANDROID_CLIENT}

    public enum Category {ANDROID_CLIENT}

    public enum ClientType {ANDROID_CLIENT, ANDROID_RETAIL_CLIENT}

    private final ClientType clientType;
    private final String platform;

    private AliLog(Builder builder) {
        this.clientType = builder.clientType;
        this.platform = builder.platform;
    }

    public ClientType getClientType() {
        return clientType;
    }

    public String getPlatform() {
        return platform;
    }

    /** The fields of an event: where the till stands and who works it, and the event. */
    public Map<String, String> createFields(int index, int positionType, String position, String userNo,
                                            String event, String subevent) {
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("index", String.valueOf(index));
        fields.put("positionType", String.valueOf(positionType));
        fields.put("position", position == null ? "" : position);
        fields.put("userNo", userNo == null ? "" : userNo);
        fields.put("event", event == null ? "" : event);
        fields.put("subevent", subevent == null ? "" : subevent);
        fields.put("clientType", clientType.name());
        fields.put("platform", platform);
        return fields;
    }

    /** Sends [content] with [fields]; true when the log service took it (or none is set). */
    public boolean send(String content, Map<String, String> fields) {
        Map<String, String> form = new LinkedHashMap<>(fields);
        form.put("content", content == null ? "" : content);
        Log2.INSTANCE.logInfo("AliLog " + form);
        String target = endpoint;
        if (target == null || target.isEmpty()) return true;
        NetworkResponse<String> response = HttpUtil.postForm(target, form);
        if (response.getCode() != 200) {
            Logger2.e("AliLog", "log not sent: HTTP " + response.getCode());
            return false;
        }
        return true;
    }

    public static class Builder {
        private ClientType clientType = ClientType.ANDROID_CLIENT;
        private String platform = "android";

        /** The till's defaults: the Android client on the "android" platform. */
        public Builder useDefaults() {
            clientType = ClientType.ANDROID_CLIENT;
            platform = "android";
            return this;
        }

        public Builder setClientType(ClientType clientType) {
            this.clientType = clientType;
            return this;
        }

        public Builder setPlatform(String platform) {
            this.platform = platform;
            return this;
        }

        public AliLog build() {
            return new AliLog(this);
        }
    }
}
