/*
 * Keeps header name and value strings in a HashMap that subclasses fill through addHeader.
 */
package oss.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 带有meta前缀的头信息定义
 */
public class MetadataMap {

    private Map<String, String> headers = new HashMap<String, String>();

    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * Repeated keys accumulate: adding "a" then "b" stores "a:b".
     */
    protected void addHeader(String key, String value) {
        String v = headers.containsKey(key) ? headers.get(key) + ":" + value
                : value;
        headers.put(key, v);
    }
}
