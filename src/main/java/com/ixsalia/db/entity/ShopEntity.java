package com.ixsalia.db.entity;

/** The shop as the price rules see it: its attribute price rule setting. */
public class ShopEntity extends AttributePriceRuleSetting {
    public ShopEntity(int value) {
        super(value);
    }
}
