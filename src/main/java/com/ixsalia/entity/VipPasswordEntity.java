/*
 * Stores whether a member password is enabled and the password itself, converting to and from a
 * JSON text with keys isOpen and password. Empty or unreadable input to the string constructor
 * leaves the entity disabled with an empty password.
 */
package com.ixsalia.entity;

import android.text.TextUtils;

import androidx.annotation.Keep;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class VipPasswordEntity {
    public boolean isOpen = false;
    public String password;

    public String toJson() {
        String passwordStr = "";
        JSONObject json = new JSONObject();
        try {
            // isOpen is written as the string "true" or "false", and optBoolean in the constructor
            // accepts that string form, so toJson output reads back to the same flag.
            json.put("isOpen", isOpen + "");
            json.put("password", password);
            passwordStr = json.toString();
        } catch (JSONException e) {
        }
        return passwordStr;
    }

    public VipPasswordEntity(String json) {
        try {
            if (TextUtils.isEmpty(json)) {
                isOpen = false;
                password = "";
            } else {
                JSONObject jo = new JSONObject(json);
                isOpen = jo.optBoolean("isOpen", false);
                password = jo.optString("password", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            isOpen = false;
            password = "";
        }
    }

    public VipPasswordEntity() {
    }
}
