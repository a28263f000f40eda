/*
 * Holds one tax rate: id, name, percentage, type and a tax amount. The constructor sets the first
 * four, and taxPrice starts at 0.0 until setTaxPrice is called. Every setter returns this for
 * chaining, but the return type is TaxRecord, so a chain started on a ProductTaxEntity continues
 * as TaxRecord.
 */
package com.ixsalia.db.entity;

import java.io.Serializable;

public class TaxRecord implements Serializable {
    private long id;//	税率ID	number
    private String taxName;//	税率名称	string
    private double taxPercent;//	税率百分比	number
    private int taxType;//	税率类型	number
    private double taxPrice;// 税金额

    public long getId() {
        return id;
    }

    public String getTaxName() {
        return taxName;
    }

    public double getTaxPercent() {
        return taxPercent;
    }

    public double getTaxPrice() {
        return taxPrice;
    }

    public int getTaxType() {
        return taxType;
    }

    public TaxRecord(long id, String taxName, double taxPercent, int taxType) {
        this.id = id;
        this.taxName = taxName;
        this.taxPercent = taxPercent;
        this.taxType = taxType;
    }

    public TaxRecord setId(long id) {
        this.id = id;
        return this;
    }

    public TaxRecord setTaxName(String taxName) {
        this.taxName = taxName;
        return this;
    }

    /**
     * Stores the value unchanged, with no range check.
     */
    public TaxRecord setTaxPercent(double taxPercent) {
        this.taxPercent = taxPercent;
        return this;
    }

    public TaxRecord setTaxPrice(double taxPrice) {
        this.taxPrice = taxPrice;
        return this;
    }

    public TaxRecord setTaxType(int taxType) {
        this.taxType = taxType;
        return this;
    }
}
