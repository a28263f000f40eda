package com.ixsalia.meituan;

/** A Meituan shop the till's shop is bound to: its name and the platform's shop id. */
public class ShopAuthInfo {
    public String shopName;
    public String poiId;

    public ShopAuthInfo(String shopName, String poiId) {
        this.shopName = shopName;
        this.poiId = poiId;
    }
}
