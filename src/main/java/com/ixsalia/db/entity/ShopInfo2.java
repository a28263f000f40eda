/*
 * Holds seven values of the shop's profile and converts them to and from a JSONObject under fixed
 * keys. fromJson builds an instance and fills any missing key with an empty string or false;
 * toJson writes the same seven keys back, so a round trip keeps every field. clone and equals let
 * a caller edit a copy and then compare it with the saved instance to see whether anything
 * changed.
 */
package com.ixsalia.db.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The shop's profile for its online shop (kept as JSON in the shop's sSpareField2): name,
 * address, contact, cover picture, business hours, whether the online shop is open, and its
 * introduction.
 */
public class ShopInfo2 {
    /**
     * equals and hashCode call methods on these String fields directly, so they rely on the fields
     * being non-null; the empty defaults here and in fromJson keep them so.
     */
    private String shopName = "";
    private String shopAddress = "";
    private String shopContact = "";
    private String coverFigureUrl = "";
    private String businessHours = "";
    private boolean openShop;
    private String shopinfo = "";

    /**
     * Each opt call returns its default when the key is absent, so a partial object such as
     * {"shopName":"A"} yields shopName A with the other strings empty and openShop false.
     */
    public static ShopInfo2 fromJson(JSONObject json) {
        ShopInfo2 info = new ShopInfo2();
        info.shopName = json.optString("shopName", "");
        info.shopAddress = json.optString("shopAddress", "");
        info.shopContact = json.optString("shopContact", "");
        info.coverFigureUrl = json.optString("coverFigureUrl", "");
        info.businessHours = json.optString("businessHours", "");
        info.openShop = json.optBoolean("openShop", false);
        info.shopinfo = json.optString("shopinfo", "");
        return info;
    }

    /**
     * Writes exactly the key names that fromJson reads, so passing this result back through
     * fromJson gives an instance that equals this one.
     */
    public JSONObject toJson() throws JSONException {
        return new JSONObject()
                .put("shopName", shopName)
                .put("shopAddress", shopAddress)
                .put("shopContact", shopContact)
                .put("coverFigureUrl", coverFigureUrl)
                .put("businessHours", businessHours)
                .put("openShop", openShop)
                .put("shopinfo", shopinfo);
    }

    public String getShopName() { return shopName; }
    public void setShopName(String shopName) { this.shopName = shopName; }
    public String getShopAddress() { return shopAddress; }
    public void setShopAddress(String shopAddress) { this.shopAddress = shopAddress; }
    public String getShopContact() { return shopContact; }
    public void setShopContact(String shopContact) { this.shopContact = shopContact; }
    public String getCoverFigureUrl() { return coverFigureUrl; }
    public void setCoverFigureUrl(String coverFigureUrl) { this.coverFigureUrl = coverFigureUrl; }
    public String getBusinessHours() { return businessHours; }
    public boolean getOpenShop() { return openShop; }
    public String getShopinfo() { return shopinfo; }
    // setters and copy the weshop shop-info presenter calls (it edits a copy and compares it with the saved one)
    public void setBusinessHours(String businessHours) { this.businessHours = businessHours; }
    public void setOpenShop(boolean openShop) { this.openShop = openShop; }
    public void setShopinfo(String shopinfo) { this.shopinfo = shopinfo; }

    @Override
    public ShopInfo2 clone() {
        ShopInfo2 copy = new ShopInfo2();
        copy.shopName = shopName;
        copy.shopAddress = shopAddress;
        copy.shopContact = shopContact;
        copy.coverFigureUrl = coverFigureUrl;
        copy.businessHours = businessHours;
        copy.openShop = openShop;
        copy.shopinfo = shopinfo;
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        // The instanceof test also rejects null, so equals(null) is false; otherwise all seven
        // fields must match.
        if (!(o instanceof ShopInfo2)) return false;
        ShopInfo2 that = (ShopInfo2) o;
        return openShop == that.openShop && shopName.equals(that.shopName) && shopAddress.equals(that.shopAddress)
                && shopContact.equals(that.shopContact) && coverFigureUrl.equals(that.coverFigureUrl)
                && businessHours.equals(that.businessHours) && shopinfo.equals(that.shopinfo);
    }

    @Override
    public int hashCode() {
        // Uses only shopName and shopAddress, which equals also compares, so two equal profiles
        // always hash alike; profiles that differ only in the other fields get the same hash.
        return shopName.hashCode() * 31 + shopAddress.hashCode();
    }
}
