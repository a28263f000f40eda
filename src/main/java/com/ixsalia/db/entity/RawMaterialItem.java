/*
 * Holds a raw material's stock line: quantity against a lower threshold, unit, remark and sort
 * order. Display texts for quantity and threshold are formatted once in the constructor through
 * StringUtils2. isBelowThreshold compares the stored numbers, and the six-argument constructor
 * uses a sort order of 1.0.
 */
package com.ixsalia.db.entity;

import com.ixsalia.util.StringUtils2;

public class RawMaterialItem {
    public double amount;
    public final long id;
    private String name;
    private double quantity;
    private String quantityText;
    // 下线阈值
    private double threshold;
    private String thresholdText;
    private long unitId;
    private String remark;
    public final double sortOrder;

    public RawMaterialItem(long id, String name, double quantity, double threshold, long unitId, String remark) {
        this(id, name, quantity, threshold, unitId, remark, 1.0);
    }
    public RawMaterialItem(long id, String name, double quantity, double threshold, long unitId, String remark, double sortOrder) {
        this.id = id;
        this.name = name;
        this.quantity = quantity;
        // The texts are built only here. Quantity and threshold have no setters, so each text
        // stays in step with its number.
        this.quantityText = StringUtils2.instance.formatObjectGrouped(null, Double.valueOf(quantity), false, true);
        this.threshold = threshold;
        this.thresholdText = StringUtils2.instance.formatObjectGrouped(null, Double.valueOf(threshold), false, true);
        this.unitId = unitId;
        this.remark = remark;
        this.sortOrder = sortOrder;
    }

    public String getName() {
        return name;
    }

    public double getThreshold() {
        return threshold;
    }

    public String getThresholdText() {
        return thresholdText;
    }

    public double getQuantity() {
        return quantity;
    }

    public String getQuantityText() {
        return quantityText;
    }

    public long getUnitId() {
        return unitId;
    }

    public String getRemark() {
        return remark;
    }

    /**
     * Equality counts as below: quantity 5 with threshold 5 returns true, while quantity 5.5
     * returns false.
     */
    public boolean isBelowThreshold() {
        return getQuantity() <= getThreshold();
    }
}
