/*
 * Carries a return's name, address, reason and bill number, and converts it to and from a JSON
 * object string. Both directions use the same four keys, so toJson output can be read back by
 * fromJson.
 */
package com.ixsalia.entity;

import com.ixsalia.util.StringUtils2;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

public class ReturnInfo implements Serializable {
    public String returnedName = "";
    public String returnedAddress = "";
    public String returnedReason = "";
    public String returnBillNumber = "";

    /**
     * A null info yields an empty string rather than JSON. A JSONException while filling the
     * object is printed, and whatever was put so far is still serialized.
     */
    public static String toJson(ReturnInfo info) {
        if (info != null) {
            JSONObject json = new JSONObject();
            try {
                json.put("returnedName", info.returnedName);
                json.put("returnedAddress", info.returnedAddress);
                json.put("returnedReason", info.returnedReason);
                json.put("returnBillNumber", info.returnBillNumber);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json.toString();
        } else {
            return "";
        }
    }

    public static ReturnInfo fromJson(String strJson) {
        if (StringUtils2.isBlank(strJson)) {
            return null;
        }
        try {
            ReturnInfo info = new ReturnInfo();
            JSONObject json = new JSONObject(strJson);
            // optString gives an empty string for a missing key, so partial JSON still yields an
            // object. Only input that StringUtils2.isBlank rejects, or a parse failure, returns
            // null.
            info.returnedName = json.optString("returnedName");
            info.returnedAddress = json.optString("returnedAddress");
            info.returnedReason = json.optString("returnedReason");
            info.returnBillNumber = json.optString("returnBillNumber");
            return info;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
