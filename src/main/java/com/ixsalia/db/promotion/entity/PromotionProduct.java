/*
 * Holds one product's promotion terms: thresholds on amount and piece count, gift counts, a
 * discount and a discounted price, plus flags for which kind of promotion applies. Values come
 * either from JSON, through the Moshi names on the fields, or from Builder, whose private
 * constructor copies each Builder value through the public setters. As a dialog item, the
 * promotion ID serves as the item id and the promotion name as both the list text and the view
 * text.
 */
package com.ixsalia.db.promotion.entity;

import com.ixsalia.db.dialog.DialogItem;
import com.squareup.moshi.Json;

import java.io.Serializable;

/**
 * Every field is a primitive or a String, so a clone or a deserialized copy shares no mutable
 * state with its source.
 */
public class PromotionProduct implements Cloneable, Serializable, DialogItem{
    /**
     * 满&nbsp;{buyAmount}原价
     */
    @Json(name = "buyAmount") private double buyAmount;
    /**
     * 满&nbsp;{buyNum}&nbsp;件
     */
    @Json(name = "buyNum") private double buyNum;
    /**
     * 赠&nbsp;{giftNum}&nbsp;件
     */
    @Json(name = "giftNum") private double giftNum;
    /**
     * 总共赠&nbsp;{giftTotalNum}&nbsp;件
     */
    @Json(name = "giftTotalNum") private double giftTotalNum;
    /**
     * 促销折扣 {promotionDiscount}
     */
    @Json(name = "promotionDiscount") private double promotionDiscount;
    /**
     * 促销价 {promotionDiscountPrice}
     */
    @Json(name = "promotionDiscountPrice") private double promotionDiscountPrice;
    /**
     * 促销ID
     */
    @Json(name = "promotionID") private long promotionID;
    /**
     * 促销类型
     */
    private long promotionType;
    /**
     * 促销名称
     */
    @Json(name = "promotionName") private String promotionName;
    /**
     * 是促销改价商品
     */
    @Json(name = "isDiscountPriceProduct") private boolean isDiscountPriceProduct;
    /**
     * 是促销折扣商品
     */
    @Json(name = "isDiscountProduct") private boolean isDiscountProduct;
    /**
     * 是促销买件半价商品
     */
    @Json(name = "isHalfPriceProduct") private boolean isHalfPriceProduct;
    /**
     * 是促销买赠商品
     */
    @Json(name = "isBuyGiftProduct") private boolean isBuyGiftProduct;

    /**
     * The getters and setters below only read or write the matching field, with no checks. Counts
     * are doubles, so a fractional piece count is stored exactly as given.
     */
    public double getBuyAmount() {
        return buyAmount;
    }

    public double getBuyNum() {
        return buyNum;
    }

    public double getGiftNum() {
        return giftNum;
    }

    public double getGiftTotalNum() {
        return giftTotalNum;
    }

    /**
     * The promotion ID is used as the dialog item id, so two entries with the same promotion ID
     * share one id.
     */
    @Override
    public long getIdOfItem() {
        return promotionID;
    }

    public double getPromotionDiscount() {
        return promotionDiscount;
    }

    public double getPromotionDiscountPrice() {
        return promotionDiscountPrice;
    }

    public long getPromotionID() {
        return promotionID;
    }

    public String getPromotionName() {
        return promotionName;
    }

    public long getPromotionType() {
        return promotionType;
    }

    /**
     * Returns promotionName unchanged, which is null when no name was set.
     */
    @Override
    public CharSequence getTextOfDialogItem() {
        return promotionName;
    }

    @Override
    public CharSequence getTextOfTextView() {
        return promotionName;
    }

    public boolean isBuyGiftProduct() {
        return isBuyGiftProduct;
    }

    public boolean isDiscountPriceProduct() {
        return isDiscountPriceProduct;
    }

    public boolean isDiscountProduct() {
        return isDiscountProduct;
    }

    public boolean isHalfPriceProduct() {
        return isHalfPriceProduct;
    }

    public void setBuyAmount(double buyAmount) {
        this.buyAmount = buyAmount;
    }

    public void setBuyGiftProduct(boolean buyGiftProduct) {
        isBuyGiftProduct = buyGiftProduct;
    }

    public void setBuyNum(double buyNum) {
        this.buyNum = buyNum;
    }

    public void setDiscountPriceProduct(boolean discountPriceProduct) {
        isDiscountPriceProduct = discountPriceProduct;
    }

