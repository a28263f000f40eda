/*
 * Describes a product unit by weight, name and unitID, with getters, setters, and value-based
 * equals and hashCode. Both equals and hashCode use only unitWeight and unitName, so two units
 * with different unitID but the same weight and name are equal and hash alike; toString also
 * leaves out unitID.
 */
package com.ixsalia.db.entity;

import java.io.Serializable;

/**
 * 商品 单位
 */
public class UnitWeightEntity implements Serializable{
    private static final long serialVersionUID = 1234452581122892189L;
    //单位属性
    private double unitWeight;
    //商品单位名称
    private String unitName;
    private long unitID;

    /**
     * Leaves unitName null, so equals and hashCode throw NullPointerException until setUnitName is
     * called.
     */
    public UnitWeightEntity() {
    }

    public UnitWeightEntity(double unitWeight, String unitName, long unitID) {
        this.unitWeight = unitWeight;
        this.unitName = unitName;
        this.unitID = unitID;
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public long getUnitID() {
        return unitID;
    }

    public String getUnitName() {
        return unitName;
    }

    public double getUnitWeight() {
        return unitWeight;
    }

    public void setUnitID(long unitID) {
        this.unitID = unitID;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public void setUnitWeight(double unitWeight) {
        this.unitWeight = unitWeight;
    }
    /**
     * Requires the exact same class, so a subclass instance never equals a UnitWeightEntity.
     * Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || UnitWeightEntity.class != obj.getClass()) {
            return false;
        }

        UnitWeightEntity entity = (UnitWeightEntity) obj;

        if (Double.compare(entity.unitWeight, unitWeight) != 0) {
            return false;
        }
        return unitName.equals(entity.unitName);
    }

    /**
     * Folds the 64-bit weight into an int by xoring its high and low halves, then mixes in the
     * name with factor 31. doubleToLongBits matches Double.compare in equals, so equal objects get
     * the same hash.
     */
    @Override
    public int hashCode() {
        long temp;
        temp = Double.doubleToLongBits(unitWeight);
        int result = (int) (temp ^ (temp >>> 32));
        result = 31 * result + unitName.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "UnitWeightEntity{" +
                "unitWeight=" + unitWeight +
                ", unitName=" + unitName +
                '}';
    }
}
