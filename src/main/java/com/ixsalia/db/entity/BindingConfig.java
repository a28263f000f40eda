/*
 * Holds a binding setting made of an enabled flag, a binding type code and a URL, and converts it
 * to and from a JSON object keyed "enabled", "bindingType" and "url". Both conversions return null
 * instead of throwing when JSON access fails. Equality and hashing use all three fields.
 */
package com.ixsalia.db.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import com.ixsalia.util.StringUtils2;

public class BindingConfig implements Serializable, Cloneable {
    /**
     * Codes for bindingType; a new instance starts as BINDING_STORE.
     */
    public static final int BINDING_UNKOWN = 0;
    public static final int BINDING_LQK = 1;
    public static final int BINDING_PRIVATE = 2;
    public static final int BINDING_STORE = 3;

    private boolean enabled = true;
    // Always reports enabled, independent of the stored flag.
    public boolean isWeshopEnabled() {
        return true;
    }
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    private int bindingType = BINDING_STORE;
    public int getBindingType() {
        return bindingType;
    }
    public void setBindingType(int bindingType) {
        this.bindingType = bindingType;
    }

    private String url = "";
    public String getUrl() {
        return url;
    }
    public void setUrl(String url) {
        this.url = url;
    }

    public static BindingConfig fromJson(JSONObject jo) {
        try {
            BindingConfig config = new BindingConfig();
            // All three keys must be present with matching types, or a JSONException is thrown and
            // null is returned, so callers must check for null.
            config.enabled = jo.getBoolean("enabled");
            config.bindingType = jo.getInt("bindingType");
            config.url = jo.getString("url");
            return config;
        } catch (JSONException e) {
            return null;
        }
    }

    public JSONObject toJson() {
        try {
            JSONObject jo = new JSONObject();
            jo.put("enabled", enabled);
            jo.put("bindingType", bindingType);
            jo.put("url", url);
            return jo;
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) return false;
        if (!(o instanceof  BindingConfig)) return false;
        BindingConfig b = (BindingConfig)o;
        if (this.enabled != b.enabled) return false;
        if (this.bindingType != b.bindingType) return false;
        if (!StringUtils2.StringUtils.isEqual(this.url, b.url)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Mixes the same three fields that equals compares, so equal configs get equal hashes; for
        // example, enabled true, type 3 and a null url give (1*31+3)*31+0 = 1054.
        int result = enabled ? 1 : 0;
        result = 31 * result + bindingType;
        result = 31 * result + (url == null ? 0 : url.hashCode());
        return result;
    }
}
