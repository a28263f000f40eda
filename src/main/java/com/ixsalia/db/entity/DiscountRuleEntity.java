package com.ixsalia.db.entity;

import java.io.Serializable;

/**
 * A discount rule of a promotion: the products it applies to, and either a discount rate
 * (discountType 0, percent) or a fixed discount price (other types).
 */
public class DiscountRuleEntity implements Serializable {
    private long[] productIds = new long[0];
    private int itemType;
    private int discountType;
    private double discount;
    private double discountPrice;
    /** The names of the products, as the promotion form shows them. */
    private String productName;

    public long[] getProductIds() { return productIds; }
    public void setProductIds(long[] productIds) { this.productIds = productIds; }
    public int getItemType() { return itemType; }
    public void setItemType(int itemType) { this.itemType = itemType; }
    public int getDiscountType() { return discountType; }
    public void setDiscountType(int discountType) { this.discountType = discountType; }
    public double getDiscount() { return discount; }
    public void setDiscount(double discount) { this.discount = discount; }
    public double getDiscountPrice() { return discountPrice; }
    public void setDiscountPrice(double discountPrice) { this.discountPrice = discountPrice; }
    public String getProductName() { return productName; }
    public void setProductName(String productName) { this.productName = productName; }
}
