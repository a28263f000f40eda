/*
 * Groups the settings of one gift promotion: its plan, its tier list, a title, an amount and a
 * quantity. Instances are created empty through the public constructor or filled through Builder,
 * which copies its values once in build. Equality and hash code depend only on the title.
 */
package com.ixsalia.db.promotion.entity;

import com.ixsalia.db.entity.GiftPlayLadderEntity;

import java.util.ArrayList;

/**
 * 赠送促销
 */
public class GiftPromotion {
    /**
     * Public and mutable. This is the same list object that was passed to withLadders, so later
     * changes to that list show up here.
     */
    public ArrayList<GiftPlayLadderEntity> ladders;
    public GiftPlanEntity plan;
    public String title;
    public double amount;
    public double quantity;

    private GiftPromotion(Builder builder) {
        amount = builder.amount;
        double amountAmount = builder.extraAmount;
        quantity = builder.quantity;
        int quantityNum = builder.count;
        this.title = builder.title;
        double num = builder.extraRate;
        ladders = builder.ladders;
        this.plan = builder.plan;
    }

    public GiftPromotion() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GiftPromotion that = (GiftPromotion) o;

        // Two promotions with null titles are equal; otherwise the titles must match exactly.
        if (title != null ? !title.equals(that.title) : that.title != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return title != null ? title.hashCode() : 0;
    }

    /**
     * Each with-method sets one value and returns the same Builder for chaining. Values that are
     * never set stay 0 or null, and calling with-methods after build does not change a promotion
     * already built.
     */
    public static final class Builder {
        private double amount;
        private double extraAmount;
        private double quantity;
        private int count;
        private String title;
        private double extraRate;
        private ArrayList<GiftPlayLadderEntity> ladders;
        private GiftPlanEntity plan;

        public Builder() {
        }

        public Builder withExtraAmount(double val) {
            extraAmount = val;
            return this;
        }

        public Builder withQuantity(double val) {
            quantity = val;
            return this;
        }

        public Builder withAmount(double val) {
            amount = val;
            return this;
        }

        public Builder withTitle(String val) {
            title = val;
            return this;
        }
        public Builder withPlan(GiftPlanEntity plan) {
            this.plan = plan;
            return this;
        }
        public Builder withLadders(ArrayList<GiftPlayLadderEntity> ladders) {
            this.ladders = ladders;
            return this;
        }
        public GiftPromotion build() {
            return new GiftPromotion(this);
        }
    }
}