    public void setDiscountProduct(boolean discountProduct) {
        isDiscountProduct = discountProduct;
    }

    public void setGiftNum(double giftNum) {
        this.giftNum = giftNum;
    }

    public void setGiftTotalNum(double giftTotalNum) {
        this.giftTotalNum = giftTotalNum;
    }

    public void setHalfPriceProduct(boolean halfPriceProduct) {
        isHalfPriceProduct = halfPriceProduct;
    }

    public void setPromotionDiscount(double promotionDiscount) {
        this.promotionDiscount = promotionDiscount;
    }

    public void setPromotionDiscountPrice(double promotionDiscountPrice) {
        this.promotionDiscountPrice = promotionDiscountPrice;
    }

    public void setPromotionID(long promotionID) {
        this.promotionID = promotionID;
    }

    public void setPromotionName(String promotionName) {
        this.promotionName = promotionName;
    }

    /**
     * Takes an int and widens it into the long field, so getPromotionType returns a long.
     */
    public void setPromotionType(int promotionType) {
        this.promotionType = promotionType;
    }

    /**
     * Each with-method stores one value and returns this Builder for chaining. Values that are
     * never set stay 0, false or null, and build copies them that way.
     */
    public static final class Builder {
        private double buyAmount;
        private double buyNum;
        private double giftNum;
        private double giftTotalNum;
        private double promotionDiscount;
        private double promotionDiscountPrice;
        private long promotionId;
        private boolean discountPriceProduct;
        private boolean discountProduct;
        private boolean halfPriceProduct;
        private int promotionType;
        private String promotionName;
        private boolean buyGiftProduct;

        public Builder() {
        }

        public Builder withBuyAmount(double val) {
            buyAmount = val;
            return this;
        }

        public Builder withBuyNum(double val) {
            buyNum = val;
            return this;
        }

        public Builder withGiftNum(double val) {
            giftNum = val;
            return this;
        }

        public Builder withGiftTotalNum(double val) {
            giftTotalNum = val;
            return this;
        }

        public Builder withPromotionDiscount(double val) {
            promotionDiscount = val;
            return this;
        }

        public Builder withPromotionDiscountPrice(double val) {
            promotionDiscountPrice = val;
            return this;
        }

        /**
         * Kept as promotionId and copied into promotionID by the private constructor.
         */
        public Builder withPromotionId(long val) {
            promotionId = val;
            return this;
        }

        public Builder withDiscountPriceProduct(boolean val) {
            discountPriceProduct = val;
            return this;
        }

        public Builder withDiscountProduct(boolean val) {
            discountProduct = val;
            return this;
        }

        public Builder withHalfPriceProduct(boolean val) {
            halfPriceProduct = val;
            return this;
        }

        public Builder withPromotionType(int val) {
            promotionType = val;
            return this;
        }

        public Builder withPromotionName(String val) {
            promotionName = val;
            return this;
        }

        public Builder withBuyGiftProduct(boolean val) {
            buyGiftProduct = val;
            return this;
        }

        /**
         * Each call creates a new PromotionProduct, so one Builder can produce several independent
         * instances.
         */
        public PromotionProduct build() {
            return new PromotionProduct(this);
        }
    }

    /**
     * Writes through the setters rather than the fields, so built instances and later setter
     * updates follow the same write path. The Builder's int promotionType matches the int
     * parameter of setPromotionType.
     */
    private PromotionProduct(Builder builder) {
        setBuyAmount(builder.buyAmount);
        setBuyNum(builder.buyNum);
        setGiftNum(builder.giftNum);
        setGiftTotalNum(builder.giftTotalNum);
        setPromotionDiscount(builder.promotionDiscount);
        setPromotionDiscountPrice(builder.promotionDiscountPrice);
        setPromotionID(builder.promotionId);
        setPromotionType(builder.promotionType);
        setPromotionName(builder.promotionName);
        setDiscountPriceProduct(builder.discountPriceProduct);
        setDiscountProduct(builder.discountProduct);
        setHalfPriceProduct(builder.halfPriceProduct);
        setBuyGiftProduct(builder.buyGiftProduct);
    }

    /**
     * Object.clone copies the fields one by one, and since each is a primitive or a String,
     * changing the copy through its setters leaves the original unchanged. The class implements
     * Cloneable, so super.clone does not throw here and the catch branch is not reached.
     */
    @Override
    protected PromotionProduct clone() {
        try {
            return (PromotionProduct) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }
}
