package com.ixsalia.db.entity;

/**
 * How a product's attribute prices combine: 0 applies discounts after the adds and reductions,
 * 1 applies them first, other values keep the attributes' order (ProductAttribute.sort).
 */
public class AttributePriceRuleSetting {
    private final int value;

    public AttributePriceRuleSetting(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AttributePriceRuleSetting && ((AttributePriceRuleSetting) o).value == value;
    }

    @Override
    public int hashCode() {
        return value;
    }
}
