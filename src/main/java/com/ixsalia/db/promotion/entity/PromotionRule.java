/*
 * Holds a named promotion rule with an amount, a rate, a threshold and the products it covers. The
 * fields are public, so they can be set directly or through the builder. Equality and hashing look
 * only at the name, so two rules with the same name but different numbers are equal and collide in
 * sets and maps.
 */
package com.ixsalia.db.promotion.entity;

import com.ixsalia.db.entity.ProductEntity;

import java.util.ArrayList;

public class PromotionRule {

    public String name;
    public double amount;
    public double rate;
    public double threshold;
    public ArrayList<ProductEntity> products;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || PromotionRule.class != obj.getClass()) {
            return false;
        }

        PromotionRule rule = (PromotionRule) obj;
        // Two rules whose names are both null are equal; a null name against a non-null name is
        // not.
        if (name != null ? !name.equals(rule.name) : rule.name != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        return name != null ? name.hashCode() : 0;
    }

    public PromotionRule() {
    }

    /**
     * The builder stores values under shifted internal names, and this constructor maps them back.
     * For example, amount(10).rate(0.8).threshold(100) puts 10 in builder.rate, 0.8 in
     * builder.threshold and 100 in builder.threshold2, and the rule ends up with amount 10, rate
     * 0.8 and threshold 100.
     */
    private PromotionRule(PromotionRuleBuilder builder) {
        amount = builder.rate;
        rate = builder.threshold;
        double extraAmount = builder.extraAmount;
        int extraCount = builder.extraCount;
        name = builder.name;
        threshold = builder.threshold2;
        // The rule keeps the same list object the builder was given, not a copy.
        products = builder.products;
    }

    public final static class PromotionRuleBuilder {
        private double threshold;
        private double extraAmount;
        private int extraCount;
        private double rate;
        private String name;
        private double threshold2;
        private ArrayList<ProductEntity> products;

        /**
         * Stored in the builder's threshold field, which the constructor copies into the rule's
         * rate.
         */
        public PromotionRuleBuilder rate(double rate) {
            this.threshold = rate;
            return this;
        }

        public PromotionRuleBuilder threshold(double threshold) {
            this.threshold2 = threshold;
            return this;
        }
        public PromotionRuleBuilder extraAmount(double extraAmount) {
            this.extraAmount = extraAmount;
            return this;
        }
        public PromotionRuleBuilder amount(double amount) {
            this.rate = amount;
            return this;
        }
        public PromotionRuleBuilder name(String name) {
            this.name = name;
            return this;
        }
        public PromotionRuleBuilder products(ArrayList<ProductEntity> products) {
            this.products = products;
            return this;
        }

        public PromotionRule build() {
            return new PromotionRule(this);
        }
    }
}
