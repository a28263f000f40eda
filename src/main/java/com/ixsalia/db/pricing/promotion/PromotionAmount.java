/*
 * Serializable holder for one promotion's id, name and a set of amount figures, each kept as an
 * independent field. Setters return the same instance, so values can be chained onto a new object.
 * No method computes or checks anything, so any relation between the amount variants is left to
 * the code that fills them.
 */
package com.ixsalia.db.pricing.promotion;

import java.io.Serializable;

public class PromotionAmount implements Serializable {
    private long promotionID;
    private String promotionName;
    private double promotionAmount;
    /**
     * Each amount variant is stored separately and setting one never updates another; for example,
     * setPromotionAmount leaves promotionNotIncludeTaxAmount untouched.
     */
    private double promotionAmountAllowGiftPay;
    private double promotionNotDiscountAmount;
    private double promotionNotDiscountNotIncludeTaxAmount;
    private double promotionNotIncludeTaxAmount;
    private double promotionNotIncludeTaxAmountAllowGiftPay;

    /**
     * Leaves the id at 0, the name null and every amount at 0.0.
     */
    public PromotionAmount() {
    }

    /**
     * Sets only the id, name, amount and tax-exclusive amount; the gift-pay and not-discount
     * figures stay at 0.0 until set.
     */
    public PromotionAmount(long promotionID, String promotionName, double promotionAmount, double promotionNotIncludeTaxAmount) {
        this.promotionID = promotionID;
        this.promotionName = promotionName;
        this.promotionAmount = promotionAmount;
        this.promotionNotIncludeTaxAmount = promotionNotIncludeTaxAmount;
    }

    public double getPromotionAmount() {
        return promotionAmount;
    }

    public double getPromotionAmountAllowGiftPay() {
        return promotionAmountAllowGiftPay;
    }

    public long getPromotionID() {
        return promotionID;
    }

    public String getPromotionName() {
        return promotionName;
    }

    public double getPromotionNotDiscountAmount() {
        return promotionNotDiscountAmount;
    }

    public double getPromotionNotDiscountNotIncludeTaxAmount() {
        return promotionNotDiscountNotIncludeTaxAmount;
    }

    public double getPromotionNotIncludeTaxAmount() {
        return promotionNotIncludeTaxAmount;
    }

    public double getPromotionNotIncludeTaxAmountAllowGiftPay() {
        return promotionNotIncludeTaxAmountAllowGiftPay;
    }

    /**
     * Returning this lets calls chain, e.g. new
     * PromotionAmount().setPromotionID(1).setPromotionAmount(5.0).
     */
    public PromotionAmount setPromotionAmount(double promotionAmount) {
        this.promotionAmount = promotionAmount;
        return this;
    }

    public PromotionAmount setPromotionAmountAllowGiftPay(double promotionAmountAllowGiftPay) {
        this.promotionAmountAllowGiftPay = promotionAmountAllowGiftPay;
        return this;
    }

    public PromotionAmount setPromotionID(long promotionID) {
        this.promotionID = promotionID;
        return this;
    }

    public PromotionAmount setPromotionName(String promotionName) {
        this.promotionName = promotionName;
        return this;
    }

    public PromotionAmount setPromotionNotDiscountAmount(double promotionNotDiscountAmount) {
        this.promotionNotDiscountAmount = promotionNotDiscountAmount;
        return this;
    }

    public PromotionAmount setPromotionNotDiscountNotIncludeTaxAmount(double promotionNotDiscountNotIncludeTaxAmount) {
        this.promotionNotDiscountNotIncludeTaxAmount = promotionNotDiscountNotIncludeTaxAmount;
        return this;
    }

    public PromotionAmount setPromotionNotIncludeTaxAmount(double promotionNotIncludeTaxAmount) {
        this.promotionNotIncludeTaxAmount = promotionNotIncludeTaxAmount;
        return this;
    }

    public PromotionAmount setPromotionNotIncludeTaxAmountAllowGiftPay(double promotionNotIncludeTaxAmountAllowGiftPay) {
        this.promotionNotIncludeTaxAmountAllowGiftPay = promotionNotIncludeTaxAmountAllowGiftPay;
        return this;
    }
}
