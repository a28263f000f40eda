/*
 * Pairs an id with a map from Long keys to Double values. Setters return the instance for
 * chaining, and getDiscounts hands out the stored map itself, so changes to it change this object.
 */
package com.ixsalia.db.pricing.promotion;

import java.util.HashMap;

/**
 * 用于映射订单项优惠ids及金额信息
 */
public class ItemDiscountMap {

    private long id;
    private HashMap<Long, Double> discounts = new HashMap<>();

    public ItemDiscountMap setId(long id) {
        this.id = id;
        return this;
    }

    public long getId() {
        return id;
    }

    public HashMap<Long, Double> getDiscounts() {
        return discounts;
    }

    public ItemDiscountMap setDiscounts(HashMap<Long, Double> discounts) {
        this.discounts = discounts;
        return this;
    }
}
