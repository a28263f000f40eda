/*
 * Holds one fee as a name, an amount and an integer type, and converts it to and from org.json
 * objects. fromJson gives absent keys a null name, amount 0 and type 0. Two fees count as equal
 * when their names match, whatever their amounts or types.
 */
package com.ixsalia.scanorder.settings;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public class AdditionalFee {

    private String name;
    private double amount;
    private int type; // 0: by fixed amount, 1: by number

    public AdditionalFee(int type, String name, double amount) {
        this.type = type;
        this.name = name;
        this.amount = amount;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    @NonNull
    public JSONObject toJson() throws JSONException {
        JSONObject jsObj = new JSONObject();
        // Leaving the key out lets fromJson read it back as null through the optString fallback.
        if (name != null) jsObj.put("name", name);
        jsObj.put("amount", amount);
        jsObj.put("type", type);

        return jsObj;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) return false;

        if (!(o instanceof AdditionalFee)) return false;

        AdditionalFee fee = (AdditionalFee) o;
        // Amount and type play no part here. Two fees whose names are both null are equal.
        return this.name == null ? fee.name == null : this.name.equals(fee.name);
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    @NonNull
    public static AdditionalFee fromJson(@NonNull JSONObject jsObj) {
        String name = jsObj.optString("name", null);
        double amount = jsObj.optDouble("amount", 0);
        int type = jsObj.optInt("type", 0);
        return new AdditionalFee(type, name, amount);
    }
}
