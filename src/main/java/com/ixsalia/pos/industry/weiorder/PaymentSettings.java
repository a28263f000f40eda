/*
 * Holds the takeaway payment and marketing values and turns them into one JSON string and back,
 * the form PaySettingsStore sends to the server and keeps in the preferences. The constructor
 * reads the keys toJson writes, so the two must change together. clone gives the presenter a
 * separate copy to save, and equals and hashCode compare whole settings.
 */
package com.ixsalia.pos.industry.weiorder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The takeaway shop's payment options: pay online by WeChat, pay on arrival, the minimum order
 * price, the coupons (threshold and discount) and the takeout marketing discounts. Built from the JSON that toJson wrote (the
 * local copy); any other string gives the defaults.
 */
public class PaymentSettings {
    private boolean wechatPay = false;
    private boolean arrivalPay = false;
    private double startPrice = 0;
    /** The takeout marketing screen's discounts, in percent. */
    private double wechatDiscount = 0;
    private double orderDiscount = 0;
    /**
     * Never null: it starts empty, and setCoupons replaces null with an empty list.
     */
    private ArrayList<DiscountRule> coupons = new ArrayList<>();

    public PaymentSettings(String json) {
        // Null, blank or non-object text such as "[]" leaves every default in place; clone passes
        // null to get exactly that.
        if (json == null || !json.trim().startsWith("{")) {
            return;
        }
        // A parse error stops here and keeps the values read so far. A coupon lacking threshold or
        // discount throws from getDouble, so earlier coupons stay and later ones are dropped.
        try {
            JSONObject jo = new JSONObject(json);
            wechatPay = jo.optBoolean("wechatPay", false);
            arrivalPay = jo.optBoolean("arrivalPay", false);
            startPrice = jo.optDouble("startPrice", 0);
            wechatDiscount = jo.optDouble("wechatDiscount", 0);
            orderDiscount = jo.optDouble("orderDiscount", 0);
            JSONArray list = jo.optJSONArray("coupons");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject c = list.getJSONObject(i);
                coupons.add(new DiscountRule(c.getDouble("threshold"), c.getDouble("discount")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the same keys the constructor reads, so the constructor can read back every value
     * written here.
     */
    public String toJson() {
        try {
            JSONObject jo = new JSONObject();
            jo.put("wechatPay", wechatPay);
            jo.put("arrivalPay", arrivalPay);
            jo.put("startPrice", startPrice);
            jo.put("wechatDiscount", wechatDiscount);
            jo.put("orderDiscount", orderDiscount);
            JSONArray list = new JSONArray();
            for (DiscountRule rule : coupons) {
                list.put(new JSONObject().put("threshold", rule.getThreshold()).put("discount", rule.getDiscount()));
            }
            jo.put("coupons", list);
            return jo.toString();
        } catch (JSONException e) {
            // org.json rejects NaN and infinite numbers, so a non-finite price or discount ends
            // here as an unchecked exception.
            throw new IllegalStateException(e);
        }
    }

    public boolean getWechatPay() {
        return wechatPay;
    }

    public void setWechatPay(boolean wechatPay) {
        this.wechatPay = wechatPay;
    }

    public boolean getArrivalPay() {
        return arrivalPay;
    }

    public void setArrivalPay(boolean arrivalPay) {
        this.arrivalPay = arrivalPay;
    }

    public double getStartPrice() {
        return startPrice;
    }

    public void setStartPrice(double startPrice) {
        this.startPrice = startPrice;
    }

    public double getWechatDiscount() {
        return wechatDiscount;
    }

    public void setWechatDiscount(double wechatDiscount) {
        this.wechatDiscount = wechatDiscount;
    }

    public double getOrderDiscount() {
        return orderDiscount;
    }

    public void setOrderDiscount(double orderDiscount) {
        this.orderDiscount = orderDiscount;
    }

    /**
     * Returns the live list, not a copy: adding to it changes these settings.
     */
    public ArrayList<DiscountRule> getCoupons() {
        return coupons;
    }

    public void setCoupons(List<DiscountRule> coupons) {
        // Copies the given list, so later changes to the caller's list don't reach these settings.
        this.coupons = coupons == null ? new ArrayList<>() : new ArrayList<>(coupons);
    }

    @Override
    public PaymentSettings clone() {
        // Only the list is copied; the DiscountRule objects are shared with this instance.
        PaymentSettings copy = new PaymentSettings(null);
        copy.wechatPay = wechatPay;
        copy.arrivalPay = arrivalPay;
        copy.startPrice = startPrice;
        copy.wechatDiscount = wechatDiscount;
        copy.orderDiscount = orderDiscount;
        copy.coupons = new ArrayList<>(coupons);
        return copy;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof PaymentSettings)) {
            return false;
        }
        PaymentSettings that = (PaymentSettings) obj;
        // Doubles are compared with ==, so a NaN value never matches. Coupons compare as lists,
        // element by element and in order.
        return wechatPay == that.wechatPay && arrivalPay == that.arrivalPay && startPrice == that.startPrice
                && wechatDiscount == that.wechatDiscount && orderDiscount == that.orderDiscount
                && coupons.equals(that.coupons);
    }

    @Override
    public int hashCode() {
        // Uses fewer fields than equals, which keeps equal settings on equal hashes. For example,
        // wechatPay true and arrivalPay false add 1 + 0 before the price and coupon terms.
        return (wechatPay ? 1 : 0) + (arrivalPay ? 2 : 0) + Double.hashCode(startPrice) * 31 + coupons.hashCode();
    }
}
