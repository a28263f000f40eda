/*
 * Carries one promotion as public fields, made either by the no-argument constructor and setters
 * or by Builder, which fills a private entity and copies its fields into a new one on build.
 * Identity rests on ID alone: equals and hashCode ignore every other field, so two differing
 * copies of a promotion compare equal. clone is shallow, so a clone shares its lists, time and
 * other nested objects with its source. getPeopleTypeListName turns the customer limit and member
 * levels into one display string.
 */
package com.ixsalia.db.promotion.entity;

import com.ixsalia.db.entity.DiscountRuleEntity;
import com.ixsalia.db.entity.GiftPlayLadderEntity;
import com.ixsalia.db.entity.GiftProductEntity;
import com.ixsalia.db.entity.ProductDiscountEntity;
import com.ixsalia.db.entity.ProductFullGiftEntity;
import com.ixsalia.db.entity.ProductTypeEntity;
import com.ixsalia.db.entity.ReductionEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;

/**
 * A promotion (activity) of the shop: its type and state, when it runs (time), who may use it
 * (peopleTypeEntity, the customer limit, and the member levels in peopleTypeList), what it covers
 * (storewide type, product types, products) and its amounts: the least purchase (minBuyAmount,
 * minBuyNum), the discount rate (percent), the amount taken off (deductAmount), gifts and
 * recharge amounts.
 */
public class PromotionEntity implements Serializable, Cloneable {
    /**
     * The key of equals and hashCode; PromotionDbHelper.insertPromotion treats 0 as no id yet and
     * gives it the time it was passed.
     */
    public long ID;
    public String name;
    public int promotionType;
    /** 0 not started, 1 off, 2 on, 3 ended. */
    public int state;
    /**
     * Null after the no-argument constructor until setTime or the Builder's setDateSelect supplies
     * it.
     */
    public DateSelectEntity time;
    public PeopleTypeEntity peopleTypeEntity;
    /**
     * Starts empty; when it is null or empty, getPeopleTypeListName falls back to
     * peopleTypeEntity.
     */
    public ArrayList<PeopleTypeEntity> peopleTypeList = new ArrayList<>();
    public StorewideTypeEntity storewideTypeEntity;
    /**
     * The lists start empty rather than null, but the setters and the Builder may replace them
     * with any list, null included.
     */
    public ArrayList<ProductTypeEntity> fitProductType = new ArrayList<>();
    public String fitProductTypeName;
    public boolean fitProductTypeChanged;
    public ArrayList<ProductDiscountEntity> productDiscountList = new ArrayList<>();
    public ArrayList<ProductFullGiftEntity> productFullGiftList = new ArrayList<>();
    public ArrayList<GiftPlayLadderEntity> giftLadders = new ArrayList<>();
    public ArrayList<ReductionEntity> reductions = new ArrayList<>();
    public DiscountRuleEntity fitProduct;
    public GiftProductEntity giftProduct;
    public long productID;
    /**
     * Written by both setAmountLimit and setConsumptionAmount of the Builder, whichever is called
     * last.
     */
    public double minBuyAmount;
    public double minBuyNum;
    public double discount;
    public long discountMode;
    public double discountLimit;
    public double deductAmount;
    public double giftAmount;
    public double giftProductTotalNum;
    public double rechargeAmount;
    public double addAmount;
    public boolean cyclicCalc;
    public boolean selected;

    /**
     * Leaves numbers at 0, flags false, the lists empty and the other references null.
     */
    public PromotionEntity() {
    }

