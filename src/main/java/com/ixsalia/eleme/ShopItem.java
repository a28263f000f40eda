package com.ixsalia.eleme;

/** One of the shop's Eleme shops; selected ones send their orders to this till. */
public class ShopItem {
    public long id;
    public String name;
    public boolean selected;

    public ShopItem(long id, String name) {
        this.id = id;
        this.name = name;
    }
}
