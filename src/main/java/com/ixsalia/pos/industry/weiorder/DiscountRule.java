/*
 * Holds one discount rule as a threshold and a discount amount, and is Serializable. Two rules are
 * equal when both values match under double !=, so NaN never matches itself and 0.0 matches -0.0.
 */
package com.ixsalia.pos.industry.weiorder;

import java.io.Serializable;

public class DiscountRule implements Serializable {
    double threshold;
    double discount;

    public DiscountRule(double threshold, double discount) {
        this.threshold = threshold;
        this.discount = discount;
    }

    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }
        // instanceof also accepts subclasses of DiscountRule.
        if (!(object instanceof DiscountRule)) {
            return false;
        }
        DiscountRule rule = (DiscountRule) object;

        if (this.threshold != rule.threshold) {
            return false;
        }
        if (this.discount != rule.discount) {
            return false;
        }

        return true;
    }

    public double getDiscount() {
        return discount;
    }

    public double getThreshold() {
        return threshold;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public void setThreshold(double threshold) {
        this.threshold = threshold;
    }
}