    /**
     * Copies from the builder's entity field by field, handing over list references rather than
     * copies. Fields that the Builder has no setter for and this constructor skips, such as
     * giftProduct, productID or rechargeAmount, keep the defaults of a new entity.
     */
    private PromotionEntity(Builder b) {
        ID = b.p.ID;
        name = b.p.name;
        promotionType = b.p.promotionType;
        state = b.p.state;
        time = b.p.time;
        peopleTypeEntity = b.p.peopleTypeEntity;
        peopleTypeList = b.p.peopleTypeList;
        storewideTypeEntity = b.p.storewideTypeEntity;
        fitProductType = b.p.fitProductType;
        productDiscountList = b.p.productDiscountList;
        giftLadders = b.p.giftLadders;
        reductions = b.p.reductions;
        minBuyAmount = b.p.minBuyAmount;
        minBuyNum = b.p.minBuyNum;
        discount = b.p.discount;
        discountMode = b.p.discountMode;
        discountLimit = b.p.discountLimit;
        deductAmount = b.p.deductAmount;
        giftAmount = b.p.giftAmount;
        cyclicCalc = b.p.cyclicCalc;
        selected = b.p.selected;
    }

    public long getID() { return ID; }
    public long getId() { return ID; }
    public void setID(long id) { ID = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getPromotionType() { return promotionType; }
    public int getState() { return state; }
    public void setState(int state) { this.state = state; }
    public DateSelectEntity getTime() { return time; }
    public void setTime(DateSelectEntity time) { this.time = time; }
    public PeopleTypeEntity getPeopleTypeEntity() { return peopleTypeEntity; }
    public void setPeopleTypeEntity(PeopleTypeEntity peopleTypeEntity) { this.peopleTypeEntity = peopleTypeEntity; }

    /** The member levels it is open to, joined by commas; the customer limit's name when none are listed. */
    public String getPeopleTypeListName() {
        if (peopleTypeList == null || peopleTypeList.isEmpty()) {
            return peopleTypeEntity == null ? "" : String.valueOf(peopleTypeEntity.getTextOfDialogItem());
        }
        StringBuilder names = new StringBuilder();
        for (PeopleTypeEntity p : peopleTypeList) {
            // A comma goes before every name but the first, so levels whose texts are A and B give
            // "A,B", and a single level gives just its text.
            if (names.length() > 0) names.append(',');
            names.append(p.getTextOfDialogItem());
        }
        return names.toString();
    }

    public StorewideTypeEntity getStorewideTypeEntity() { return storewideTypeEntity; }
    public ArrayList<ProductTypeEntity> getFitProductType() { return fitProductType; }
    public void setFitProductType(ArrayList<ProductTypeEntity> fitProductType) { this.fitProductType = fitProductType; }
    public void setFitProductTypeName(String fitProductTypeName) { this.fitProductTypeName = fitProductTypeName; }
    public void setFitProductTypeChanged(boolean changed) { fitProductTypeChanged = changed; }
    public ArrayList<ProductDiscountEntity> getProductDiscountList() { return productDiscountList; }
    public ArrayList<ProductFullGiftEntity> getProductFullGiftList() { return productFullGiftList; }
    public DiscountRuleEntity getFitProduct() { return fitProduct; }
    public void setFitProduct(DiscountRuleEntity fitProduct) { this.fitProduct = fitProduct; }
    public GiftProductEntity getGiftProduct() { return giftProduct; }
    public void setGiftProduct(GiftProductEntity giftProduct) { this.giftProduct = giftProduct; }
    public long getProductID() { return productID; }
    public double getMinBuyAmount() { return minBuyAmount; }
    public void setMinBuyAmount(double minBuyAmount) { this.minBuyAmount = minBuyAmount; }
    public double getMinBuyNum() { return minBuyNum; }
    public void setMinBuyNum(double minBuyNum) { this.minBuyNum = minBuyNum; }
    public double getDiscount() { return discount; }
    public void setDiscount(double discount) { this.discount = discount; }
    public double getDeductAmount() { return deductAmount; }
    public void setDeductAmount(double deductAmount) { this.deductAmount = deductAmount; }
    public double getGiftAmount() { return giftAmount; }
    public void setGiftAmount(double giftAmount) { this.giftAmount = giftAmount; }
    public double getGiftProductTotalNum() { return giftProductTotalNum; }
    public void setGiftProductTotalNum(double giftProductTotalNum) { this.giftProductTotalNum = giftProductTotalNum; }
    public double getRechargeAmount() { return rechargeAmount; }
    public void setRechargeAmount(double rechargeAmount) { this.rechargeAmount = rechargeAmount; }
    public void setAddAmount(double addAmount) { this.addAmount = addAmount; }

    @Override
    public PromotionEntity clone() {
        try {
            // Object.clone copies field values only, so the clone's lists, time and nested
            // entities are the same objects as the original's; adding to a list of one shows in
            // both.
            return (PromotionEntity) super.clone();
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so super.clone does not throw here; the catch only
            // satisfies the checked exception.
            throw new AssertionError(e);
        }
    }

    /** Two promotions are the same promotion when their ids are. */
    @Override
    public boolean equals(Object o) {
        // instanceof also rejects null; name, state and the amounts are ignored, so an edited copy
        // still equals the stored one.
        return o instanceof PromotionEntity && ((PromotionEntity) o).ID == ID;
    }

    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, so hash-based sets and maps keep one
        // entry per ID.
        return Objects.hash(ID);
    }

