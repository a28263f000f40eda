package com.ixsalia.db.entity;

import java.io.Serializable;

/** The gift rule of a promotion: buying buyQuantity of the products gives giftQuantity free. */
public class GiftProductEntity implements Serializable {
    private long[] productIds = new long[0];
    private double buyQuantity;
    private double giftQuantity;
    private int productUseType;
    /** The names of the products, as the promotion form shows them. */
    private String productName;

    public long[] getProductIds() { return productIds; }
    public void setProductIds(long[] productIds) { this.productIds = productIds; }
    public double getBuyQuantity() { return buyQuantity; }
    public void setBuyQuantity(double buyQuantity) { this.buyQuantity = buyQuantity; }
    public double getGiftQuantity() { return giftQuantity; }
    public void setGiftQuantity(double giftQuantity) { this.giftQuantity = giftQuantity; }
    public int getProductUseType() { return productUseType; }
    public void setProductUseType(int productUseType) { this.productUseType = productUseType; }
    public String getProductName() { return productName; }
    public void setProductName(String productName) { this.productName = productName; }
}
