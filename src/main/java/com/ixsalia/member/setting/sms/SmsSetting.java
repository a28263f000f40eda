package com.ixsalia.member.setting.sms;

import org.json.JSONObject;

/**
 * The shop's SMS notice settings as the server keeps them: whether notices are on, sent on their
 * own, to members and to other customers, and the template chosen.
 */
public class SmsSetting implements Cloneable {
    public boolean enabled;
    public boolean autoSend;
    public boolean sendToMember;
    public boolean sendToCustomer;
    public int templateId;
    public int templateType;
    public String templateContent = "";

    /** The setting from the server's JSON (fields as {@link #toJson()} writes them). */
    public static SmsSetting fromJson(JSONObject json) {
        SmsSetting s = new SmsSetting();
        s.enabled = json.optInt("is_open", 0) == 1;
        s.autoSend = json.optInt("auto_send", 0) == 1;
        s.sendToMember = json.optInt("send_member", 0) == 1;
        s.sendToCustomer = json.optInt("send_customer", 0) == 1;
        s.templateId = json.optInt("template_id", 0);
        s.templateType = json.optInt("template_type", 0);
        s.templateContent = json.optString("template_content", "");
        return s;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("is_open", enabled ? 1 : 0);
            json.put("auto_send", autoSend ? 1 : 0);
            json.put("send_member", sendToMember ? 1 : 0);
            json.put("send_customer", sendToCustomer ? 1 : 0);
            json.put("template_id", templateId);
            json.put("template_type", templateType);
            json.put("template_content", templateContent);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    @Override
    public SmsSetting clone() {
        try {
            return (SmsSetting) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
