/*
 * Holds one row of a settlement screen: a label and code, many money amounts, two ratios, a
 * checked flag, a payment record, promotions and a product list. Values arrive through the nested
 * Builder, whose build passes itself to the private constructor, which copies each field over,
 * mostly through the public setters. The setters can still be called afterwards to change a row in
 * place. Besides the plain getters, a second set exposes the same fields under order-level names,
 * several of them unlike the field they read.
 */
package com.ixsalia.main;

import com.ixsalia.db.entity.PosActivityProductEntity;
import com.ixsalia.db.promotion.entity.PromotionEntity;
import com.ixsalia.entity.NewOpenTableInfo;

import java.util.ArrayList;
import java.util.List;

public class SettlementItem {
    private String label;
    /**
     * Read back both by getAmount and by getDiscountRate.
     */
    private double amount;
    /**
     * Also returned by getProductSumExtraCoupon.
     */
    private double cost;
    private double discount;
    /**
     * The sum before discounts, set only from the builder because no setter exists here, and
     * returned by getOldSumAmount.
     */
    private double grossAmount;
    /**
     * Row identifier copied from the builder; it is 0 when the builder never set it.
     */
    private long rowId;
    /**
     * Row selection flag, false unless the builder sets it; setChecked changes it later.
     */
    private boolean checked;
    /**
     * Returned by getPayment and null unless the builder set one.
     */
    private NewOpenTableInfo payment;
    /**
     * Returned by getPromotion and getOrderPromotionEntity, and independent of the promotions list
     * below.
     */
    private PromotionEntity promotion;
    private List<PromotionEntity> promotions;
    /**
     * Defaults to 1 here and in the builder, so a row built without setRatio reports 1 from
     * getRatio and getProductPartInMemberPointRatio.
     */
    private double ratio = 1;
    /**
     * Returned by getReduction and by getUnJoinProductPromotionAmount.
     */
    private double reduction;
    private double tax;
    /**
     * Returned by getWeight and getProductSumSalesVolume.
     */
    private double weight;
    /**
     * Unlike ratio it has no default, so it stays 0 unless the builder sets it, and no setter
     * exists after build.
     */
    private double baseRatio;
    private double total;
    private double subtotal;
    /**
     * Returned by getFee and getAmountServiceCharge.
     */
    private double fee;
    /**
     * Returned by getExtra and getProductPromotionAmount.
     */
    private double extra;
    /**
     * Returned by getDeduction and getOrderPromotionAmount.
     */
    private double deduction;
    /**
     * Returned by getCode and getServiceChargeTaxName.
     */
    private String code;
    /**
     * Holds the builder's list reference itself, so changes made to that list after build show
     * here too.
     */
    private ArrayList<PosActivityProductEntity> products;


    public void setLabel(String label) {
        this.label = label;
    }

    public void setTax(double tax) {
        this.tax = tax;
    }

    public double getTax() {
        return tax;
    }

    public double getGrossAmount() {
        return grossAmount;
    }