    @Override
    public String toString() {
        // Shows only the id, name, type and state, none of the lists or amounts.
        return "PromotionEntity{ID=" + ID + ", name=" + name + ", promotionType=" + promotionType + ", state=" + state + "}";
    }

    /** Builds a promotion from the server's record (PromotionUtils). */
    public static class Builder {
        /**
         * Each setter writes into this one instance. build copies its fields out, so later setter
         * calls leave built entities alone, while lists passed in stay shared with them.
         */
        private final PromotionEntity p = new PromotionEntity();

        /**
         * Sets ID, the only field that equals and hashCode use; leaving it unset keeps 0.
         */
        public Builder setId(long id) { p.ID = id; return this; }
        public Builder setName(String name) { p.name = name; return this; }
        public Builder setState(int state) { p.state = state; return this; }
        public Builder setPromotionType(int type) { p.promotionType = type; return this; }
        public Builder setCustomerLimit(PeopleTypeEntity limit) { p.peopleTypeEntity = limit; return this; }
        public Builder setCustomerLevels(ArrayList<PeopleTypeEntity> levels) { p.peopleTypeList = levels; return this; }
        public Builder setDateSelect(DateSelectEntity time) { p.time = time; return this; }
        public Builder setStorewideType(StorewideTypeEntity type) { p.storewideTypeEntity = type; return this; }
        public Builder setProductDiscounts(ArrayList<ProductDiscountEntity> list) { p.productDiscountList = list; return this; }
        public Builder setProductTypes(ArrayList<ProductTypeEntity> types) { p.fitProductType = types; return this; }
        public Builder setGiftLadders(ArrayList<GiftPlayLadderEntity> ladders) { p.giftLadders = ladders; return this; }
        public Builder setReductions(ArrayList<ReductionEntity> reductions) { p.reductions = reductions; return this; }
        /** The least purchase amount: amountLimit of a discount, consumptionAmount of a gift. */
        public Builder setAmountLimit(double amount) { p.minBuyAmount = amount; return this; }
        /**
         * Same field as setAmountLimit: setAmountLimit(100) followed by setConsumptionAmount(50)
         * leaves minBuyAmount at 50.
         */
        public Builder setConsumptionAmount(double amount) { p.minBuyAmount = amount; return this; }
        public Builder setQuantityLimit(double quantity) { p.minBuyNum = quantity; return this; }
        public Builder setDiscount(double discount) { p.discount = discount; return this; }
        public Builder setDiscountMode(long mode) { p.discountMode = mode; return this; }
        public Builder setDiscountLimit(double limit) { p.discountLimit = limit; return this; }
        public Builder setReduceAmount(double amount) { p.deductAmount = amount; return this; }
        public Builder setGiftAmount(double amount) { p.giftAmount = amount; return this; }
        public Builder setCyclicCalc(boolean cyclic) { p.cyclicCalc = cyclic; return this; }
        public Builder setSelected(boolean selected) { p.selected = selected; return this; }

        /**
         * Can be called repeatedly; each call returns a new entity, and all of them share the
         * lists, time and nested entities held in the builder.
         */
        public PromotionEntity build() { return new PromotionEntity(this); }
    }
}
