/*
 * Holds one promotion entry's name, id, amount, discount amount and list of ids, with chaining
 * setters that return the same instance.
 */
package com.ixsalia.db.pricing.promotion;

import java.util.ArrayList;

/**
 *
 * @description 优惠项
 * <p>
 */
public class PromotionItem {

    // 优惠名称
    private String name;
    // 优惠 id
    private long id;
    // 优惠金额
    private double amount;
    // 优惠打折金额
    private double discountAmount;
    // 该优惠的商品 ids
    private ArrayList<Long> giftIds = new ArrayList<>();

    public PromotionItem ignoreAmount(double amount) {
        // 不修改任何字段，直接返回自身

        return this;
    }

    public PromotionItem setName(String name) {
        this.name = name;
        return this;
    }

    /**
     * Returns the stored list itself, so adding to it changes this item. setGiftIds swaps in
     * whatever reference it is given.
     */
    public ArrayList<Long> getGiftIds() {
        return giftIds;
    }

    public double getAmount() {
        return amount;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public PromotionItem setId(long id) {
        this.id = id;
        return this;
    }

    /**
     * setAmount and setDiscountAmount write separate fields; neither adjusts the other.
     */
    public PromotionItem setAmount(double amount) {
        this.amount = amount;
        return this;
    }

    public PromotionItem setGiftIds(ArrayList<Long> giftIds) {
        this.giftIds = giftIds;
        return this;
    }

    public double getDiscountAmount() {
        return discountAmount;
    }

    public PromotionItem setDiscountAmount(double discountAmount) {
        this.discountAmount = discountAmount;
        return this;
    }
}
