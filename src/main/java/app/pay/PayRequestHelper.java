package app.pay;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * Signs pay request parameters: "sign" is the MD5 (lower-case hex) of the other parameters as
 * key=value pairs in key order, joined by '&amp;'.
 */
public final class PayRequestHelper {

    private PayRequestHelper() {
    }

    public static void addSign(Map<String, String> params) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if ("sign".equals(e.getKey())) continue;
            if (text.length() > 0) text.append('&');
            text.append(e.getKey()).append('=').append(e.getValue());
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            params.put("sign", hex.toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