    public long getRowId() {
        return rowId;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public double getTotal() {
        return total;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public void setCost(double cost) {
        this.cost = cost;
    }

    public double getAmount() {
        return amount;
    }

    public List<PromotionEntity> getPromotions() {
        return promotions;
    }

    public PromotionEntity getPromotion() {
        return promotion;
    }

    public double getRatio() {
        return ratio;
    }

    public String getCode() {
        return code;
    }

    public double getDiscount() {
        return discount;
    }

    public double getCost() {
        return cost;
    }

    public double getWeight() {
        return weight;
    }

    public double getFee() {
        return fee;
    }

    public double getDeduction() {
        return deduction;
    }

    public String getLabel() {
        return label;
    }

    public double getReduction() {
        return reduction;
    }

    public boolean isChecked() {
        return checked;
    }

    /*
     * The settlement controller reads the row under the order's names: the total and the sum before
     * discounts, the payable after the order's discount ("discount rate" applied), the quantity,
     * this settlement's share of the order, its promotions, and the amounts the row carries in its
     * other fields.
     */
    public double getTotalAmount() {
        return total;
    }

    public double getDiscountRate() {
        // Returns amount, not discount; the discount field is read by getDiscount.
        return amount;
    }

    public double getOldSumAmount() {
        return grossAmount;
    }

    public double getProductSumSalesVolume() {
        return weight;
    }

    public double getProductPartInMemberPointRatio() {
        return ratio;
    }

    public PromotionEntity getOrderPromotionEntity() {
        return promotion;
    }

    public List<PromotionEntity> getPromotionEntities() {
        return promotions;
    }

    public double getUnJoinProductPromotionAmount() {
        return reduction;
    }

    public double getOrderPromotionAmount() {
        return deduction;
    }

    public double getProductPromotionAmount() {
        return extra;
    }

    public double getProductSumExtraCoupon() {
        return cost;
    }

    public String getServiceChargeTaxName() {
        return code;
    }

    public double getAmountServiceCharge() {
        return fee;
    }

    /**
     * Copies the builder in one pass. ratio, baseRatio, code, grossAmount and products are
     * assigned directly because this class has no setters for them. Lists and entity objects are
     * shared with the builder, not copied, so building twice from one builder gives rows that
     * share them.
     */
    private SettlementItem(Builder builder) {
        setLabel(builder.label);
        setRowId(builder.rowId);
        setChecked(builder.checked);
        setAmount(builder.amount);
        withServiceFee(builder.serviceFee);
        setDiscount(builder.discount);
        setTax(builder.tax);
        setTotal(builder.total);
        setCost(builder.cost);
        setWeight(builder.weight);
        setReduction(builder.reduction);
        withSurcharge(builder.surcharge);
        setPackagingFee(builder.packagingFee);
        setPromotion(builder.promotion);
        setPromotions(builder.promotions);
        setSubtotal(builder.subtotal);
        setExtra(builder.extra);
        setFee(builder.fee);
        setDeduction(builder.deduction);
        setPayment(builder.payment);
        withTip(builder.tip);
        ratio = builder.ratio;
        baseRatio = builder.baseRatio;
        this.code = builder.code;
        grossAmount = builder.grossAmount;
        products = builder.products;
    }

    public void setRowId(long rowId) {
        this.rowId = rowId;
    }


    public NewOpenTableInfo getPayment() {
        return payment;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public void setExtra(double extra) {
        this.extra = extra;
    }

    public void setSubtotal(double subtotal) {
        this.subtotal = subtotal;
    }

    public ArrayList<PosActivityProductEntity> getProducts() {
        return products;
    }

    public double getExtra() {
        return extra;
    }

    public double getSubtotal() {
        return subtotal;
    }

    /**
     * Returns this so a weight change can be chained; setPayment does the same, while the other
     * setters return nothing.
     */
    public SettlementItem setWeight(double weight) {
        this.weight = weight;
        return this;
    }

    public void setFee(double fee) {
        this.fee = fee;
    }

    public void setDeduction(double deduction) {
        this.deduction = deduction;
    }

    public void setReduction(double reduction) {
        this.reduction = reduction;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setPromotion(PromotionEntity promotion) {
        this.promotion = promotion;
    }

    public void setPromotions(List<PromotionEntity> promotions) {
        this.promotions = promotions;
    }

    public SettlementItem setPayment(NewOpenTableInfo payment) {
        this.payment = payment;
        return this;
    }

    public double getBaseRatio() {
        return baseRatio;
    }

    public void setPackagingFee(double packagingFee) {

    }

    public SettlementItem withServiceFee(double serviceFee) {

        return this;
    }

    public SettlementItem withTip(double tip) {

        return this;
    }

    public SettlementItem withSurcharge(double surcharge) {

        return this;
    }
    /**
     * Collects every value before build. Numbers left unset stay 0, except ratio, which starts at
     * 1, and references left unset stay null. Each setter returns the builder for chaining.
     */
    public static final class Builder {
        private String label;
        private long rowId;
        private boolean checked;
        private double amount;
        private double serviceFee;
        private double discount;
        private double tax;
        private double total;
        private double grossAmount;
        private double cost;
        private double weight;
        private double reduction;
        private double surcharge;
        private double packagingFee;
        private PromotionEntity promotion;
        private List<PromotionEntity> promotions;
        private double subtotal;
        private double extra;
        private double fee;
        private double deduction;
        private double tip;
        private double ratio = 1;
        private double baseRatio;
        private String code;
        private NewOpenTableInfo payment;
        private ArrayList<PosActivityProductEntity> products;
        private String orderOption;
        private String orderExtra;


        public Builder setRowId(long rowId) {
            this.rowId = rowId;
            return this;
        }

        public Builder setLabel(String label) {
            this.label = label;
            return this;
        }

        /**
         * The only way to set grossAmount, which build carries into getGrossAmount and
         * getOldSumAmount.
         */
        public Builder setGrossAmount(double grossAmount) {
            this.grossAmount = grossAmount;
            return this;
        }



        public Builder setAmount(double amount) {
            this.amount = amount;
            return this;
        }


        public Builder setServiceFee(double serviceFee) {
            this.serviceFee = serviceFee;
            return this;
        }


        public Builder setTotal(double total) {
            this.total = total;
            return this;
        }

        public Builder setExtra(double extra) {
            this.extra = extra;
            return this;
        }

        public Builder setSubtotal(double subtotal) {
            this.subtotal = subtotal;
            return this;
        }


        /**
         * Replaces the default of 1; the value is stored without checks or rounding.
         */
        public Builder setRatio(double ratio) {
            this.ratio = ratio;
            return this;
        }

        public Builder setDiscount(double discount) {
            this.discount = discount;
            return this;
        }

        public Builder setCost(double cost) {
            this.cost = cost;
            return this;
        }

        public Builder setWeight(double weight) {
            this.weight = weight;
            return this;
        }

        public Builder setFee(double fee) {
            this.fee = fee;
            return this;
        }

        public Builder setSurcharge(double surcharge) {
            this.surcharge = surcharge;
            return this;
        }

        public Builder setTip(double tip) {
            this.tip = tip;
            return this;
        }

        public Builder setTax(double tax) {
            this.tax = tax;
            return this;
        }

        public Builder setDeduction(double deduction) {
            this.deduction = deduction;
            return this;
        }

        public Builder setReduction(double reduction) {
            this.reduction = reduction;
            return this;
        }

        public Builder setChecked(boolean checked) {
            this.checked = checked;
            return this;
        }

        public Builder setPackagingFee(double packagingFee) {
            this.packagingFee = packagingFee;
            return this;
        }

        public Builder setPayment(NewOpenTableInfo payment) {
            this.payment = payment;
            return this;
        }

        public Builder setPromotion(PromotionEntity promotion) {
            this.promotion = promotion;
            return this;
        }


        public Builder setPromotions(List<PromotionEntity> promotions) {
            this.promotions = promotions;
            return this;
        }

        /**
         * The code later read by getCode and getServiceChargeTaxName.
         */
        public Builder setCode(String code) {
            this.code = code;
            return this;
        }

        /** The order's option and extra texts (order type and remark of the settling order). */
        public Builder setOrderOption(String orderOption) {
            this.orderOption = orderOption;
            return this;
        }

        public Builder setOrderExtra(String orderExtra) {
            this.orderExtra = orderExtra;
            return this;
        }

        /**
         * baseRatio and ratio are independent, so setting one leaves the other untouched.
         */
        public Builder setBaseRatio(double baseRatio) {
            this.baseRatio = baseRatio;
            return this;
        }

        /**
         * Stored by reference in the built row, with no copy made.
         */
        public Builder setProducts(ArrayList<PosActivityProductEntity> products) {
            this.products = products;
            return this;
        }
        /**
         * Each call makes a new SettlementItem from the builder's current values.
         */
        public SettlementItem build() {
            return new SettlementItem(this);
        }
    }
}
