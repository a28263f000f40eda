/*
 * Holds a member's password switch and the password itself, and converts them to and from JSON
 * text with the keys isOpen and password.
 */
package com.ixsalia.db.entity;

import android.text.TextUtils;

import androidx.annotation.Keep;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class VipPasswordEntity {

    /** 会员密码开关 */
    public boolean isOpen;
    /** 会员密码 */
    public String password;

    public VipPasswordEntity() {}

    public VipPasswordEntity(String vipPasswordJson) {
        try {
            // Null or empty input and any parse failure all end the same way: the switch is off
            // and the password is empty, so the constructor never throws.
            if (TextUtils.isEmpty(vipPasswordJson)) {
                this.isOpen = false;
                this.password = "";
            } else {
                JSONObject jsonObject = new JSONObject(vipPasswordJson);
                this.isOpen = jsonObject.optBoolean("isOpen", false);
                this.password = jsonObject.optString("password", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.isOpen = false;
            this.password = "";
        }
    }

    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        String result = "";
        try {
            // isOpen is written as the string "true" or "false", which optBoolean in the
            // constructor still reads as a boolean, so output from this method parses back. If put
            // fails, the method returns an empty string.
            jsonObject.put("isOpen", isOpen + "");
            jsonObject.put("password", password);
            result = jsonObject.toString();
        } catch (JSONException e) {
        }
        return result;
    }
}
